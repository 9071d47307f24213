package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * PostScriptOperator which places a value onto the stack
 * 
 */
public class LiteralOperator extends PostScriptOperator {
	/**
	 * Operand value that is left on the stack during execution.
	 */
	private Object value;

	/**
	 * Creates the literal operator with the specified literal value.
	 * 
	 * @param value
	 *            the value to push
	 */
	public LiteralOperator(Object value) {
		// The reference is kept as given, with no type check. Every execute pushes this same
		// object.
		this.value = value;
	}

	/**
	 * Execute the current LiteralOperator by pushing its value onto the
	 * stack.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 */
	public void execute(Stack stack) throws PDFException {
		// A null value is pushed as is. An arithmetic operator popping it would then fail on
		// doubleValue.
		stack.push(value);
	}

}
