/*
 * Enum item built in code rather than parsed from source, so it always reports itself as
 * predefined and prefixes its description with a marker. When performAdditionalSemanticChecks gets
 * a declaration whose isIs() is true, it reports one semantic error using this class's duplicate
 * message.
 */
package ro.evvono.pssdt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedEnumItem extends RfEnumItem {

	private String comment;

	/**
	 * Constructor; Needs a DataType since it's artificially generated 
	 * @param name
	 * @param dataType
	 * @param comment
	 */
	public RfPredefinedEnumItem(String name, DataType dataType, String comment) {
		super(name, dataType);
		this.comment = comment;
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
			// The error span starts at the declaration's start offset and is as long as the item
			// name. For example, the name "READ" at offset 100 gives the span 100 to 104.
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
		return "DUPLICATE_ENUM: Duplicate predefined enum item ''{0}''";
	}
}
