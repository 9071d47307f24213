package com.solvalio.postscript.operators;

import com.solvalio.pdf.PDFException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * 
 * PostScriptOperator represents a single Operator in a PostScript Program. Each
 * of the concrete operator classes has an execute() method which pops its
 * arguments off of the supplied stack, performs its operation, then pushes its
 * result onto the stack.
 * 
 * For the complete details about PostScript and the operators please review the
 * Adobe documentation for PostScript.
 * 
 */
public abstract class PostScriptOperator {

	/**
	 * Basic operators are defined as constants here
	 */
	public static final String OPEN_BRACE = "{"; //$NON-NLS-1$
	/**
	 * The brace constants have no entry in operatorTable, so getOperator returns null for them.
	 */
	public static final String CLOSE_BRACE = "}"; //$NON-NLS-1$
	public static final String ABS = "abs"; //$NON-NLS-1$
	public static final String ADD = "add"; //$NON-NLS-1$
	public static final String ATAN = "atan"; //$NON-NLS-1$
	public static final String COS = "cos"; //$NON-NLS-1$
	public static final String CEILING = "ceiling"; //$NON-NLS-1$
	public static final String CVI = "cvi"; //$NON-NLS-1$
	public static final String CVR = "cvr"; //$NON-NLS-1$
	public static final String DIV = "div"; //$NON-NLS-1$
	public static final String DUP = "dup"; //$NON-NLS-1$
	public static final String EXCH = "exch"; //$NON-NLS-1$
	public static final String EXP = "exp"; //$NON-NLS-1$
	public static final String FLOOR = "floor"; //$NON-NLS-1$
	public static final String IDIV = "idiv"; //$NON-NLS-1$
	public static final String LN = "ln"; //$NON-NLS-1$
	public static final String LOG = "log"; //$NON-NLS-1$
	public static final String MOD = "mod"; //$NON-NLS-1$
	public static final String MUL = "mul"; //$NON-NLS-1$
	public static final String NEG = "neg"; //$NON-NLS-1$
	public static final String ROUND = "round"; //$NON-NLS-1$
	public static final String SIN = "sin"; //$NON-NLS-1$
	public static final String SQRT = "sqrt"; //$NON-NLS-1$
	public static final String SUB = "sub"; //$NON-NLS-1$
	public static final String TRUNCATE = "truncate"; //$NON-NLS-1$

	/**
	 * A hash table used to store a single instance of each operator, to be used
	 * for the lifetime of this class
	 */
	private static Hashtable operatorTable = new Hashtable();

	static {
		// Each operator is created once here and the same instance is returned on every lookup.
		// This sharing works because none of the registered operators keeps state between calls.
		operatorTable.put(ABS, new AbsOperator());
		operatorTable.put(ADD, new AddOperator());
		operatorTable.put(ATAN, new AtanOperator());
		operatorTable.put(COS, new CosOperator());
		operatorTable.put(CEILING, new CeilingOperator());
		operatorTable.put(CVI, new CviOperator());
		operatorTable.put(CVR, new CvrOperator());
		operatorTable.put(DIV, new DivOperator());
		operatorTable.put(DUP, new DupOperator());
		operatorTable.put(EXCH, new ExchOperator());
		operatorTable.put(EXP, new ExpOperator());
		operatorTable.put(FLOOR, new FloorOperator());
		operatorTable.put(IDIV, new IdivOperator());
		operatorTable.put(LN, new LnOperator());
		operatorTable.put(LOG, new LogOperator());
		operatorTable.put(MOD, new ModOperator());
		operatorTable.put(MUL, new MulOperator());
		operatorTable.put(NEG, new NegOperator());
		operatorTable.put(ROUND, new RoundOperator());
		operatorTable.put(SIN, new SinOperator());
		operatorTable.put(SQRT, new SqrtOperator());
		operatorTable.put(SUB, new SubOperator());
		operatorTable.put(TRUNCATE, new TruncateOperator());
	}

	/**
	 * Get the concrete implementation of PostScriptOperator for the specified
	 * operator.
	 * 
	 * @param operatorName
	 *            name of the PostScript Operator
	 * @return The PostScriptOperator corresponding to the given operator name,
	 *         or null if there is none.
	 * @see PostScriptOperator
	 */
	public static PostScriptOperator getOperator(String operatorName) {
		// The lookup is exact and case-sensitive, so "ABS" finds nothing. Unknown names return
		// null. A null name makes Hashtable.get throw NullPointerException.
		return (PostScriptOperator) operatorTable.get(operatorName);
	}

	/**
	 * Execute the current operator and return the results onto the stack.
	 * 
	 * @param stack
	 *            The stack to which operand values will be added and the
	 *            results returned.
	 * @throws PDFException
	 *             if an error occurs while performing the PostScript operation.
	 */
	public abstract void execute(Stack stack) throws PDFException;

}
