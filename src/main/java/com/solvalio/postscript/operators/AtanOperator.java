package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * AtanOperator calculates the angle in degrees whose tangent is y/x.
 * 
 * The value of y is pushed on the stack before the x value, so x is
 * popped off the stack before y.
 * 
 */
public class AtanOperator extends PostScriptOperator {
	
	
	/**
	 * Execute the current operator and return the results onto the stack. The
	 * top value is x, the value below it is y, and the angle is pushed as a
	 * double.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		// Swapping these pops would change the angle: 1 0 atan gives 90.0, while 0 1 atan gives
		// 0.0. Results lie in 0 to 360, for example -1 -1 atan gives 225.0. Also, 0 0 atan gives
		// 0.0.
		Number x = (Number) stack.pop();
		Number y = (Number) stack.pop();

		// atan2 gives radians in the range -pi to pi, converted here to degrees from 0 to 360
		double angle = Math.toDegrees(Math.atan2(y.doubleValue(), x.doubleValue()));
		stack.push(new Double(angle < 0 ? angle + 360 : angle));

	}
}
