package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * LnOperator takes it parameter to calculate the natural logarithm.
 * For example 3.0 ln, the result will be: 1.09
 * 
 */
public class LnOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. In
	 * this case the top value will be used to calculate its natural logarithm
	 * as follows 3.9 ln returns 1.36. The operands are double values, so the return type should be a double
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value = (Number) stack.pop();
		// An operand of 0 gives negative infinity and a negative operand gives NaN. Both are
		// pushed without error. For example, 3.0 ln pushes about 1.0986.
		stack.push(new Double(Math.log(value.doubleValue())));
	}
}
