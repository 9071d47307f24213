package com.solvalio.render.functions;

import com.solvalio.postscript.operators.LiteralOperator;
import com.solvalio.postscript.operators.PostScriptOperator;
import com.solvalio.postscript.operators.ProcedureOperator;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.ObjectParser;
import com.solvalio.pdf.parser.Tokenizer;

import java.io.ByteArrayInputStream;
import java.util.Stack;

public class PostScriptFunction extends Function {

    private ProcedureOperator program;

    public PostScriptFunction(PdfStream stream) throws PDFException {
	super(stream);
	program = new ProcedureOperator();

	Stack<Object> stk = new Stack<Object>();
	stk.push(program);
	Tokenizer tokenizer = new Tokenizer(new ByteArrayInputStream(stream.getDecodedData()));
	ObjectParser parser = new ObjectParser();

	// parse the stream
	Object token = parser.next(tokenizer);
	while (!(token instanceof ObjectParser.EndMarker)) {
	    executeToken(token, stk);
	    token = parser.next(tokenizer);
	}

	// get the main program
	program = (ProcedureOperator) stk.pop();
    }

    public float[] evaluate(float[] src) throws PDFException {
	// first limit the input to the domain of this function
	float[] input = new float[src.length];
	for (int i = 0; i < src.length; i++) {
	    input[i] = Math.min(Math.max(src[i], domain[i][0]), domain[i][1]);
	}

	Stack<Object> stack = new Stack<Object>();

	// push the input values onto the stack
	for (int i = 0; i < src.length; i++) {
	    stack.push(new Double(input[i]));
	}

	// execute the program using the dummy PostScript stack.
	program.execute(stack);

	// pop the results into the output array
	float[] ret = new float[stack.size()];
	for (int i = ret.length - 1; stack.size() > 0; i--) {
	    ret[i] = NumberUtil.toFloat(stack.pop());

	    // clip it to range
	    ret[i] = Math.min(Math.max(ret[i], range[i][0]), range[i][1]);
	}

	return ret;
    }

    public void executeToken(Object token, Stack stk) throws PDFException {
	if (token instanceof String) { // is the token an command?
	    ProcedureOperator parent = (ProcedureOperator) stk.peek();
	    if (NumberUtil.matches(token, "{")) { //$NON-NLS-1$
		stk.push(new ProcedureOperator());
	    } else if (NumberUtil.matches(token, "}")) { //$NON-NLS-1$
		ProcedureOperator procedure = (ProcedureOperator) stk.pop();
		parent = (ProcedureOperator) stk.peek();
		parent.add(procedure);
	    } else {
		PostScriptOperator operator = PostScriptOperator.getOperator((String) token);

		if (operator == null) {
		    throw new PDFException("Unrecognized postscript command: " + token); //$NON-NLS-1$
		}

		parent.add(operator);
	    }
	} else if (token instanceof Integer || token instanceof Double || token instanceof Boolean) {
	    // must be a literal, add it to the current procedure
	    ((ProcedureOperator) stk.peek()).add(new LiteralOperator(token));
	}
    }
}
