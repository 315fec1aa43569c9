/*
 * Wraps an existing covergroup as a copy bound to a scope and an optional hierarchy path. Defs,
 * declarations and the custom class are delegated to the original, while completeness, qualified
 * name, hash and equality also depend on the path and the enclosing scope, so the same covergroup
 * under two paths gives two distinct keys.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * Covergroup computed from an original covergroup, optionally bound to a
 * hierarchy path. Defs and declarations are taken from the original covergroup.
 * 
 */
public class RfComputedCovergroup extends RfCovergroup {

	private static final long serialVersionUID = 1L;
	private RfCovergroup originalCovergroup;
	//if null, the qualified name is built from the enclosing scope
	private ElementPath hierarchyPath;

	public RfComputedCovergroup(RfCovergroup covergroup, RfNamedElement currentScope, ElementPath hierarchyPath) {
		super(covergroup,currentScope);
		this.originalCovergroup = covergroup;
		this.hierarchyPath = hierarchyPath;
	}

	@Override
	public boolean hasNoDefs(boolean includeParents) {
		return originalCovergroup.hasNoDefs(includeParents);
	}

	@Override
	public boolean isComplete() {
		// Having a hierarchy path alone makes the copy complete, whatever the superclass check
		// returns.
		if (hierarchyPath != null || super.isComplete()) {
			return true;
		}
		return false;
	}
	
	@Override
	public RfCovergroup getOriginal() {
		return originalCovergroup;
	}

	@Override
	public ElementPath getHierarchyPath() {
		return hierarchyPath;
	}

	@Override
	public RfDefElement getDeclaration() {
		return originalCovergroup.getDeclaration();
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		return originalCovergroup.getDeclarations();
	}
	
	@Override
	public Class<? extends RfNamedElement> getCustomClass() {
		return originalCovergroup.getCustomClass();
	}

	/**
	 * With a path, the path replaces the enclosing-scope chain, so path top.u1 and name cg give
	 * "top.u1.cg". The separator after the name is "::" when the following element is static,
	 * otherwise ".".
	 */
	@Override
	protected void getQualifiedName(StringBuilder builder, RfTypesResolver resolver, IRfScopeElement location, int options,
			RfNamedElement previousElement) {

		if (previousElement != null && IRfNamedElement.QualifiedNameOptions.contains(32, options)
				&& DVTRfUtils.findScope(location, this, false) != null) {
			return;
		}

		if (hierarchyPath != null) {
			builder.append(hierarchyPath).append('.');
		} else if (IRfNamedElement.QualifiedNameOptions.contains(1, options)) {
			RfNamedElement parentScope = getEnclosingScope();
			if (parentScope != null && !(parentScope instanceof RfProject)) {
				parentScope.getQualifiedName(builder, resolver, location, options, this);
			}
		}

		builder.append(getName());// anyway
		if (previousElement != null) {// if not the first entity then add a separator
			builder.append(previousElement.isObjectStatic() ? "::" : ".");
		}

	}

	public int hashCodeComputed() {
		return Objects.hash(hierarchyPath,getEnclosingScope());
	}

	/**
	 * The result is 31 times the superclass hash plus the hash of path and enclosing scope, which
	 * keeps it consistent with equals below.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + hashCodeComputed();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;

		if (!super.equals(obj)) return false;

		// Runtime classes must match exactly. The path is compared null-safely, while the
		// enclosing scope is compared with equals and so must be non-null.
		if (getClass() != obj.getClass()) return false;

		RfComputedCovergroup that = (RfComputedCovergroup)obj;

		if (Objects.equals(this.hierarchyPath, that.hierarchyPath) && this.getEnclosingScope().equals(that.getEnclosingScope())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Uses qualified-name option value 5, which includes bit 1, so the enclosing scopes or
		// path appear in the text.
		return getQualifiedName(5);
	}
}
