package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * ModOperator divides its arguments and returns the reminder.
 * 
 */
public class ModOperator extends PostScriptOperator {

	/**
	 * Execute the current operator and return the results onto the stack.
	 * The top value of the stack is treated as the divisor right-hand side, and the 
	 * second from the top is the dividend, left-hand side. For example, the following 
	 * a stack sequence will return the value listed:
	 * 
	 * <pre>
	 * 19 3 mod -&gt; returns 1 
	 * 15 4 mod -&gt; returns 3 
	 * 24 1 mod -&gt; returns 0
	 * </pre>
	 * 
	 * The operands are used as integer values, so the return type will always be an
	 * integer.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number divisor = (Number) stack.pop();
		Number dividend = (Number) stack.pop();
		// Operands are truncated to int first, and Java's % keeps the dividend's sign. So -7 3 mod
		// gives -1 and 7.9 2 mod gives 1. A zero divisor throws ArithmeticException.
		stack.push(new Integer(dividend.intValue() % divisor.intValue()));
	}

}
