package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * SubOperator subtracts its top argument from the one below it.
 * 
 */
public class SubOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case, the top number is subtracted from the second. For example,
	 * the following stack sequence will return 1:
	 * 
	 * <pre>
	 *  3 2 sub -&gt; stack: 1
	 * </pre>
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		// The subtrahend is the top operand, so swapping the pops would flip the sign.
		// For example, 10 4 sub pushes 6.0, always as a Double.
		Number subtrahend = (Number) stack.pop();
		Number minuend = (Number) stack.pop();
		stack.push(new Double(minuend.doubleValue() - subtrahend.doubleValue()));
	}
}
