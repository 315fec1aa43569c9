package ro.evvono.edt.base.model.reflection;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;

/**
 * A type parameter of a template struct whose value resolves through an override, then a default,
 * then its own declared type name.
 */
public class RfTemplateParam extends RfType implements IRfTemplateParam
{

   private String fullTypeName;
   private String typeName;
   private boolean typeFromName;
   private transient IRfAssociatedType paramValueDefault;
   /**
    * Both transient values are never set to this parameter itself, so resolution cannot loop on a
    * single step.
    */
   private transient IRfAssociatedType paramValueOverride; // paramValueOverride has priority versus paramValueDefault, but it is not stored in model

   private RfStruct parentStruct;

   @Override
   public void deepClean()
   {
      try {
         parentStruct = null;
         paramValueDefault = null;
         paramValueOverride = null;

         super.deepClean();
      } catch (Throwable t) {
         DVTLogger.INSTANCE.logError(t);
      }
   }

   public RfTemplateParam(RfProject project, RfModule module, String name,
      WrapperType inType, RfStruct parent)
   {
      super(project, name);

      setParentStruct(parent);

      // With no wrapper type, typeName and fullTypeName stay null and getAssociatedTypeName falls
      // back to the parameter name.
      if (inType == null) {
         return;
      }

      typeFromName = inType.typeFromName;
      // Kinds 4 to 7 map to fixed port type names; the full name comes only from the wrapper
      // definition and may be null.
      if (inType.baseType == 4) {
         typeName = "any_simple_port";
         fullTypeName = inType.def;
      } else if (inType.baseType == 5) {
         typeName = "any_buffer_port";
         fullTypeName = inType.def;
      } else if (inType.baseType == 6) {
         typeName = "any_method_port";
         fullTypeName = inType.def;
      } else if (inType.baseType == 7) {
         typeName = "any_event_port";
         fullTypeName = inType.def;
      } else if (inType.baseType == 12) {
         typeName = inType.elemTypeName;
         fullTypeName = inType.def;
      } else if (inType.baseType == 10) {
         typeName = inType.baseName;
         fullTypeName = (inType.def == null) ? inType.baseName : inType.def;
      } else if (inType.baseType == 9) {
         typeName = inType.baseName;
         fullTypeName = (inType.def == null) ? getName() : inType.def;
      } else {
         typeName = inType.baseName;
         fullTypeName = (inType.def == null) ? getName() : inType.def;
      }
   }

   @Override
   public void setAssociatedTypeName(String tmpAssociatedFile,
      String inAssociatedTypeName, int inAssociatedTypeKind)
   {
      typeName = inAssociatedTypeName;
      fullTypeName = inAssociatedTypeName;
   }

   @Override
   public boolean hasTypeFromName()
   {
      return typeFromName;
   }

	@Override
	public void setParamValueOverride(IRfAssociatedType inParamValueOverride)
	{
		// UNRESOLVED_TYPE is treated like null so an unresolved value never shadows the default.
		if (inParamValueOverride == null || inParamValueOverride == TypesWalker.UNRESOLVED_TYPE) {
			paramValueOverride = null;
		} else if (inParamValueOverride.getAssociatedType() != this) { // prevent recursion
			paramValueOverride = inParamValueOverride;
		} else {
			paramValueOverride = null;
		}
	}

	/**
	 * Same rules as the override; the default is used only while no override is set.
	 */
	public void setParamValueDefault(IRfAssociatedType inParamValueDefault)
	{
		if (inParamValueDefault == null || inParamValueDefault == TypesWalker.UNRESOLVED_TYPE) {
			paramValueDefault = null;
		} else if (inParamValueDefault.getAssociatedType() != this) { // prevent recursion
			paramValueDefault = inParamValueDefault;
		} else {
			paramValueDefault = null;
		}
	}

	@Override
	public RfStruct getParentStruct()
	{
		return parentStruct;
	}

	@Override
	public void setParentStruct(RfStruct inParent)
	{
		parentStruct = inParent;
	}

   @Override
   public String getContextType()
   {
      return "ro.evvono.edt.templates.contextType.struct_member";
   }

   @Override
   public Determinant getDeterminant() {
   	return null;
   }

   @Override
   public void setTransientDeterminant(Determinant determinant) {}

   /**
    * Every lookup below delegates to the resolved type, and returns null when nothing resolves or
    * resolution ends at this parameter, to avoid calling back into itself.
    */
   @Override
   public Determinant getTransientDeterminant() {
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getTransientDeterminant();
   }

	@Override
	public List<RfField> getFieldsWithPrefix(String file, RfStruct context, int nodeOffs,
			String prefix, int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getFieldsWithPrefix(file, context, nodeOffs, prefix, filter);
	}

	@Override
	public RfField getFieldWithPrefix(String file, RfStruct context, int nodeOffs, String prefix,
			int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getFieldWithPrefix(file, context, nodeOffs, prefix, filter);
	}
	
	@Override
	public List<RfMethod> getMethodsWithPrefix(String file, RfStruct context, int nodeOffs,
			String prefix, int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getMethodsWithPrefix(file, context, nodeOffs, prefix, filter);
	}
	
	@Override
	public RfMethod getMethodWithPrefix(String file, RfStruct context, int nodeOffs, String prefix,
			int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}
   	
   	return assocType.getMethodWithPrefix(file, context, nodeOffs, prefix, filter);
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(String file, RfStruct context, int nodeOffs,
			String prefix, int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getEventsWithPrefix(file, context, nodeOffs, prefix, filter);
	}
	
	@Override
	public RfEvent getEventWithPrefix(String file, RfStruct context, int nodeOffs, String prefix,
			int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getEventWithPrefix(file, context, nodeOffs, prefix, filter);
	}
	
	@Override
	public List<RfExpect> getExpectsWithPrefix(String file, RfStruct context, int nodeOffs,
			String prefix, int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getExpectsWithPrefix(file, context, nodeOffs, prefix, filter);
	}
	
	@Override
	public RfExpect getExpectWithPrefix(String file, RfStruct context, int nodeOffs, String prefix,
			int filter)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}
   	
   	return assocType.getExpectWithPrefix(file, context, nodeOffs, prefix, filter);
	}
	
	@Override
	public List<RfVar> getVariablesWithPrefix(int nodeOffs, int filter, String prefix)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getVariablesWithPrefix(nodeOffs, filter, prefix);
	}
	
	@Override
	public RfVar getVariableWithPrefix(int nodeOffs, int filter, String prefix)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}
   	
   	return assocType.getVariableWithPrefix(nodeOffs, filter, prefix);
	}

	@Override
	public List<RfArg> getArgumentsWithPrefix(int nodeOffs, String prefix)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getArgumentsWithPrefix(nodeOffs, prefix);
	}
	
	@Override
	public RfArg getArgumentWithPrefix(int nodeOffs, String prefix)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}
   	
   	return assocType.getArgumentWithPrefix(nodeOffs, prefix);
	}

   @Override
   public List<RfEnum> getEnumsWithPrefix(int filter, String prefix)
   {
      RfType assocType = getAssociatedType();
      if (assocType == null || assocType == this) {
         return null;
      }

      return assocType.getEnumsWithPrefix(filter, prefix);
   }

   @Override
   public RfEnum getEnumWithPrefix(int filter, String prefix)
   {
      RfType assocType = getAssociatedType();
      if (assocType == null || assocType == this) {
         return null;
      }

      return assocType.getEnumWithPrefix(filter, prefix);
   }

	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int nodeOffs, String type)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getMeImplicitVariable(nodeOffs, type);
	}

	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject project, int nodeOffs, String type)
	{
   	RfType assocType = getAssociatedType();
   	if (assocType == null || assocType == this) {
   		return null;
   	}

   	return assocType.getCompImplicitVariable(project, nodeOffs, type);
	}

	/**
	 * An unresolved parameter is reported as not global.
	 */
	@Override
	public boolean isInGlobal()
	{
		RfType assocType = getAssociatedType();
		if (assocType == null || assocType == this) {
			return false;
		}

		return assocType.isInGlobal();
	}

	/**
	 * For example, a parameter "T" resolving to "int" gives "type parameter T : int".
	 */
	@Override
	public String getSignature() {
		if (getAssociatedFullTypeName() != null) {
			return "type parameter " + getName() + " : " + getAssociatedFullTypeName();
		}
		
		return "type parameter " + getName();
	}

	@Override
	public int getAssociatedTypeKind() {
		return associatedKind(this);
	}

	/**
	 * Template struct instances are named from typeName plus their parameter list, checked before
	 * general resolution and with the override first.
	 */
	@Override
	public String getAssociatedTypeName() {
		if (paramValueOverride instanceof RfTemplateStructInstance) {
			return typeName + ((RfTemplateStructInstance)paramValueOverride).getParametersInfo(false);
		}

		if (paramValueDefault instanceof RfTemplateStructInstance) {
			return typeName + ((RfTemplateStructInstance)paramValueDefault).getParametersInfo(false);
		}

		// The identity set guards against cycles between parameters, such as A defaulting to B and
		// B to A.
		IRfAssociatedType tmpValue = getRecursiveTemplateParamType(Collections.<RfTemplateParam> newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));

		if (tmpValue instanceof RfTemplateParam) {
			return ((RfTemplateParam)tmpValue).typeName;
		}

		if (tmpValue != null) {
			return tmpValue.getAssociatedTypeName();
		}

   	// Reached only when resolution yields null; otherwise the branches above return.
   	return (typeName == null) ? getName() : typeName;
	}

	@Override
	public void setAssociatedType(RfModule tmpAssociatedFile, WrapperType inType) {}

	@Override
	public int getAssociatedTypeList() {
		IRfAssociatedType tmpValue = getRecursiveTemplateParamType(Collections.<RfTemplateParam> newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));

		if (tmpValue instanceof RfTemplateParam) {
			return 0;
		}

		if (tmpValue != null) {
			return tmpValue.getAssociatedTypeList();
		} else {
			return 0;
		}
	}

	/**
	 * Follows override, then default, through chains of parameters. Returns this on a repeat
	 * visit, or when neither value is set. Otherwise returns the first value that is not a
	 * parameter. The set is changed, so each top-level query passes a new one.
	 */
	public IRfAssociatedType getRecursiveTemplateParamType(Set<RfTemplateParam> usedParams) {
		if (usedParams.contains(this)) {
			// Returning a parameter here makes callers treat the result as unresolved.
			return this; // recursion
		}
		
		usedParams.add(this);

		if (paramValueOverride != null && paramValueOverride != this) {
			if (paramValueOverride instanceof RfTemplateParam) {
				return ((RfTemplateParam)paramValueOverride).getRecursiveTemplateParamType(usedParams);
			}

			return paramValueOverride;
		}

		if (paramValueDefault != null && paramValueDefault != this) {
			if (paramValueDefault instanceof RfTemplateParam) {
				return ((RfTemplateParam)paramValueDefault).getRecursiveTemplateParamType(usedParams);
			}

			return paramValueDefault;
		}

		return this;
	}
	
	@Override
	public String getAssociatedTypeListKey() {
		IRfAssociatedType tmpValue = getRecursiveTemplateParamType(Collections.<RfTemplateParam> newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));

		if (tmpValue instanceof RfTemplateParam) {
			return null;
		}

		if (tmpValue != null) {
			return tmpValue.getAssociatedTypeListKey();
		} else {
			return null;
		}
	}

	@Override
	public String getAssociatedFullTypeName() {
		IRfAssociatedType tmpValue = getRecursiveTemplateParamType(Collections.<RfTemplateParam> newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));

		// When resolution ends at a parameter, that parameter's declared full name is used, not
		// this one's.
		if (tmpValue instanceof RfTemplateParam) {
			return ((RfTemplateParam)tmpValue).fullTypeName;
		}

		if (tmpValue != null) {
			return tmpValue.getAssociatedTypeName();
		}

   	return fullTypeName;
	}

	/**
	 * Never returns null: an unresolved parameter answers with itself, which the delegating
	 * lookups check for.
	 */
	@Override
	public RfType getAssociatedType() {
		IRfAssociatedType tmpValue = getRecursiveTemplateParamType(Collections.<RfTemplateParam> newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));

		if (tmpValue instanceof RfTemplateParam) {
			return (RfTemplateParam)tmpValue;
		}

		if (tmpValue != null) {
			return (RfType)tmpValue.getAssociatedType();
		}

		return this;
	}

	@Override
	public RfType getAssociatedBaseType() {
		IRfAssociatedType tmpValue = getRecursiveTemplateParamType(Collections.<RfTemplateParam> newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));

		if (tmpValue instanceof RfTemplateParam) {
			return (RfTemplateParam)tmpValue;
		}

		if (tmpValue != null) {
			return (RfType)tmpValue.getAssociatedBaseType();
		}

		return this;
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		IRfAssociatedType tmpValue = getRecursiveTemplateParamType(Collections.<RfTemplateParam> newSetFromMap(new IdentityHashMap<RfTemplateParam, Boolean>()));

		if (tmpValue instanceof RfTemplateParam) {
			return null;
		}

		if (tmpValue != null) {
			return tmpValue.getAssociatedTypeDeterminant();
		} else {
			return null;
		}
	}

	@Override
	public String javaName()
   {
      // java definition name:
   	String paramName = getName();
   	
   	// Only names shaped as "<X'type>" or "<X'Type>" keep X; the apostrophe must be at index 1 or
   	// later, with exactly six characters from it to the end. Anything else becomes
   	// "__etools_type". Example: "<a'type>" gives "__etools_a".
   	int apostrof = paramName.indexOf('\'');
   	if (apostrof > 0 && paramName.length()-apostrof == 6 &&
   	    (paramName.charAt(apostrof+1) == 't' || paramName.charAt(apostrof+1) == 'T') &&
   	     paramName.charAt(apostrof+2) == 'y' &&
   	     paramName.charAt(apostrof+3) == 'p' &&
   	     paramName.charAt(apostrof+4) == 'e' &&
   	     paramName.charAt(apostrof+5) == '>')
   	{
   		// Index 1 skips the leading character before the name part, assumed to be '<'.
   		return DVTStringUtil.concat("__etools_", paramName.substring(1, apostrof));
   	}
   	
   	return DVTStringUtil.concat("__etools_", "type");
   }

	public IRfAssociatedType getParamValueDefault()
	{
		return paramValueDefault;
	}

}
