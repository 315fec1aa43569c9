/*
 * Mutable holder for one RfHidExpressionBuilder. getParams returns whatever was last passed to
 * setExpressionBuilder, or null before any call.
 */
package ro.evvono.vlogdt.parser;

import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidExpressionBuilder;

public class ParamsProvider 
{
	private RfHidExpressionBuilder expressionBuilder;

	public RfHidExpressionBuilder getParams() 
	{
		return expressionBuilder;
	}

	public void setExpressionBuilder(RfHidExpressionBuilder expressionBuilder) 
	{
		this.expressionBuilder = expressionBuilder;
	}
}
