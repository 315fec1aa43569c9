/*
 * A line breakpoint that watches a field: built from an existing LineBreakpoint and a reflected
 * field element, it copies that breakpoint's settings and adds the field name, a declaration hash
 * and whether access, modification or both trigger it.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.model.reflection.IRfFieldElement;

public class Watchpoint extends LineBreakpoint {

	String elementHash;
	/** Name of the watched field; the target keeps its watchpoints by this name. */
	String variableName;
	boolean onAccess;
	boolean onModification;

	public Watchpoint(LineBreakpoint bp, IRfFieldElement element) throws CoreException {
		super(bp);
		this.onAccess = true;
		this.onModification = true;
		// The declaration hash is kept as its decimal string.
		this.elementHash = Integer.toString(BreakpointsUtils.computeDeclarationHash(element));
		this.variableName = element.getName();
	}

	public String getVariableName() {
		return this.variableName;
	}

	public String getElementHash() {
		return this.elementHash;
	}

	public boolean isOnAccess() {
		return this.onAccess;
	}

	public void setOnAccess(boolean onAccess) {
		this.onAccess = onAccess;
	}

	public boolean isOnModification() {
		return this.onModification;
	}

	public void setOnModification(boolean onModification) {
		this.onModification = onModification;
	}
	
	@Override
	public void applyAttributes(Map<String, String> attrs) {
		super.applyAttributes(attrs);
		if (attrs == null) {
			return;
		}

		boolean onAccess = false;
		onAccess |= attrs.containsKey(BreakpointPropertiesAttributesArgs.ACCESS.getName());
		onAccess |= attrs.containsKey(BreakpointPropertiesAttributesArgs.ACCESS_SHORTHAND.getName());

		boolean onModification = false;
		onModification |= attrs.containsKey(BreakpointPropertiesAttributesArgs.MODIFICATION.getName());
		onModification |= attrs.containsKey(BreakpointPropertiesAttributesArgs.MODIFICATION_SHORTHAND.getName());
		
		// Without either key both flags keep their values, true by default; with any key, present
		// ones become true and absent ones false, so "-a" alone gives access only.
		if (onAccess || onModification) {
			this.onAccess = onAccess;
			this.onModification = onModification;
		}
	}
}
