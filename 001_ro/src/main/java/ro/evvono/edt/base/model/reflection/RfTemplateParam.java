/*
 * Models a template type parameter that stands in for a concrete type once it is bound. Its
 * declared names come from a WrapperType in the constructor or from setAssociatedTypeName. An
 * override binding and a default binding can be set later. getRecursiveTemplateParamType follows
 * these bindings through other parameters to the final bound type, guarding against cycles. Most
 * lookups and associated-type queries resolve through that chain and delegate to the bound type,
 * or return null, false or 0 while the parameter is still unbound.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;

public class RfTemplateParam extends RfType implements IRfTemplateParam {
	
	/**
	 * fullTypeName is the declared full name reported when the chain ends in a parameter; typeName
	 * is the short name used as the prefix for template-instance bindings and as the last fallback
	 * in getAssociatedTypeName.
	 */
	private String fullTypeName;
	private String typeName;

	private boolean typeFromName;

	/**
	 * Both bindings are transient, so Java serialization leaves them out and they must be set
	 * again after deserializing. The override is always consulted before the default.
	 */
	private transient IRfAssociatedType paramValueDefault;
	private transient IRfAssociatedType paramValueOverride;

	private RfStruct parentStruct;

	/**
	 * The parent struct is stored before the null check, so a parameter built without a type
	 * holder still has its parent, while its names stay null and typeFromName stays false.
	 */
	public RfTemplateParam(RfProject project, RfModule module, String name, WrapperType typeHolder, RfStruct parentStruct) {
		super(project, name);

		setParentStruct(parentStruct);

		if (typeHolder == null) return;

		typeFromName = typeHolder.typeFromName;

		// For the four kinds 4 to 7, the short name is a fixed literal and the full name is the
		// holder's def. That full name may be null, since no fallback is applied here.
		if(typeHolder.baseType == 4) {
			typeName = "any_simple_port";
			fullTypeName = typeHolder.def;
		} else if(typeHolder.baseType == 5) {
			typeName = "any_buffer_port";
			fullTypeName = typeHolder.def;
		} else if(typeHolder.baseType == 6) {
			typeName = "any_method_port";
			fullTypeName = typeHolder.def;
		} else if(typeHolder.baseType == 7) {
			typeName = "any_event_port";
			fullTypeName = typeHolder.def;
		} else if(typeHolder.baseType == 12) {
			typeName = typeHolder.elemTypeName;
			fullTypeName = typeHolder.def;
		} else if(typeHolder.baseType == 10) {
			typeName = typeHolder.baseName;
			fullTypeName = (typeHolder.def == null? typeHolder.baseName : typeHolder.def);
		} else if(typeHolder.baseType == 9){
			typeName = typeHolder.baseName;
			fullTypeName = (typeHolder.def == null? getName() : typeHolder.def);
		} else {
			typeName =  typeHolder.baseName;
			fullTypeName = (typeHolder.def == null? getName() : typeHolder.def);
		}
	}

	@Override
	public void deepClean() {
		try {
			parentStruct = null;
			paramValueDefault = null;
			paramValueOverride = null;
			super.deepClean();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public void setAssociatedTypeName(String fullTypeName, String typeName, int typeKind) {
		this.typeName = typeName;
		this.fullTypeName = fullTypeName;
	}

	public boolean hasTypeFromName() {
		return typeFromName;
	}

	public void setParamValueOverride(IRfAssociatedType type) {
		// A null value, the unresolved marker, or a type whose associated type is this parameter
		// all clear the binding. This way a parameter is never bound directly to itself.
		if (type == null || type == TypesWalker.UNRESOLVED_TYPE || type.getAssociatedType() == this)
			paramValueOverride = null;
		else
			paramValueOverride = type;
	}
	
	public void setParamValueDefault(IRfAssociatedType type) {
		if (type == null || type == TypesWalker.UNRESOLVED_TYPE || type.getAssociatedType() == this)
			paramValueDefault = null;
		else
			paramValueDefault = type;
	}

	@Override
	public RfStruct getParentStruct() {
		return parentStruct;
	}

	@Override
	public void setParentStruct(RfStruct parentStruct) {
		this.parentStruct = parentStruct;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.edt.templates.contextType.struct_member";
	}

	public Determinant getDeterminant() {
		return null;
	}

	public void setTransientDeterminant(Determinant durableD) {
		// nothing to do
	}

	/**
	 * This forwards only when the chain reaches some other type. For an unbound parameter
	 * getAssociatedType returns this, and forwarding would call this method again without end.
	 */
	public Determinant getTransientDeterminant() {
		RfType type = getAssociatedType();
		if (type == null || type == this) return null;
		return type.getTransientDeterminant();
	}

	@Override
	public List<RfField> getFieldsWithPrefix(String typeFullName, RfStruct parentStruct, int accessibilityLevel, String prefix, int flags) {
		// Every delegating lookup below follows the same pattern. The chain is resolved first, and
		// null is returned when it yields nothing or this parameter, because calling the same
		// method on this would recurse forever.
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getFieldsWithPrefix(typeFullName, parentStruct, accessibilityLevel, prefix, flags);
	}

	@Override
	public RfField getFieldWithPrefix(String typeFullName, RfStruct structType, int accessibilityLevel, String prefix, int flags) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getFieldWithPrefix(typeFullName, structType, accessibilityLevel, prefix, flags);
	}

	@Override
	public List<RfMethod> getMethodsWithPrefix(String typeFullName, RfStruct structType, int accessibilityLevel, String prefix, int flags) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getMethodsWithPrefix(typeFullName, structType, accessibilityLevel, prefix, flags);
	}

	@Override
	public RfMethod getMethodWithPrefix(String typeFullName, RfStruct structType, int accessibilityLevel, String prefix, int flags) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getMethodWithPrefix(typeFullName, structType, accessibilityLevel, prefix, flags);
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(String typeFullName, RfStruct structType, int accessibilityLevel, String prefix, int flags) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getEventsWithPrefix(typeFullName, structType, accessibilityLevel, prefix, flags);
	}

	@Override
	public RfEvent getEventWithPrefix(String typeFullName, RfStruct structType, int accessibilityLevel, String prefix, int flags) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getEventWithPrefix(typeFullName, structType, accessibilityLevel, prefix, flags);
	}

	@Override
	public List<RfExpect> getExpectsWithPrefix(String typeFullName, RfStruct structType, int accessibilityLevel, String prefix, int flags) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getExpectsWithPrefix(typeFullName, structType, accessibilityLevel, prefix, flags);
	}

	@Override
	public RfExpect getExpectWithPrefix(String typeFullName, RfStruct structType, int accessibilityLevel, String prefix, int flags) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getExpectWithPrefix(typeFullName, structType, accessibilityLevel, prefix, flags);
	}

	@Override
	public List<RfVar> getVariablesWithPrefix(int scopeLevel, int flags, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getVariablesWithPrefix(scopeLevel, flags, prefix);
	}

	@Override
	public RfVar getVariableWithPrefix(int scopeLevel, int flags, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getVariableWithPrefix(scopeLevel, flags, prefix);
	}

	@Override
	public List<RfArg> getArgumentsWithPrefix(int scopeLevel, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getArgumentsWithPrefix(scopeLevel, prefix);
	}

	@Override
	public RfArg getArgumentWithPrefix(int scopeLevel, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getArgumentWithPrefix(scopeLevel, prefix);
	}

	@Override
	public List<RfEnum> getEnumsWithPrefix(int scopeLevel, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getEnumsWithPrefix(scopeLevel, prefix);
	}

	@Override
	public RfEnum getEnumWithPrefix(int scopeLevel, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getEnumWithPrefix(scopeLevel, prefix);
	}

	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int scopeLevel, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getMeImplicitVariable(scopeLevel, prefix);
	}

	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject project, int scopeLevel, String prefix) {
		RfType type = getAssociatedType();

		if (type == null || type == this) return null;

		return type.getCompImplicitVariable(project, scopeLevel, prefix);
	}

	@Override
	public boolean isInGlobal() {
		RfType type = getAssociatedType();

		// An unbound parameter reports false instead of delegating, for the same self-recursion
		// reason as the lookups.
		if (type == null || type == this) return false;
		return type.isInGlobal();
	}

	public String getSignature() {
		// For example, a parameter T that resolves to full name int gives "type parameter T :
		// int", and gives "type parameter T" when no full name can be found.
		if (getAssociatedFullTypeName() != null){
			return new StringBuilder ("type parameter ").append(getName()).append(" : ").append(getAssociatedFullTypeName()).toString();
		}
		return new StringBuilder ("type parameter ").append(getName()).toString();
	}
	
	@Override
	public int getAssociatedTypeKind() {
		return associatedKind( this );
	}

	@Override
	public String getAssociatedTypeName() {
		// When a binding is a template struct instance, the result is this parameter's short name
		// followed by that instance's parameter info. String.valueOf turns a null short name into
		// "null".
		if (paramValueOverride instanceof RfTemplateStructInstance) {
			return new StringBuilder(String.valueOf(typeName)).append(((RfTemplateStructInstance) paramValueOverride).getParametersInfo(false)).toString();
		}
		if (paramValueDefault instanceof RfTemplateStructInstance) {
			return new StringBuilder(String.valueOf(typeName)).append(((RfTemplateStructInstance) paramValueDefault).getParametersInfo(false)).toString();
		}
		// Each resolution starts with a fresh identity-based visited set. Parameters are then
		// compared by reference and not by equals, so two distinct parameters that compare equal
		// are both walked.
		IRfAssociatedType recType = getRecursiveTemplateParamType(Collections.newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));
		if (recType instanceof RfTemplateParam) {
			return ((RfTemplateParam) recType).typeName;
		}
		if (recType != null) {
			return recType.getAssociatedTypeName();
		}
		// This is reached only if the chain yields null, and it falls back from the short name to
		// the element name.
		return typeName == null ? getName() : typeName;
	}
	
	@Override
	public void setAssociatedType(RfModule module, WrapperType typeHolder) {
	}
	
	@Override
	public int getAssociatedTypeList() {
		// A chain that ends in a parameter has no list depth, so 0 is reported. Otherwise the
		// depth comes from the bound type.
		IRfAssociatedType recType = getRecursiveTemplateParamType(Collections.newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));
		if (recType instanceof RfTemplateParam) {
			return 0;
		} else if (recType != null) {
			return recType.getAssociatedTypeList();
		}
		return 0;
	}

	/**
	 * Each parameter is marked visited before its bindings are followed, and each hop tries the
	 * override first, then the default. The walk stops at the first binding that is not a template
	 * parameter and returns it.
	 */
	public IRfAssociatedType getRecursiveTemplateParamType(Set<RfTemplateParam> visited) {
		// A revisit ends a cycle. For example, if A has override B and B has default A, A calls B,
		// B calls A again, and A is returned as the result.
		if (visited.contains(this)) {
			return this;
		}
		visited.add(this);
		if (paramValueOverride != null && paramValueOverride != this) {
			if (paramValueOverride instanceof RfTemplateParam) {
				return ((RfTemplateParam) paramValueOverride).getRecursiveTemplateParamType(visited);
			} else {
				return paramValueOverride;
			}
		} else if (paramValueDefault != null && paramValueDefault != this) {
			if (paramValueDefault instanceof RfTemplateParam) {
				return ((RfTemplateParam) paramValueDefault).getRecursiveTemplateParamType(visited);
			} else {
				return paramValueDefault;
			}
		}
		// With neither binding set, the parameter resolves to itself, which callers treat as
		// unbound.
		return this;
	}

	@Override
	public String getAssociatedTypeListKey() {
		IRfAssociatedType recType = getRecursiveTemplateParamType(Collections.newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));
		if (recType instanceof RfTemplateParam) {
			return null;
		} else if (recType != null) {
			return recType.getAssociatedTypeListKey();
		}
		return null;
	}
	
	@Override
	public String getAssociatedFullTypeName() {
		// When the chain ends in a bound type, that type's associated type name is returned. When
		// it ends in a parameter, that parameter's declared full name is returned, which may be
		// this parameter's own fullTypeName.
		IRfAssociatedType recType = getRecursiveTemplateParamType(Collections.newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));
		if (recType instanceof RfTemplateParam) {
			return ((RfTemplateParam) recType).fullTypeName;
		} else if (recType != null) {
			return recType.getAssociatedTypeName();
		}
		return fullTypeName;
	}

	@Override
	public RfType getAssociatedType() {
		// The final parameter is returned itself, while a bound type is unwrapped through its own
		// getAssociatedType. The delegating lookups compare this result against this.
		IRfAssociatedType recType = getRecursiveTemplateParamType(Collections.newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));
		if (recType instanceof RfTemplateParam) {
			return (RfTemplateParam) recType;
		} else if (recType != null) {
			return (RfType) recType.getAssociatedType();
		}
		return this;
	}

	@Override
	public RfType getAssociatedBaseType() {
		IRfAssociatedType recType = getRecursiveTemplateParamType(Collections.newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));
		if (recType instanceof RfTemplateParam) {
			return (RfTemplateParam) recType;
		} else if (recType != null) {
			return (RfType) recType.getAssociatedBaseType();
		}
		return this;
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		IRfAssociatedType recType = getRecursiveTemplateParamType(Collections.newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));
		if (recType instanceof RfTemplateParam) {
			return null;
		} else if (recType != null) {
			return recType.getAssociatedTypeDeterminant();
		}
		return null;
	}
	
	/**
	 * Only names with exactly five characters after an apostrophe of the form 'type> or 'Type> use
	 * their own stem. For example, "<T'type>" has the apostrophe at index 2 and length 8, so 8 - 2
	 * = 6, and substring(1, 2) gives "__etools_T".
	 */
	public String javaName() {
		String name = getName();
		final int index = name.indexOf('\'');
		// Requiring index > 0 means an apostrophe in the first position never matches, so such
		// names get the generic result.
		if (index > 0 && (name.length() - index) == 6) {
			if ((name.charAt(index + 1) == 't' || name.charAt(index + 1) == 'T') && name.charAt(index + 2) == 'y' && name.charAt(index + 3) == 'p' && name.charAt(index + 4) == 'e'
					&& name.charAt(index + 5) == '>') {
				return DVTStringUtil.concat(new Object[]{"__etools_", name.substring(1, index)});
			}
		}
		// Every name that does not match the pattern maps to the same Java name.
		return DVTStringUtil.concat(new Object[]{"__etools_","type"});
	}

	public IRfAssociatedType getParamValueDefault() {
		return paramValueDefault;
	}

}
