package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * SinOperator calculates the sine of its argument, given in degrees.
 * 
 */
public class SinOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {

		Number value = (Number) stack.pop();
		// The operand is in degrees, so 30 sin gives about 0.5.
		stack.push(new Double(Math.sin(Math.toRadians(value.doubleValue()))));
	}

}
