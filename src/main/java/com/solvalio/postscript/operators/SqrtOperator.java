package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * SqrtOperator calculates the square root of its argument.
 * 
 */
public class SqrtOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case the square root of the top value is calculated and pushed as a
	 * double.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {

		Number value = (Number) stack.pop();
		// A negative operand gives NaN instead of an exception, and the NaN is pushed like any
		// other result. For example, 16 sqrt pushes 4.0.
		stack.push(new Double(Math.sqrt(value.doubleValue())));
	}

}
