package com.solvalio.postscript.operators;

import java.util.Stack;

/**
 * ExchOperator swaps the two top values of the stack.
 * 
 */
public class ExchOperator extends PostScriptOperator {

	public void execute(Stack stack) {
		// This needs two values. With only one on the stack, the first pop succeeds and the second
		// throws EmptyStackException.
		Object value1 = stack.pop();
		Object value2 = stack.pop();
		stack.push(value1);
		stack.push(value2);
	}

}
