/*
 * Enum type built in code with a fixed description, always reported as predefined.
 * hasNonPredefinedMembers tells apart a type holding only built-in items from one that has other
 * entries added. The extra semantic check reports a duplicate-type error when a declaration whose
 * isIs() is true names this type.
 */
package ro.evvono.pssdt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedEnumType extends RfEnumType {

	private String comment;
	
	public RfPredefinedEnumType(String name, String comment) {
		super(name);
		this.comment = comment;
	}

	/**
	 * 
	 * @return True if there is a member that is not predefined
	 */
	public boolean hasNonPredefinedMembers() {
		// The loop stops at the first member that is not predefined. An empty member list falls
		// through to false.
		for (RfNamedElement m : members) {
			if (!m.isPredefined() ) {
				return true;
			}
		}
		return false;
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
			int offset = declaration.getStartOffset();
			// The end offset comes from the name length, not the declaration's end, so only the
			// name's width is marked.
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
		return "DUPLICATE_TYPE: Duplicate predefined type ''{0}''";
	}
	
}
