/*
 * Models a named type alias that stands for another element. Its signature shows the enclosing
 * scope, the name and the associated type name, and scope lookups are forwarded to the target
 * element. setAssociatedElement follows alias chains, so a target stored through it is never an
 * alias; RfPredefinedTypeAlias writes the field directly and bypasses this.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Similar to a typedef in SV.
 * 
 */
public class RfTypeAlias extends RfAssociatedType implements IRfScope {

	/**
	 * Marker alias for circular typedefs.
	 */
	public static final RfTypeAlias CIRCULAR_TYPEDEF = new RfTypeAlias("[CIRCULAR TYPEDEF]", new DataType("[CIRCULAR TYPEDEF]")); //$NON-NLS-1$ //$NON-NLS-2$

	public RfTypeAlias(String name, DataType def) {
		super(name, def);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfTypeAlias clone = (RfTypeAlias) super.clone();
		return clone;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	@Override
	public String getSignature() {
		RfNamedElement encl = getParentScope();
		// An alias "speed" in scope "car" with associated type name T gives "type car::speed : T";
		// without a parent scope the prefix is empty.
		String base = encl == null ? "" : encl.getName() + "::"; //$NON-NLS-1$ //$NON-NLS-2$
		return "type " + base + getName() + " : " + getAssociatedTypeName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void lookupInScope(Set<RfNamedElement> coll, Determinant det, Set<IRfNamedElement> visited, String name, boolean isExact, boolean allowConflict,
			Set<Class<? extends IRfNamedElement>> tofind, IRfElementFilter fil) {

		RfNamedElement alias = getAssociatedElement();
		// Lookup stops on a missing target, a self-reference or a target already in visited, which
		// keeps circular aliases from recursing forever. Otherwise the search continues in the
		// target's scope with the same arguments.
		if (alias == null || alias == this || visited.contains(alias)) {
			return; // !ignore typedefs to same type
		}
		alias.lookupInScope(coll, det, visited, name, isExact, allowConflict, tofind, fil);
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown"; //$NON-NLS-1$
	}

	@Override
	public String getDuplicateMessage() {
		return "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public RfNamedElement getScopeOwner() {
		return this;
	}

	// Follow chained aliases and set the first element that is not an alias
	@Override
	public void setAssociatedElement(RfNamedElement v) {
		// C aliases B and B aliases int, so passing C stores int. An alias with a null target ends
		// the loop, and null is stored.
		RfNamedElement target = v;
		while (target instanceof RfTypeAlias)
			target = ((RfTypeAlias) target).getAssociatedElement();
		super.setAssociatedElement(target);
	}
}
