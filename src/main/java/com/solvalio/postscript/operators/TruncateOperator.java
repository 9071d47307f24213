package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * TruncateOperator truncates its argument toward zero and pushes the result
 * as an integer.
 * 
 */
public class TruncateOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		stack.push(new Integer(value.intValue()));
	}

}
