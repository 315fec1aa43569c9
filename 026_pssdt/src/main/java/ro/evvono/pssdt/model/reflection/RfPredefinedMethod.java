/*
 * Function built in code with a fixed return data type. It always reports itself as predefined,
 * and its description carries a marker prefix. The constructor fixes whether calls to it have
 * their arguments checked. When a declaration whose isIs() is true names it, it reports a
 * duplicate-function error.
 */
package ro.evvono.pssdt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedMethod extends RfMethod {

	private String comment;

	/**
	 * Set once in the constructor and returned unchanged by isArgumentsCheck, so each instance's
	 * choice is fixed for its lifetime.
	 */
	private boolean argumentsCheck;

	/**
	 * Constructor; Needs a DataType since it's artificially generated 
	 * @param name
	 * @param dataType
	 * @param argumentsCheck whether the arguments are checked
	 * @param comment
	 */
	public RfPredefinedMethod(String name, DataType dataType, boolean argumentsCheck, String comment ) {
		super(name, dataType);
		this.comment = comment;
		this.argumentsCheck = argumentsCheck;
	}
	@Override
	public boolean isArgumentsCheck() {
		return argumentsCheck;
	}
	
	@Override
	public boolean isPredefined() {
		return true;
	}
	
	@Override
	public String getComment() {
		return "PREDEFINED: " + comment;
	}

	@Override
	public void performAdditionalSemanticChecks(RfProject proj, RfDefElement declaration) {
		//error if "is" used
		if( declaration!=null && declaration.isIs() ){
			// For example, the name "size" declared at offset 40 is marked from 40 to 44.
			int offset = declaration.getStartOffset();
			int endOffset = offset + getName().length();
			int startLine = declaration.getStartLine();
			ParserPath parserPath = declaration.getParserPath();
			proj.addSemanticError( 1, 
	    			getSemanticErrorCodeForDuplicate(), 
	    			null,
	    			offset,
	    			endOffset,
	    			null,
	    			startLine,
	    			parserPath,
	    			new Object[]{getName()} );
		}
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_FUNCTION: Duplicate predefined function ''{0}''";
	}
	
}
