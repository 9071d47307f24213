/*
 * Multiplies the top two operands and pushes the product as a Double, so 3 4 mul leaves 12.0 even
 * for integer inputs.
 */
package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * MulOperator multiplies its two arguments.
 * 
 */
public class MulOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {
		Number value1 = (Number) stack.pop();
		Number value2 = (Number) stack.pop();
		stack.push(new Double(value1.doubleValue() * value2.doubleValue()));
	}

}
