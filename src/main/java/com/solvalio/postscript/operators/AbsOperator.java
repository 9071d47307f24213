package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * AbsOperator treats its argument as a Number and returns a number that is the absolute value.
 * 
 */
public class AbsOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. The top value on the stack is treated as a real
	 * number and then we return the absolute number.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// This always pushes a Double, so an Integer operand changes type: -4 abs pushes 4.0.
		// Likewise, -0.0 becomes 0.0.
		stack.push(new Double(Math.abs(value.doubleValue())));
	}
}
