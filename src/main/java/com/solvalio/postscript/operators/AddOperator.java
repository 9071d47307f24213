package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * 
 * AddOperator takes its arg values and add them together.
 * 
 */
public class AddOperator extends PostScriptOperator {
	
	/**
	 * Execute the current operator and return the results onto the stack. The
	 * two top values on the stack are treated as real numbers and their sum is
	 * pushed as a double, e.g:
	 * 
	 * <pre>
	 * 2 3 add -&gt; stack: 5 
	 * 4 3 add -&gt; stack: 7
	 * </pre>
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		Number value1 = (Number) stack.pop();
		Number value2 = (Number) stack.pop();
		// Addition is commutative, so the pop order does not matter here, unlike sub and div.
		// Integer operands still yield a Double: 2 3 add pushes 5.0.
		stack.push(new Double(value1.doubleValue() + value2.doubleValue()));
	}
}
