/*
 * A variable that stands in for another field element, carrying a type and declaration given from
 * outside instead of resolving them from the project. The associated type comes through the
 * constructor; the declaration is set afterwards with setDeclaration, and both declaration getters
 * read that one field.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Dummy variable type
 * 
 */
public class RfDummyVariable extends RfVariable {
	
	private static final long serialVersionUID = 1L;
	private final IRfFieldElement originalVar;
	private RfDefElement declaration;

	public RfDummyVariable(String name, DataType dataType, int scopeType, int varType, IRfNamedElement associatedType, IRfFieldElement originalVar) {
		super(name, scopeType, varType, null, dataType, null);
		// Assigned directly since internalResolveType below does nothing, so this is the
		// variable's only type source.
		this.transientType = associatedType;
		this.originalVar = originalVar;
	}
	
	public void setDeclaration(RfDefElement declaration) {
		this.declaration = declaration;
	}


	@Override
	protected void internalResolveType(ConfigInfo configInfo, RfProject rfProject, boolean isLocal, boolean fromSV, boolean forceRefresh) {
		// do nothing here
	}

	public IRfFieldElement getOriginalVar() {
		return originalVar;
	}

	@Override
	public RfDefElement getDeclaration() {
		return declaration;
	}

	/**
	 * Built from the single declaration stored by setDeclaration.
	 */
	@Override
	public Collection<? extends RfDefElement> getDeclarations() {
		return OptimizedUtils.listAdd(null, declaration);
	}

}
