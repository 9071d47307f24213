package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * DivOperator divides its second argument by its top argument
 * 
 */
public class DivOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case the second value and the top value of the stack are
	 * treated as Real numbers. The second value is divided by the top one.
	 * For example, the following stack sequence
	 * will return 4:
	 * 
	 * <pre>
	 *  12.0 3.0 div -&gt; stack: 4
	 * </pre>
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException 
	 */
	public void execute(Stack stack) throws PDFException {
		Number divisor = (Number) stack.pop();
		Number dividend = (Number) stack.pop();
		// This is floating division, so a zero divisor never throws. For example, 1 0 div pushes
		// Infinity, 0 0 div pushes NaN, and 7 2 div pushes 3.5.
		stack.push(new Double(dividend.doubleValue() / divisor.doubleValue()));
	}
}
