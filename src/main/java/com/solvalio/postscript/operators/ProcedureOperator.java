package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Stack;
import java.util.Vector;

/**
 * 
 * ProcedureOperator is a special PostScriptOperator which holds a sequence of
 * operators, as enclosed in curly braces in a PostScript procedure, thereby
 * enabling the use of "composite" operator sequences.
 * 
 */
public class ProcedureOperator extends PostScriptOperator {
	/**
	 * An ordered list of PostScript operators which when executed in
	 * sequence form an arbitrary procedure.
	 */
	private Vector operators = new Vector();

	/**
	 * Add the given PostScriptOperator to the procedure represented by this
	 * instance of ProcedureOperator. The execute method executes each of
	 * the operators added to a procedure in order.
	 * 
	 * @param op
	 *            The operator to add to the list of operators for this procedure
	 */
	public void add(PostScriptOperator op) {
		// Operators run in the order they are added. A ProcedureOperator can itself be added,
		// which lets procedures nest.
		operators.add(op);
	}

	/**
	 * 
	 * Execute each of the operators corresponding to the current
	 * ProcedureOperator in the order they were added, each of them using the
	 * same stack.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and returned.
	 * @throws PDFException
	 * 
	 */
	public void execute(Stack stack) throws PDFException {
		// Every sub-operator works on the same stack, so each one sees what the earlier ones left
		// there. An empty procedure leaves the stack untouched. If one operator throws, the rest
		// are skipped and any partial results stay on the stack.
		for (int i = 0; i < operators.size(); i++) {
			PostScriptOperator op = (PostScriptOperator) operators.get(i);
			op.execute(stack);
		}
	}
}
