/*
 * A built-in method. Its constructor decides whether calls to it get their arguments checked,
 * instead of the default of true. getComment adds a "PREDEFINED: " prefix. Any layer flagged isIs
 * that defines it again is reported as a duplicate, without the layer comparison RfMethod makes.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * RfPredefinedMethod class.
 */
public class RfPredefinedMethod extends RfMethod {

	public RfPredefinedMethod(String name, DataType dataType, boolean argumentsCheck, String comment) {
		super(name, dataType);
		this.comment = comment;
		this.argumentsCheck = argumentsCheck;
	}
	
	public boolean isArgumentsCheck() {
		return argumentsCheck;
	}
	
	public boolean isPredefined() {
		return true;
	}

	public String getComment() {
		return "PREDEFINED: " + comment;	
	}
	
	public void performAdditionalSemanticChecks(RfProject rfProject, RfDefElement currentLayer) {
		if (currentLayer != null && currentLayer.isIs()) {
			int start_offset = currentLayer.getStartOffset();
			int end_offset = start_offset + getName().length();
			int line_number = currentLayer.getStartLine();
			ParserPath parser_path = currentLayer.getParserPath();
			// The error range spans the name from the layer's start offset, and only the name
			// fills the message's single placeholder.
			rfProject.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null,
					start_offset, end_offset, null, line_number, parser_path, getName());
		}				
	}	

	public String getSemanticErrorCodeForDuplicate() { 
		return "DUPLICATE_FUNCTION: Duplicate predefined function ''{0}''";		
	}	
	
	//Fields
	
	private String comment;
	private boolean argumentsCheck;
}
