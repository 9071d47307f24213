package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * LogOperator calculates the base 10 logarithm of its argument.
 * 
 */
public class LogOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case it calculates the base 10 logarithm of the top of stack element. For example:
	 * 3.0 log -&gt; stack: 0.47712125471966244.
	 * The result is pushed as a double.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// Base 10 comes from the ratio of two natural logs, so 100 log gives about 2. Zero gives
		// negative infinity and negatives give NaN.
		stack.push(new Double(Math.log(value.doubleValue()) / Math.log(10)));
	}
}
