package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * ExpOperator raises one of its arguments to the power of the other.
 * 
 */
public class ExpOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case the second value and the top value of the stack are treated as
	 * Real numbers. The second value is raised to the power of the top value.
	 * For example, the following stack sequence will return 9:
	 * <pre>
	 *  3.0 2.0 exp -&gt; stack: 9
	 * </pre>
	 * .
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		// The top value is the exponent and the second is the base, so the pop order matters: 2 3
		// exp gives 8.0. A negative base with a fractional exponent gives NaN.
		Number exponent = (Number) stack.pop();
		Number base = (Number) stack.pop();
		stack.push(new Double(Math.pow(base.doubleValue(), exponent.doubleValue())));
	}
}
