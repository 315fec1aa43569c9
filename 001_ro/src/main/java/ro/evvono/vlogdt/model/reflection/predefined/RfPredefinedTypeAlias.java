/*
 * Models a predefined type alias whose target is fixed at construction. Both associated-type
 * lookups return the stored element and ignore the resolver and dependency passed in. Like the
 * other predefined elements, it prefixes its description with 'PREDEFINED: ', is never dirty and
 * keeps its members during cleanup.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class RfPredefinedTypeAlias extends RfTypeAlias {

	private static final long serialVersionUID = 1L;

	private String fPredefinedComment;
	/**
	 * Target element returned by both lookup overrides; it is stored as given, null included, and
	 * never resolved again.
	 */
	private RfNamedElement fAssociatedType;
	
	public RfPredefinedTypeAlias(String fieldName, DataType dataType, RfNamedElement associatedType, String predeffinedComment) {
		super(fieldName, false, dataType, 1);
		fPredefinedComment = predeffinedComment;
		fAssociatedType = associatedType;
	}
	
	@Override
	public String getComment() {
		return "PREDEFINED: " + fPredefinedComment;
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
	
	@Override
	public RfNamedElement getAssociatedTypeNoParams2() {
		return fAssociatedType;
	}
	
	/**
	 * Parametric dependencies cannot change the result, because the alias target is a fixed
	 * element.
	 */
	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver knownTypesResolver,	ParametricDependency parentDependency) {
		return fAssociatedType;
	}
}
