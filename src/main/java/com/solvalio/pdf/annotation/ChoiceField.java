/*
 * Choice form field, adding only its field type code to FormField.
 */
package com.solvalio.pdf.annotation;

public class ChoiceField extends FormField {
    public static final String TYPE_CHOICE = "Ch";
}
