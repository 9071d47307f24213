package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * FloorOperator returns the largest integer value less than or equal to its
 * argument. The argument is treated as a real real number.
 * 
 */
public class FloorOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case the top value on the stack is treated as a Real number, and
	 * the result is pushed as a double. For example, the
	 * following a stack sequence will return the value listed:
	 * <ul>
	 * <pre>
	 *  3.2 floor returns 3  
	 *   3 floor returns 3
	 *   4.8 floor returns 4
	 *  -3.2 floor returns -4
	 * </pre>
	 * </ul>
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();

		// The result stays a Double even when it is whole, so 3.2 floor pushes 3.0 rather than an
		// Integer. NaN and infinities pass through unchanged.
		stack.push(new Double(Math.floor(value.doubleValue())));
	}
}
