/*
 * A built-in field with a fixed comment. getComment adds a "PREDEFINED: " prefix to that comment.
 * Any layer flagged isIs that defines this field again is reported as a duplicate, without
 * comparing layers.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedField extends RfField {

	public RfPredefinedField(String name, DataType dataType, String comment) {
		super(name, dataType);
		this.comment = comment;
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
			// Only {0}, the field name, is supplied, which matches the one-placeholder message
			// below.
			rfProject.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null,
					start_offset, end_offset, null, line_number, parser_path, getName());
		}				
	}
	
	public String getSemanticErrorCodeForDuplicate() { 
		return "DUPLICATE_FIELD: Duplicate predefined field ''{0}''";		
	}	
	
	//Fields
	
	private String comment;
}
