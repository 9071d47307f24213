package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * NegOperator negates its argument.
 * 
 */
public class NegOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case the top value is negated and the result is pushed as a
	 * double.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// The result is always a Double, even for an Integer operand. For example, 3 neg pushes
		// -3.0 and 0 neg pushes -0.0.
		stack.push(new Double(-value.doubleValue()));
	}
}
