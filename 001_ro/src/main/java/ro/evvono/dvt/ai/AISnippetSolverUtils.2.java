package ro.evvono.dvt.ai;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

/**
 * Common AI based context generation rules for snippets.
 */
public enum AISnippetSolverUtils {
	INSTANCE;
	
	/*
	 * Return the name of RfElement.getAssociatedType() if RfElement is an
	 * instance else the name of the RfElement.getName()
	 */
	public String getAssociatedTypeName(Object rfElement) {
		// Instances are checked first, so an instance yields its type's name rather than its own
		// name.
		if(rfElement instanceof IRfInstanceElement) {
			return ((IRfInstanceElement)rfElement).getAssociatedTypeName();
		} else if(rfElement instanceof IRfNamedElement) {
			return ((IRfNamedElement) rfElement).getName();
		}
		// Null for anything that is neither an instance nor a named element, including null input.
		return null;
	}

	/*
	 * Return the definition element where RfElement original type is defined
	 * RfElement can be something like IRfTypeAlias Eg.: Given RfElement =
	 * typeAliasRF_ELEM defined with ''' typedef some_type type_def_rf_elem; '''
	 * then the function return the declaration element of 'some_type'. Returns
	 * null if RfElement is not a TypeAlias or its translated type is missing.
	 */
	public IRfDefElement resolveTypeAliasDefElement(IRfNamedElementAndScope namedElementAndScope) {
		// The argument itself must not be null; only the named element it holds may be.
		IRfNamedElement rfElement=namedElementAndScope.getIRfNamedElement();
		if(!(rfElement instanceof IRfTypeAliasElement)) {
			return null;
		}
		IRfNamedElement resolved = ((IRfTypeAliasElement)rfElement).getTranslatedType();
		if(resolved==null) {
			return null;
		}
		// Only one alias level is followed here; the declaration of the translated type is
		// returned as is.
		return resolved.getDeclaration();
	}	 
	
}
