package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * CeilingOperator grabs its arg and calculate the smallest integer not less
 * than the arg. So it calculates the ceiling function of the number
 * 
 */
public class CeilingOperator extends PostScriptOperator {

	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case the top value on the stack is treated as a Real number, and the
	 * result is pushed as a double. For example, the following
	 * a stack sequence will return the value listed:
	 * <p>
	 * 
	 * 
	 * <pre>
	 *  2.3 ceiling -&gt; stack: 3
	 *   4 ceiling -&gt; stack: 4
	 *  8.2 ceiling -&gt; stack: 9
	 * -5.6 ceiling -&gt; stack: -5
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// The result stays a Double, so 2.3 ceiling pushes 3.0. For operands between -1 and 0,
		// such as -0.5, Math.ceil returns -0.0.
		stack.push(new Double(Math.ceil(value.doubleValue())));
	}
}
