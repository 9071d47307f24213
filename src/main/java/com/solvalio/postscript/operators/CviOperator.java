package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * CviOperator converts its argument to an integer by truncation.
 * 
 */
public class CviOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		stack.push(new Integer(value.intValue()));
	}

}
