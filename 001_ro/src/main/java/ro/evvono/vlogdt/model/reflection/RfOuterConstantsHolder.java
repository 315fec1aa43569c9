/*
 * Base for constant-owning scopes whose nested members may also declare parameters or enums. It
 * answers whether the port list holds parameters or type parameters, builds a cached list of
 * nested scopes that have constants, and writes the "#(...)" part of a qualified name from
 * elaborated parameter values. The cache is transient, so it is built again on first use after
 * deserialization; it is filled once under the instance monitor and read without locking
 * afterwards.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * @see IRfConstantsHolder
 * 
 */
public abstract non-sealed class RfOuterConstantsHolder extends RfParamElement implements IRfConstantsHolder {

	private static final long serialVersionUID = 1L;

	/**
	 * Inner scopes that can have parameters declared
	 */
	private transient ListContainer<IRfInnerConstantsHolder> innerScopesWithConstants;
	
	protected RfOuterConstantsHolder(String name, boolean caseSensitive) {
		super(name, caseSensitive);
	}

	public int getPortListParametersCount() {
	    return getPortListParameters().size();
	}

	public final boolean hasPortListParameters() {
	    return getPortListParametersCount() > 0;
	}

	// Checks each type parameter name against local members only, without inherited ones; it
	// returns true at the first one that is a type parameter declared in the port list, and false
	// for a null or empty name set.
	public final boolean hasPortListTypeParameters() {
	    Set<String> ids = getTypeParamNames();
	    if(ids != null && !ids.isEmpty()) {
	        for (String id : ids) {
	            RfField member = getLocalMember(RfField.class, id, true);
	            if(member != null && member.isTypeParameter() && member.isInParameterPortList()) {
	                return true;
	            }
	        }
	    }
		return false;
	}
	
	// -----------------------------------------
	// elaboration and scope scanning
	// -----------------------------------------

	@NotNull
	public final List<IRfInnerConstantsHolder> getInnerScopesWithConstants() {
		// Fast path once the cache is filled; no locking is needed to read it.
		if (this.innerScopesWithConstants != null) {
			return OptimizedUtils.listContainerToUnmodifiableList(this.innerScopesWithConstants);
		}

		synchronized (this) {
			// Checked again under the monitor, so only one thread builds the list.
			if (this.innerScopesWithConstants != null) {
				// the list was set while waiting on the synchronized block
				return OptimizedUtils.listContainerToUnmodifiableList(this.innerScopesWithConstants);
			}

			final DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(false);
			// A null member map caches an empty container, so later calls take the fast path
			// instead of rebuilding.
			if (members == null) {
				this.innerScopesWithConstants = ArrayListContainer.empty();
				return OptimizedUtils.listContainerToUnmodifiableList(this.innerScopesWithConstants);
			}
			
			final List<IRfInnerConstantsHolder> container = new ArrayList<>();
			for (RfNamedElement member : members) {
				// Only members that are themselves inner holders are walked; the visitor then
				// keeps each reached holder with at least one enum or parameter name, and it
				// returns true for every element.
				if (!(member instanceof IRfInnerConstantsHolder)) {
					continue;
				}
				member.accept(getRfProject(), (element) -> {
					if (element instanceof IRfInnerConstantsHolder) {
						IRfInnerConstantsHolder constantsScope = (IRfInnerConstantsHolder) element;
						if (!element.getEnumNames().isEmpty() || !element.getParamNames().isEmpty()) {
							container.add(constantsScope);
						}
					}
					return true;
				});
			}
			
			// An empty result is cached as the shared empty container, otherwise as a wrapped
			// copy; this first call returns the freshly built list directly.
			this.innerScopesWithConstants = container.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(container, true);
			return container;
		}
	}
	
	// -----------------------------------------
	// qualified names and scope-related helpers
	// -----------------------------------------

	/** 
	 * Helper function for use in subclasses. Appends data from the value map
	 * for the port list parameters.
	 */
	protected void getCompleteNamesForPortListParams(StringBuilder sb, ELParamValues context, RfTypesResolver refl, IRfScopeElement originScope, int options) {

		// With no values or no port list parameters nothing is appended, not even "#(".
		if(context == null || context.isEmpty()) {
			return;
		}

        final List<RfField> portListParameters = getPortListParameters();
        if(portListParameters.isEmpty()) {
			return;
		}

		// Bits 256 and 128 only feed the two display flags passed to toDisplayString below.
		final boolean expressionsWithDollars = QualifiedNameOptions.contains(256, options);
		final boolean useDefaultRadix = QualifiedNameOptions.contains(128, options);

		final int portListParametersCount = portListParameters.size();
		// Counts parameters still to write; after the decrement it is 0 only on the last one,
		// which picks ')' over ", ". With three parameters the separators are ", ", ", ", ")".
		int consumed = portListParametersCount;
		sb.append("#("); //$NON-NLS-1$
		for (RfField rfField : portListParameters) {
			consumed--;
			IELParamValue value = context.get(rfField.getName());

			if(value == null) {
				// A parameter with no value still gets its separator, so a missing middle value
				// leaves an empty slot between two commas and positions stay aligned.
				sb.append(consumed != 0 ? ", " : ')'); //$NON-NLS-1$
				continue;
			}

			// Type-valued parameters are printed as the qualified name of the element they resolve
			// to, not as a value string.
			if(value instanceof ELParamValues.ParamValueType) {
				IRfNamedElement computed = value.getNamedElement();
				if(computed instanceof RfComputedStruct && ((RfComputedStruct) computed).isDefinedInParameterPortList()) {
					RfComputedStruct computedStruct = (RfComputedStruct) computed;

					// A struct computed from the port list prints its original declaration, with
					// option bit 1 cleared.
					int opts = QualifiedNameOptions.remove(1, options);
					computedStruct.getOriginal().getQualifiedName(sb, refl, originScope, opts, null);

				} else if(computed instanceof RfNamedElement) {
					RfNamedElement computedExpr = (RfNamedElement) computed;
					computedExpr.getQualifiedName(sb, refl, originScope, options, null);
				} else {
					// Any other element uses the public form, with the hierarchy path taken from
					// the resolver.
					sb.append(computed.getQualifiedName(originScope, refl.getHierarchyPath(), options));
				}
			} else {
				sb.append(value.toDisplayString(null, -1, expressionsWithDollars, useDefaultRadix));
			}

			sb.append(consumed != 0 ? ", " : ')'); //$NON-NLS-1$
		}
	}
}
