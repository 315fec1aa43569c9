/*
 * Models a struct whose members depend on named template parameters, kept in declaration order and
 * keyed by normalized id. Parameters are built either by the list constructor or by
 * loadParameters, which also attaches a declaration layer to each one and then registers the
 * definition. setParamsValueOverride later assigns instance values by position in that same order.
 * A null map marks a non-template struct, and the getters then return null, an empty string or the
 * plain signature. removeDirty drops parameters left with no layers before the superclass pass,
 * and deepClean cleans every parameter before nulling the map.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;

public class RfTemplateStruct extends RfStruct
{
   /**
    * LinkedHashMap from normalized parameter id to parameter, so iteration follows declaration
    * order; it stays null when there are no template parameters, which is exactly what
    * isTemplateStruct tests.
    */
   private Map<String, IRfTemplateParam> parameterMap;

   @Override
   public void deepClean()
   {
      // Any Throwable raised during cleanup is logged, not rethrown.
      try {
         if (this.parameterMap != null && !this.parameterMap.isEmpty())
         {
            Iterator<IRfTemplateParam> itParams = this.parameterMap.values().iterator();

            while (itParams.hasNext()) {
               itParams.next().deepClean();
            }

            this.parameterMap.clear();
         }
         this.parameterMap = null;

         super.deepClean();
      } catch (Throwable t) {
         DVTLogger.INSTANCE.logError(t);
      }
   }

   public RfTemplateStruct(RfProject rfProject, String id, List<WrapperParam> inParameterList)
   {
      super(rfProject, id, true);

      // A null or empty list leaves parameterMap null, so the struct is not treated as a template.
      if (inParameterList == null || inParameterList.isEmpty()) {
         return;
      }

      this.parameterMap = new LinkedHashMap<String, IRfTemplateParam>();

      for (WrapperParam var : inParameterList)
      {
         // The key is normalized while the parameter keeps the raw name, and no layer is added
         // here. Two names that normalize to the same id leave only the later parameter, at the
         // first one's position.
         String param_id = DVTStringUtil.normalizeId(var.name);
         RfTemplateParam parameter = new RfTemplateParam(rfProject, null, var.name, var.typeValue, this);

	      parameterMap.put(param_id, parameter);
      }
   }

   public RfTemplateStruct(RfProject rfProject, String id)
   {
      super(rfProject, id, true);
   }

   @Override
   public boolean isTemplateStruct()
   {
   	return (parameterMap!=null);
   }

   @Override
   public void setParamsValueOverride()
   {
      // An empty list is in range for no index, so every parameter's override is reset to null.
      setParamsValueOverride(Collections.<IRfAssociatedType> emptyList());
   }

   @Override
   public void setParameterValue(RfProject rfProject, RfModule file, String inId,
   		IRfAssociatedType inValue)
   {
   	if (inId == null) {
   		return;
   	}
   	
   	// An unknown id creates a new parameter with no type value, appended after the existing ones,
   	// before the default value is set.
   	RfTemplateParam parameter = (RfTemplateParam)parameterMap.get(inId);
   	if (parameter == null) {
            parameter = new RfTemplateParam(rfProject, file, inId, null, this);
  			parameterMap.put(inId, parameter);
   	}

   	parameter.setParamValueDefault(inValue);
   }

	@Override
	public RfNamedElement semanticGetMember(RfProject rfProject, Determinant inDeterminant, String afterLastWrite, RfStruct context,
			String prefix,
			EnumSet<IRfNamedElement.ElementKind> kinds,
			int offset, int paramFilter, ParserPath inParentPath, RfNamedElement invokingParam)
	{
		// For port structs with exactly one parameter, lookup goes first to that parameter's
		// associated type, using the parameter's own determinant instead of inDeterminant. The
		// struct's own lookup runs only when the type is not an RfType or no member is found.
		if (RfPredefinedStruct.PORT_STRUCT_NAMES.contains(getName())
				&& parameterMap != null && parameterMap.size() == 1)
		{
			IRfTemplateParam parameter = parameterMap.values().iterator().next();
			if (parameter != null) {
				IRfNamedElement type = parameter.getAssociatedType();
				if (type instanceof RfType) {
					RfNamedElement possibleMember = ((RfType)type).semanticGetMember(rfProject, parameter.getAssociatedTypeDeterminant(),
							afterLastWrite, context, prefix, kinds, offset, paramFilter, inParentPath, invokingParam);
					if (possibleMember != null) {
						return possibleMember;
					}
				}
			}
		}

		return super.semanticGetMember(rfProject, inDeterminant, afterLastWrite, context, prefix, kinds, offset, paramFilter,
				inParentPath, invokingParam);
	}
   
   @Override
   protected void loadParameters(RfModule file, List<WrapperParam> inParameterList,
   		String inParentId,
   		boolean isOverride, boolean isGlobal, int nodeOffs)
   {
   	try {
         if (inParameterList != null && !inParameterList.isEmpty())
         {
            // A non-empty list replaces any earlier map outright; an empty or null list leaves the
            // previous map in place.
            parameterMap = new LinkedHashMap<String, IRfTemplateParam>();
   	        for (WrapperParam var : inParameterList)
   	        {
   	         RfTemplateParam parameter = new RfTemplateParam(getRfProject(), file, var.name, var.typeValue, this);

   	         // A declaration layer is added only when a module is known. removeDirty relies on
   	         // these layers, dropping parameters whose layers are all gone.
   	         if(file != null)
   	         	parameter.addLayer(new RfTemplateParamLayer(file, var.line, var.comment));
   	         
   	         String param_id = DVTStringUtil.normalizeId(var.name);
   	         parameterMap.put(param_id, parameter);
   	      }
         }

   	   // The definition is registered even when the list was empty; exceptions are logged, not
   	   // propagated.
   	   super.addDefinition(file, inParentId, isOverride, isGlobal, nodeOffs);
   	} catch (Exception e) {
   		DVTLogger.INSTANCE.logError(e);
   	}
   }

   @Override
   public IRfTemplateParam getParameter(String id) {
      if (parameterMap == null) {
         return null;
      }

      return parameterMap.get(id);
   }

	@Override
	public List<IRfAssociatedType> getTemplateInstanceParameters()
	{
		List<IRfAssociatedType> ret = new ArrayList<IRfAssociatedType>();

		// A non-template struct yields null. Otherwise each parameter contributes, in declaration
		// order, one RfDummyField wrapping its base type.
		if (parameterMap == null) {
			return null;
		}

		Iterator<IRfTemplateParam> tmpParamIt = parameterMap.values().iterator();
		while (tmpParamIt.hasNext()) {
			IRfTemplateParam templateParam =  tmpParamIt.next();
			ret.add(new RfDummyField(getRfProject(), templateParam.getAssociatedBaseType()));
		}

		return ret;
	}

	public void setParamsValueOverride(List<IRfAssociatedType> inParameterList) {
		if (parameterMap == null) {
			return;
		}

		Iterator<IRfTemplateParam> tmpParamIt = parameterMap.values().iterator();
		int idx = 0;
		while (tmpParamIt.hasNext()) {

			IRfTemplateParam templateParam =  tmpParamIt.next();

			// Values are matched by position. With three parameters and a two-element list, the
			// third parameter gets a null override, and extra list entries are ignored.
			if (inParameterList != null && idx < inParameterList.size()) {
				templateParam.setParamValueOverride(inParameterList.get(idx));
			} else {
				templateParam.setParamValueOverride(null);
			}

			idx++;
		}

		return;
	}

	@Override
	protected void removeDirty(RfProject rfProject, RfStruct depObj, Iterator<RfType> iterator) {
		try
		{
	        // Drop parameters that have no definition layers left:
	        if (parameterMap != null) {
	            Iterator<IRfTemplateParam> paramsIt = parameterMap.values().iterator();

	            while (paramsIt.hasNext()) {
	               // Removal goes through the iterator so entries can be dropped while the map's
	               // values are being walked.
	               RfNamedElement tmp = (RfNamedElement)paramsIt.next();
	               if (tmp.getLayers().isEmpty()) {
	                  paramsIt.remove();
	               }
	            }
	         }

			super.removeDirty(rfProject, depObj, iterator);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String getSignature()
	{
		if (parameterMap != null && !parameterMap.isEmpty())
   	{
			String str = "";

   		Iterator<String> paramsIt = parameterMap.keySet().iterator();
   		while (paramsIt.hasNext()) {
   			String param = paramsIt.next();
   			// Angle brackets are escaped as HTML entities, so a parameter "<type>" is shown as
   			// "&lt;type&gt;".
   			param = param.replace("<", "&lt;").replace(">", "&gt;");
   			str += (str.length() == 0 ? param : ", " + param);
   		}

   		// With parameters a and b the result is "template S of (a, b)", where S is the superclass
   		// signature; a single parameter is shown without parentheses.
   		if (parameterMap.size() > 1) {
   			return "template " + super.getSignature() + " of (" + str + ")";
   		} else if (parameterMap.size() == 1) {
	   		return "template " + super.getSignature() + " of " + str;
   		} else {
   			return super.getSignature();
   		}
   	} else {
   		return super.getSignature();
   	}
	}

	@Override
	public String getParametersInfo(boolean shortForm)
	{
		String params = "";

		if (parameterMap == null || parameterMap.isEmpty() ) {
			return params;
		}

		Iterator<String> paramsIt = parameterMap.keySet().iterator();
		while (paramsIt.hasNext()) {
			String param = paramsIt.next();

			if (shortForm) {
				// The short form abbreviates suffixes: "<data_type>" becomes "<data_T>" and
				// "<exp>" becomes "<E>".
				param = param.replace("type>", "T>").replace("Type>", "T>");
				param = param.replace("exp>", "E>");
			}

			params += (params.length() == 0 ? param : ", " + param);
		}

		// The short form is always parenthesized; the long form is parenthesized only for several
		// parameters, giving " of (a, b)" versus " of a".
		if (shortForm) {
			return	" (" + params + ")";
		} else {
			if (parameterMap.size() > 1) {
				return	" of (" + params + ")";
			} else {
				return	" of " + params;
			}
		}
	}
	
	public Set<String> getParameterNames()
	{
		if (parameterMap == null) {
			return null;
		}
		
		// This returns the map's live key view, so later additions show through and removing
		// through it alters the map.
		return parameterMap.keySet();
	}
   
   public List<IRfTemplateParam> getParameters()
	{
		if (parameterMap == null) {
			return null;
		}
		
		// Returns a copy in declaration order, so callers cannot change the map through it.
		return new ArrayList<IRfTemplateParam>(parameterMap.values());
	}

	@Override
	public String javaClassParams()
   {
		// java generated class will have the parameters
   	String params = "";
   	if (parameterMap != null && !parameterMap.isEmpty()) {
   		StringBuilder paramsBuilder = new StringBuilder();
   		
   		Iterator<IRfTemplateParam> paramIt = parameterMap.values().iterator();
   		while (paramIt.hasNext()) {
   			if(paramsBuilder.length() > 0)
   				paramsBuilder.append(", ");
   			// Java names are joined with ", " in declaration order and then wrapped in angle
   			// brackets, for example "<A, B>"; without parameters the result is an empty string.
   			RfNamedElement templateParam = (RfNamedElement)paramIt.next();
   			paramsBuilder.append(templateParam.javaName());
   		}
   		
   		params = DVTStringUtil.concat("<", paramsBuilder.toString(), ">");
   	}
   	
   	return params;
   }
}
