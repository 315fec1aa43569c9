/*
 * Holds the value provider and the first reported parse error; the parser writes errors through
 * setError, and callers read them with getError.
 */
package ro.evvono.dvt.utils.expr;

import antlr.RecognitionException;

/**
 * Class with utility method used by the expression parser.
 */

public class ExprUtil {

	private IExprValueProvider provider;
	private RecognitionException error;
	
	public ExprUtil(IExprValueProvider p) {
	     provider = p;
	}
	
	public String evaluate(String id) {
		return (provider.hasValue(id))?"1":"0";
	}
	
	public String lookup(String source) {
	   return provider.getValue(source); 
	}
	
	/**
	 * Keeps only the first error; later calls are ignored.
	 */
	public void setError(RecognitionException e) {
	     if (this.error == null )
	         this.error = e;
	}
	
	public RecognitionException getError() {
	    return error;
	}
}
