package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * RoundOperator rounds its argument to the nearest integer and pushes the
 * result as a double.
 * 
 */
public class RoundOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// Math.round rounds halves upward, so 2.5 gives 3.0 and -2.5 gives -2.0. NaN becomes 0.0.
		stack.push(new Double(Math.round(value.doubleValue())));
	}

}
