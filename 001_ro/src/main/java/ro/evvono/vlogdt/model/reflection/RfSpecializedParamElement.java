/*
 * Represents one specialization of a parameterized element, holding the actual parameter values
 * bound for it by parameter name. The constructor copies each member of the generic element into a
 * new instance owned by this element. Member lookups try the specialized members first and fall
 * back to the generic element. Declarations, image, hash code, equality and custom class all
 * delegate to the generic element. Parameter values are resolved locally first; a value that is
 * itself a type parameter is followed through its enclosing specialized scope, with a visited set
 * that stops cycles. Non-type values are collected for elaboration.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardField;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;

public class RfSpecializedParamElement extends RfParamElement implements IRfSpecializedParamElement {
	private static final long serialVersionUID = 1L;

	private RfParamElement genericParamElement;
	/**
	 * An IdentityHashMap compares keys by reference, so a lookup by name finds an entry only when
	 * it passes the same String instance that was stored.
	 */
	private Map<String, IParameterValue> parameterValues;
	/**
	 * Both dependency flags can only be turned on: their setters OR the new value in, so false
	 * never clears them.
	 */
	private boolean isTypeParameterDependent;
	private boolean isNonTypeParameterDependent;

	public RfSpecializedParamElement(RfParamElement genericParamElement) {
		super(genericParamElement.getName(), genericParamElement.isEscaped());
		// The specialization sits in the same scope as its generic element.
		setEnclosingScope(genericParamElement.getEnclosingScope());

		this.genericParamElement = genericParamElement;

		// DVT-DOC NOTE: copy the members of the generic element into the specialized one
		Collection<RfNamedElement> members = genericParamElement.getMembers();
		if (members != null) {
			// The imports/exports are shared by reference with the generic element, and only when
			// it has members.
			fImportsExports = genericParamElement.fImportsExports;

			RfProject rfProject = getRfProject();

			// The first matching branch picks the copy constructor, so branch order decides how a
			// member is copied; a member matching no branch is not copied.
			for (RfNamedElement member : members) {
				if (member instanceof RfDuplicate) {
					addMember(new RfDuplicate((RfDuplicate) member));
				} else if (member instanceof RfModport) {
					addMember(new RfModport((RfModport) member));
				} else if (member instanceof RfModportPort) {
					addMember(new RfModportPort((RfModportPort) member));
				} else if (member instanceof RfPort) {
					addMember(new RfPort((RfPort) member));
				} else if (member instanceof RfInstance) {
					addMember(RfInstance.create((RfInstance) member));
				} else if (member instanceof RfNonStandardField) {
					addMember(new RfNonStandardField((RfNonStandardField) member));
				} else if (member instanceof RfField) {
					addMember(new RfField((RfField) member));
				} else if (member instanceof RfModportFunction) {
					addMember(new RfModportFunction((RfModportFunction) member));
				} else if (member instanceof RfNonStandardFunction) {
					addMember(new RfNonStandardFunction((RfNonStandardFunction) member));
				} else if (member instanceof RfFunction) {
					addMember(new RfFunction((RfFunction) member));
				} else if (member instanceof RfNetTypeAlias) {
					addMember(new RfNetTypeAlias((RfNetTypeAlias) member));
				} else if (member instanceof RfForwardTypedef) {
					addMember(new RfForwardTypedef((RfForwardTypedef) member));
				} else if (member instanceof RfTypeAlias) {
					addMember(new RfTypeAlias((RfTypeAlias) member));
				} else if (member instanceof RfClass) {
					// One visited set serves both the inner class copy and its parent resolution,
					// which runs after the copy is added to this scope.
					HashSet<IRfNamedElement> visited = new HashSet<>();
					RfClass newInnerClass = new RfClass((RfClass) member, visited);
					addMember(newInnerClass);

					newInnerClass.resolveClassParent(rfProject, visited, true, null, null);
				} else if (member instanceof RfStruct) {
					// Struct copies take this element as their new owner, unlike the other copies.
					addMember(new RfStruct((RfStruct) member, this));
				} else if (member instanceof RfGenerateBlock) {
					addMember(new RfGenerateBlock((RfGenerateBlock) member));
				}
			}
		}
	}

	@Override
	public void addParameter(RfField parameter, IParameterValue parameterValue) {
		if (parameterValues == null) {
			parameterValues = new IdentityHashMap<>(4);
		}

		parameterValues.put(parameter.getName(), parameterValue);

		if (parameterValue.isTypeParameterValue()) {
			IRfNamedElement valueElement = parameterValue.getNamedElement();
			// Only named non-field, non-predefined values, such as a class, enum or struct, are
			// recorded as references, and they are recorded on the generic design.
			if ((valueElement != null) //
					&& ! (valueElement instanceof IRfFieldElement) //
					&& ! valueElement.isPredefined()) {
				// DVT-DOC NOTE: add a reference to this class (or enum, or struct) in the main parametrized design (and not in the generated one)
				RfParamElement genericDesign = getGenericParamElement();
				String valueName = valueElement.getName();
				genericDesign.addReference(valueName);
				genericDesign.addReferenceToIdentifierName(valueName);
			}
		}
	}

	@Override
	public Map<String, IParameterValue> getParameterValues() {
		if (parameterValues == null) {
			// Without any added parameter an empty immutable map is returned, never null.
			return Collections.emptyMap();
		}
		return parameterValues;
	}

	@Override
	public RfParamElement getGenericParamElement() {
		return genericParamElement;
	}

	@Override
	public IParameterValue getParameterValue(HashSet<IRfNamedElement> visited, RfField parameter, boolean diagramUse, RfNamedElement sourceElement) {
		// A null parameter yields null before either map is consulted.
		if (parameter == null) {
			return null;
		}

		if (parameterValues != null) {
			IParameterValue parameterValue = parameterValues.get(parameter.getName());
			if (parameterValue != null) {
				IRfNamedElement parameterValueElement = parameterValue.getNamedElement();
				// Diagram use skips chain following. Otherwise, for fld2 bound to fld1 and fld1
				// bound to NestedOr1, the lookup of fld2 finds fld1, a type parameter, and asks
				// fld1's specialized scope for fld1's value.
				if ((! diagramUse) && (parameterValueElement instanceof RfField) && ((RfField) parameterValueElement).isTypeParameter()) {
					if (visited == null) {
						visited = new HashSet<>();
					}
					// DVT-DOC CAUTION: the parameter could also be 'circular assigned as type' but not always. Ex. :
					// fld1::#(RF2::NestedOr1)
					// fld2::#(RF2::fld1)
					if (visited.contains(parameterValueElement)) {
						// Reaching an already followed type parameter ends the chain with the
						// circular-assignment marker instead of recursing forever.
						return TypeParameterValue.of(RfClass.CIRCULAR_ASSIGN_OR_INSTANCE, null, false);
					}
					// A copy is extended, so the caller's set is left unchanged for any other
					// lookup it makes.
					HashSet<IRfNamedElement> localVisited = new HashSet<>(visited);
					localVisited.add(parameterValueElement);

					IRfScopeElement enclosingScope = parameterValueElement.getEnclosingScope();
					if (enclosingScope instanceof IRfSpecializedParamElement) {
						return ((IRfSpecializedParamElement) enclosingScope).getParameterValue(localVisited, (RfField) parameterValueElement, diagramUse, sourceElement);
					}
				}
				// If the bound type parameter's scope is not a specialization, the local value
				// itself is returned.
				return parameterValue;
			}
		}
		// Parameters with no local value resolve through the generic element with the same visited
		// set.
		return genericParamElement.getParameterValue(visited, parameter, diagramUse, sourceElement);
	}

	@Override
	public RfDefElement getDeclaration() {
		return genericParamElement.getDeclaration();
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		return genericParamElement.getDeclarations();
	}

	@Override
	public boolean hasNoDefs(boolean rawDefs) {
		return genericParamElement.hasNoDefs(rawDefs);
	}

	@Override
	public Image getImage() {
		return genericParamElement.getImage();
	}

	@Override
	public boolean hasLocalMembers() {
		if (super.hasLocalMembers() || (((IRfSpecializedParamElement) this).getGenericParamElement().hasLocalMembers())) {
			return true;
		}
		return false;
	}

	@Override
	public <T extends IRfNamedElement> T getLocalMember(Class<T> clazz, String name, boolean rawMembers) {
		// A member copied into this specialization wins over the generic element's member of the
		// same name.
		IRfNamedElement candidate = super.getLocalMember(clazz, name, rawMembers);
		if (candidate == null) {
			// DVT-DOC NOTE: each local member of the param element can be also found as parameterized
			candidate = genericParamElement.getLocalMember(clazz, name, rawMembers);
		}

		@SuppressWarnings("unchecked")
		T castedReturned = (T) candidate;
		return castedReturned;
	}

	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name, IRfNamedElement exclude) {
		RfNamedElement candidate = super.getLocalMember(classes, name, exclude);
		if (candidate == null) {
			// DVT-DOC NOTE: each local member of the param element can be also found as parameterized
			candidate = genericParamElement.getLocalMember(classes, name, exclude);
		}
		return candidate;
	}

	@Override
	public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> clazz) {
		// DVT-DOC NOTE: each local member of the param element can be also found as parameterized

		List<T> genericMembers = genericParamElement.getLocalMembers(clazz);
		// If the generic element has no members of the class, null is returned even when this
		// element has some.
		if ((genericMembers == null) || genericMembers.isEmpty()) {
			return null;
		}

		List<T> specializedMembers = super.getLocalMembers(clazz);
		if ((specializedMembers == null) || specializedMembers.isEmpty()) {
			return genericMembers;
		}

		// DVT-DOC NOTE: a generic member that also exists in the specialized element is replaced by its specialized counterpart
		for (int i = 0; i < genericMembers.size(); i++) {
			T genericMember = genericMembers.get(i);
			int indexInSpecialized = specializedMembers.indexOf(genericMember);
			if (indexInSpecialized >= 0) {
				genericMembers.set(i, specializedMembers.get(indexInSpecialized));
			}
		}

		return genericMembers;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(Set<IRfNamedElement> visited, Set<Class<? extends IRfNamedElement>> classes, String name,
			List<String> enumNameProposals, boolean isFirst, boolean isLast, boolean isOnlyType, IRfNamedElement exclude) {
		IRfNamedElement candidate = super.getVisibleMemberInScope(visited, classes, name, enumNameProposals, isFirst, isLast, isOnlyType, exclude);
		if (candidate == null) {
			// DVT-DOC NOTE: each member of the param element can be also found as parameterized
			candidate = genericParamElement.getVisibleMemberInScope(visited, classes, name, enumNameProposals, isFirst, isLast, isOnlyType, exclude);
		}
		return candidate;
	}

	@Override
	public String getSignature() {
		RfKind kind = RfKind.of(genericParamElement);
		// The suffix is added only when the generic element is an RfInstanceHolder; otherwise it
		// is empty.
		String usingDefaultNettype = (genericParamElement instanceof RfInstanceHolder) ? ((RfInstanceHolder) genericParamElement).printUsingDefaultNettype() : "";
		return kind.getName() + " " + getTypeName() + usingDefaultNettype;
	}

	@Override
	public String getSignature(RfTypesResolver context) {
		// The resolver context is ignored; the result matches the plain signature.
		return getSignature();
	}

	@Override
	public String getTooltipSignature() {
		RfKind kind = RfKind.of(genericParamElement);
		String usingDefaultNettype = (genericParamElement instanceof RfInstanceHolder) ? ((RfInstanceHolder) genericParamElement).printUsingDefaultNettype() : "";
		// Same as the signature, with the printed scope inserted before the type name.
		return kind.getName() + " " + printScope() + getTypeName() + usingDefaultNettype;
	}

	@Override
	public boolean isTypeParameterDependent() {
		return isTypeParameterDependent;
	}

	@Override
	public void setTypeParameterDependent(boolean value) {
		isTypeParameterDependent |= value;
	}

	@Override
	public boolean isNonTypeParameterDependent() {
		return isNonTypeParameterDependent;
	}

	@Override
	public void setNonTypeParameterDependent(boolean value) {
		isNonTypeParameterDependent |= value;
	}

	@Override
	public int hashCode() {
		// Hash code and equality follow the generic element, so in hash-based collections a
		// specialization and its generic element act as the same key.
		return genericParamElement.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return genericParamElement.equals(obj);
	}

	@Override
	public Class<? extends RfNamedElement> getCustomClass() {
		return genericParamElement.getClass();
	}

	public IELParamValue getNonTypeParameterValue(String name) {
		if (parameterValues == null) {
			return null;
		}

		// Unknown names, or a missing value map, give null rather than an exception.
		RfField field = getLocalParameter(name, 128);
		if (field == null) {
			return null;
		}

		// Values are stored under the field's name, so the lookup uses the name the field returns.
		IParameterValue value = parameterValues.get(field.getName());
		if (value == null) {
			return null;
		}

		return value.getActualValue();
	}

	public ELParamValues xGetNonTypeParameterValues() {
		if (parameterValues == null) {
			return null;
		}

		// Returns null when no values were added or no parameters match. A map that ends up with
		// no entries is still returned when fields exist.
		List<RfField> fields = getLocalParameters(384);
		if (fields.isEmpty()) {
			return null;
		}

		ELParamValues xParameterValues = ELParamValues.createEmpty(true);
		for (RfField field : fields) {
			IParameterValue parameterValue = parameterValues.get(field.getName());
			if (parameterValue == null) {
				continue;
			}
			// Parameters without a stored value, or whose value has no actual value, are left out
			// of the result.
			if (parameterValue.getActualValue() == null) {
				continue;
			}
			xParameterValues.put2(field.getName(), parameterValue.getActualValue());
		}

		return xParameterValues;
	}

}
