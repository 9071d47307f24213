/*
 * Duplicates the top PostScript operand by pushing a new boxed copy of the same value and leaving
 * the original in place.
 */
package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * DupOperator duplicates the top value of the stack. Integer, Double and
 * Boolean values are supported.
 * 
 */
public class DupOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {
		// peek rather than pop keeps the original, so for 2.5 the stack gains a second Double 2.5.
		// Any type other than Integer, Double or Boolean raises PDFException naming the value.
		Object value = stack.peek();
		if (value instanceof Integer) {
			int intValue = ((Integer) value).intValue();
			stack.push(new Integer(intValue));
		} else if (value instanceof Double) {
			double doubleValue = ((Double) value).doubleValue();
			stack.push(new Double(doubleValue));
		} else if (value instanceof Boolean) {
			boolean boolValue = ((Boolean) value).booleanValue();
			stack.push(new Boolean(boolValue));
		} else {
			throw new PDFException(
					new StringBuffer("Unable to duplicate PS operand: ").append(value).toString()); //$NON-NLS-1$
		}
	}

}
