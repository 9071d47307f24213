package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * CosOperator calculates the cosine of its argument, given in degrees.
 * 
 */
public class CosOperator extends PostScriptOperator {
	/**
	 * Execute the current operator and return the results onto the stack. For
	 * example, 60 cos -&gt; stack: about 0.5.
	 * The result is pushed as a double.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// Math.cos takes radians, so the degree operand is converted first. As a result, 90 cos
		// gives about 6e-17 rather than exactly 0.
		stack.push(new Double(Math.cos(Math.toRadians(value.doubleValue()))));
	}
}
