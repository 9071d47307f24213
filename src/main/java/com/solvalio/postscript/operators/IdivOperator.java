package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * IdivOperator divides two values and returns an integer. The divisor is
 * defined as the top value being popped and the dividend is defined as second
 * top value being popped.
 * 
 */
public class IdivOperator extends PostScriptOperator {

	public void execute(Stack stack) throws PDFException {
		Number divisor = (Number) stack.pop();
		Number dividend = (Number) stack.pop();
		// Both operands are truncated to int before dividing, so 7.9 2 idiv gives 3. A zero
		// divisor throws ArithmeticException.
		stack.push(new Integer(dividend.intValue() / divisor.intValue()));
	}

}
