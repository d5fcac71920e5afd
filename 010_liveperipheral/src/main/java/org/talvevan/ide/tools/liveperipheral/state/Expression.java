/*
 * Evaluates a condition string at once. The constructor lexes and parses it with the
 * DisableCondition lexer and parser, then walks the parse tree with this object as the listener.
 * Each literal's exit handler pushes its value onto a shared stack, and each binary operator's
 * exit handler pops two operands and pushes the result, so the stack works as a postfix evaluator.
 * A literal that cannot be parsed sets the abort flag, after which every handler does nothing and
 * getResult reports INVALID. Otherwise the value left on top decides TRUE or FALSE.
 */
package org.talvevan.ide.tools.liveperipheral.state;

import java.util.Stack;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.talvevan.ide.tools.liveperipheral.expression.antlr.DisableConditionLexer;
import org.talvevan.ide.tools.liveperipheral.expression.antlr.DisableConditionListener;
import org.talvevan.ide.tools.liveperipheral.expression.antlr.DisableConditionParser;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;

/**
 * Implementation of {@link DisableConditionListener} for the purpose of
 * evaluating expressions defined in a grammar based on the given
 * antlr grammar file
 */
public class Expression implements DisableConditionListener {
	
	public enum ResType {
		INVALID,
		TRUE,
		FALSE,
	}

	/**
	 * Holds the operands. The walk exits a node's left operand before its right, so the right
	 * operand sits on top when an operator exits.
	 */
	private final Stack<Long> fStack = new Stack<Long>();
	/**
	 * Holds the last popped result, so getResult gives the same answer when called again after the
	 * stack is empty.
	 */
	private Long fResult = (long)0;
	/**
	 * Starts true and is cleared only right before the walk. Once a handler sets it again, all
	 * later handlers return at once.
	 */
	private boolean fAbortEvaluation = true;

	
	/**
	 * Create an Expression object for the parsed string. This object can be used
	 * to evaluate the condition.
	 * 
	 * @param targetDataProvider interface for data fetching
	 * @param rootNode the root node used with the GetVar() expression
	 * @param exprString the condition expression to be evaluated
	 * @param lastSuspendTime last suspend time of the target. This is used as
	 * an estimate for the time when the last read request was complete
	 */
	public Expression(ITargetDataProvider targetDataProvider, TreeNode rootNode, String exprString, long lastSuspendTime) {
		this(targetDataProvider, rootNode, exprString, lastSuspendTime, null);
	}

	private Expression(ITargetDataProvider targetDataProvider, TreeNode rootNode, String exprString, long lastSuspendTime, Expression parent) {
		ANTLRInputStream antlrInputStream = new ANTLRInputStream(exprString);
		DisableConditionLexer lexer = new DisableConditionLexer(antlrInputStream);
		CommonTokenStream commonTokenStream = new CommonTokenStream(lexer);
		DisableConditionParser parser = new DisableConditionParser(commonTokenStream);
		DisableConditionParser.ExpressionContext tree = parser.expression();
		// This must be cleared before walking, since every exit handler returns early while the
		// flag is set.
		fAbortEvaluation = false;
		ParseTreeWalker walker = new ParseTreeWalker();
		walker.walk(this, tree);
	}

	/**
	 * Returns the evaluation of this expression
	 * 
	 * @return INVALID if the evaluation was aborted, TRUE if the result is non-zero, otherwise FALSE
	 */
	public ResType getResult() {
		if(fAbortEvaluation) {
			return ResType.INVALID;
		}
		if(!fStack.isEmpty()) {
			// The first call pops the final value into fResult. An expression that left nothing on
			// the stack evaluates as 0, and so as FALSE.
			fResult = fStack.pop();
		}
		if(0 != fResult) {
			return ResType.TRUE;
		}
		return ResType.FALSE;
	}
	
	@Override
	public void exitOpBwOr(@NotNull DisableConditionParser.OpBwOrContext ctx)  {
		if(fAbortEvaluation) { return; }
		Long right = fStack.pop();
		Long left = fStack.pop();
		fStack.push(left | right);
	}
	
	@Override
	public void exitOpEq(DisableConditionParser.OpEqContext ctx) {
		if(fAbortEvaluation) { return; }
		long right = fStack.pop();
		long left = fStack.pop();
		// Comparisons and logical operators push 1 for true and 0 for false, so they can nest
		// inside bitwise expressions.
		Long res = (long)0;
		if(left == right) {
			res = (long)1;
		}
		fStack.push(res);
	}

	@Override
	public void exitNumber(DisableConditionParser.NumberContext ctx) {
		if(fAbortEvaluation) { return; }
		Long number = (long)0;
		try {
			// Parsed as signed decimal. Text beyond the long range aborts the whole evaluation
			// instead of pushing a value.
			number = Long.parseLong(ctx.NUMBER().getText());
		} catch (NumberFormatException e1) {
			fAbortEvaluation = true;
			return;
		}
		fStack.push(number);
	}

	@Override
	public void exitHex(DisableConditionParser.HexContext ctx) {
		if(fAbortEvaluation) { return; }
		Long number = (long)0;
		try {
			// Skips the first two characters of the token text and parses the rest in base 16 as a
			// signed long, so a full 64-bit pattern such as sixteen F digits aborts.
			number = Long.parseLong(ctx.HEX().getText().substring(2), 16);
		} catch (NumberFormatException e1) {
			fAbortEvaluation = true;
			return;
		}
		fStack.push(number);
	}

	@Override
	public void exitBinary(DisableConditionParser.BinaryContext ctx) {
		if(fAbortEvaluation) { return; }
		Long number = (long)0;
		try {
			// Skips only the first character of the token text here, then parses in base 2.
			number = Long.parseLong(ctx.BINARY().getText().substring(1), 2);
		} catch (NumberFormatException e1) {
			fAbortEvaluation = true;
			return;
		}
		fStack.push(number);
	}

	@Override
	public void exitOpNeq(DisableConditionParser.OpNeqContext ctx) {
		if(fAbortEvaluation) { return; }
		long right = fStack.pop();
		long left = fStack.pop();
		Long res = (long)0;
		if(left != right) {
			res = (long)1;
		}
		fStack.push(res);
	}
	
	@Override
	public void exitOpBwAnd(DisableConditionParser.OpBwAndContext ctx) {
		if(fAbortEvaluation) { return; }
		Long right = fStack.pop();
		Long left = fStack.pop();
		fStack.push(left & right);
	}

	@Override
	public void exitOpLogAnd(DisableConditionParser.OpLogAndContext ctx) {
		if(fAbortEvaluation) { return; }
		long right = fStack.pop();
		long left = fStack.pop();
		Long res = (long)0;
		// Both operands are already evaluated, so there is no short-circuit. Any non-zero value
		// counts as true.
		if(left != 0 && right != 0) {
			res = (long)1;
		}
		fStack.push(res);
	}

	@Override
	public void exitOpLogOr(DisableConditionParser.OpLogOrContext ctx) {
		if(fAbortEvaluation) { return; }
		long right = fStack.pop();
		long left = fStack.pop();
		Long res = (long)0;
		if(left != 0 || right != 0) {
			res = (long)1;
		}
		fStack.push(res);
	}

	@Override
	public void exitOpLShift(DisableConditionParser.OpLShiftContext ctx) {
		if(fAbortEvaluation) { return; }
		long right = fStack.pop();
		long left = fStack.pop();
		// The shift count is cast to int, and Java uses only its low six bits, so shifting by 64
		// leaves the value unchanged.
		fStack.push(left << (int) right);
	}

	@Override
	public void exitOpRShift(DisableConditionParser.OpRShiftContext ctx) {
		if(fAbortEvaluation) { return; }
		long right = fStack.pop();
		long left = fStack.pop();
		// This is an arithmetic shift that copies in the sign bit. For 8 >> 2, the walk pushes 8
		// then 2, pops 2 as right and 8 as left, and pushes 2. Likewise -8 >> 1 gives -4.
		fStack.push(left >> (int) right);
	}


	@Override
	public void enterOpLogOr(DisableConditionParser.OpLogOrContext ctx) {
	}

	@Override
	public void enterOpBwAnd(DisableConditionParser.OpBwAndContext ctx) {
	}

	@Override
	public void enterOpLogAnd(DisableConditionParser.OpLogAndContext ctx) {
	}

	@Override
	public void enterNumber(DisableConditionParser.NumberContext ctx) {
	}

	@Override
	public void enterVar(DisableConditionParser.VarContext ctx) {
	}

	@Override
	public void enterGetVar(DisableConditionParser.GetVarContext ctx) {
	}

	@Override
	public void exitVar(DisableConditionParser.VarContext ctx) {
	}

	@Override
	public void enterAddr(DisableConditionParser.AddrContext ctx) {
	}

	@Override
	public void exitAddr(DisableConditionParser.AddrContext ctx) {
	}

	@Override
	public void enterDisableCondition(DisableConditionParser.DisableConditionContext ctx) {
	}

	@Override
	public void exitDisableCondition(DisableConditionParser.DisableConditionContext ctx) {
	}

	@Override
	public void enterOpEq(DisableConditionParser.OpEqContext ctx) {
	}

	@Override
	public void enterOpBwOr(DisableConditionParser.OpBwOrContext ctx) {
	}

	@Override
	public void enterOpNeq(DisableConditionParser.OpNeqContext ctx) {
	}

	@Override
	public void enterOpRShift(DisableConditionParser.OpRShiftContext ctx) {
	}

	@Override
	public void enterParentheses(DisableConditionParser.ParenthesesContext ctx) {
	}

	@Override
	public void exitParentheses(DisableConditionParser.ParenthesesContext ctx) {
	}

	@Override
	public void exitGetVar(DisableConditionParser.GetVarContext ctx) {
	}

	@Override
	public void enterHex(DisableConditionParser.HexContext ctx) {
	}

	@Override
	public void enterBinary(DisableConditionParser.BinaryContext ctx) {
	}

	@Override
	public void enterOpLShift(DisableConditionParser.OpLShiftContext ctx) {
	}

	@Override
	public void enterEveryRule(ParserRuleContext arg0) {	
	}

	@Override
	public void exitEveryRule(ParserRuleContext arg0) {	
	}

	@Override
	public void visitErrorNode(ErrorNode arg0) {	
	}

	@Override
	public void visitTerminal(TerminalNode arg0) {	
	}

}
