package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * CvrOperator converts its argument to a real number.
 * 
 */
public class CvrOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// Integer operands become Doubles, so 5 cvr pushes 5.0.
		stack.push(new Double(value.doubleValue()));
	}

}
