/*
 * Field built in code, for example the implicit instance returned for a top component. It always
 * reports itself as predefined, and its description carries a marker prefix. A declaration whose
 * isIs() is true that names it gets a duplicate-attribute error.
 */
package ro.evvono.pssdt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedField extends RfField {

	protected String comment;

	/**
	 * Constructor; Needs a DataType since it's artificially generated 
	 * @param name
	 * @param dataType
	 * @param comment
	 */
	public RfPredefinedField(String name, DataType dataType, String comment) {
		super(name, dataType);
		this.comment = comment;
	}
	
	@Override
	public boolean isPredefined() {
		return true;
	}
	@Override
	public String getComment() {
		// The stored comment is never returned alone; a null comment still yields the prefix
		// followed by "null".
		return "PREDEFINED: " + comment;
	}

	@Override
	public void performAdditionalSemanticChecks(RfProject proj, RfDefElement declaration) {
		//error if "is" used
		if( declaration!=null && declaration.isIs() ){
			// The marked span runs from the declaration's start offset over the field name's
			// length, on the declaration's start line.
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
		return "DUPLICATE_FIELD: Duplicate predefined attribute ''{0}''";
	}

	
}
