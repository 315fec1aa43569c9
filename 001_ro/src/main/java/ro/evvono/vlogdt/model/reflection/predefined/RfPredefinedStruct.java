/*
 * Models a predefined struct whose enclosing scope and name are fixed at construction. It prefixes
 * its fixed description with 'PREDEFINED: ', reports itself as predefined and never dirty, and
 * keeps its members during cleanup.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;

public class RfPredefinedStruct extends RfStruct {

	private static final long serialVersionUID = 1L;

	private String fPredefinedComment;
	
	public RfPredefinedStruct(RfNamedElement scope, String constructorName, String predefinedComment) {
		super(constructorName, scope, 0, false, false);
		fPredefinedComment = predefinedComment;
		
	}
	
	@Override
	public String getComment() {
		return "PREDEFINED: " + fPredefinedComment;
	}
	
	/**
	 * Returns false for every predefined struct, overriding whatever the superclass would decide.
	 */
	@Override
	public boolean isStaticLikeAccessible() {
		return false;
	}
	
	@Override
	public boolean isPredefined() {
		return true;
	}
	
	@Override
	public boolean isDirtyElement() {
		return false;
	}
	
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> members,	ParserPath fileToAffect, RfProject rfProject, Map<ParserPath, Collection<RfNamedElement>> PP2NonStructuralFieldsMap) {
		// Predefined elements keep their members
	}
}
