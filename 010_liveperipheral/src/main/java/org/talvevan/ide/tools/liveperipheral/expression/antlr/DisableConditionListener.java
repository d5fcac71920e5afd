package org.talvevan.ide.tools.liveperipheral.expression.antlr;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link DisableConditionParser}.
 */
public interface DisableConditionListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opBwOr}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpBwOr(@NotNull DisableConditionParser.OpBwOrContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opBwOr}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpBwOr(@NotNull DisableConditionParser.OpBwOrContext ctx);

	/**
	 * Enter a parse tree produced by
	 * {@link DisableConditionParser#disableCondition}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterDisableCondition(
			@NotNull DisableConditionParser.DisableConditionContext ctx);

	/**
	 * Exit a parse tree produced by
	 * {@link DisableConditionParser#disableCondition}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitDisableCondition(
			@NotNull DisableConditionParser.DisableConditionContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opBwAnd}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpBwAnd(@NotNull DisableConditionParser.OpBwAndContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opBwAnd}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpBwAnd(@NotNull DisableConditionParser.OpBwAndContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#var}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterVar(@NotNull DisableConditionParser.VarContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#var}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitVar(@NotNull DisableConditionParser.VarContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opLogAnd}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpLogAnd(@NotNull DisableConditionParser.OpLogAndContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opLogAnd}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpLogAnd(@NotNull DisableConditionParser.OpLogAndContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opEq}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpEq(@NotNull DisableConditionParser.OpEqContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opEq}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpEq(@NotNull DisableConditionParser.OpEqContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opLogOr}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpLogOr(@NotNull DisableConditionParser.OpLogOrContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opLogOr}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpLogOr(@NotNull DisableConditionParser.OpLogOrContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#number}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterNumber(@NotNull DisableConditionParser.NumberContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#number}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitNumber(@NotNull DisableConditionParser.NumberContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opNeq}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpNeq(@NotNull DisableConditionParser.OpNeqContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opNeq}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpNeq(@NotNull DisableConditionParser.OpNeqContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opRShift}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpRShift(@NotNull DisableConditionParser.OpRShiftContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opRShift}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpRShift(@NotNull DisableConditionParser.OpRShiftContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#hex}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterHex(@NotNull DisableConditionParser.HexContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#hex}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitHex(@NotNull DisableConditionParser.HexContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#binary}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterBinary(@NotNull DisableConditionParser.BinaryContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#binary}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitBinary(@NotNull DisableConditionParser.BinaryContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#addr}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterAddr(@NotNull DisableConditionParser.AddrContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#addr}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitAddr(@NotNull DisableConditionParser.AddrContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#getVar}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterGetVar(@NotNull DisableConditionParser.GetVarContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#getVar}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitGetVar(@NotNull DisableConditionParser.GetVarContext ctx);

	/**
	 * Enter a parse tree produced by
	 * {@link DisableConditionParser#parentheses}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterParentheses(
			@NotNull DisableConditionParser.ParenthesesContext ctx);

	/**
	 * Exit a parse tree produced by
	 * {@link DisableConditionParser#parentheses}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitParentheses(@NotNull DisableConditionParser.ParenthesesContext ctx);

	/**
	 * Enter a parse tree produced by {@link DisableConditionParser#opLShift}.
	 * 
	 * @param ctx the parse tree
	 */
	void enterOpLShift(@NotNull DisableConditionParser.OpLShiftContext ctx);

	/**
	 * Exit a parse tree produced by {@link DisableConditionParser#opLShift}.
	 * 
	 * @param ctx the parse tree
	 */
	void exitOpLShift(@NotNull DisableConditionParser.OpLShiftContext ctx);
}
