/*
 * Holds fixed Integer codes for men's and ladies' course types and for male and female gender; the
 * class cannot be instantiated.
 */
package au.com.elriren.golf.course.service;

public class CourseConstants {
    private CourseConstants(){}

    public static final Integer COURSE_TYPE_MENS = new Integer(40861);
    public static final Integer COURSE_TYPE_LADIES = new Integer(40862);
    public static final Integer GENDER_MALE = new Integer(2100);
    public static final Integer GENDER_FEMALE = new Integer(2101);
}
