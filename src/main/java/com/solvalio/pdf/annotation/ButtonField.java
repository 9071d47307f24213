/*
 * Button form field, adding only its field type code to FormField.
 */
package com.solvalio.pdf.annotation;

public class ButtonField extends FormField {
    public static final String TYPE_BUTTON = "Btn";
}
