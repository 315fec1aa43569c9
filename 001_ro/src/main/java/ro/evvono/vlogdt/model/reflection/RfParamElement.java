package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Base for elements that can carry parameters; builds parameterized type names and sends
 * definition lookups for members of specialized elements to the matching generic element.
 */
public abstract class RfParamElement extends RfMembersHolder {
	
	/** serial version ID */
	private static final long serialVersionUID = 1;
	
	/**
	 * the enum is used when we want to get the type name in some special contexts:
	 * <br>
	 * NO_PARAMS, //returns simple type name without parameters <br>
	 * NO_DEEPER_PARAMS, //returns type with first level parameters but without the parameters of the parameter values <br>
	 * USE_DEFAULT_PARAMS, //also displays the default values of the parameters that have no value set <br>
	 * FULL_PARAMS, //displays the parameter values with their own parameters <br>
	 * DISPLAY_STRING, <br>
	 * REPLACEMENT_STRING<br>
	 */
	public static enum TypeNameUse {
		NO_PARAMS,
		NO_DEEPER_PARAMS,
		USE_DEFAULT_PARAMS,
		FULL_PARAMS, 
		DISPLAY_STRING, //this is used to get like MyClass#(.P1(P1))
		REPLACEMENT_STRING //this is used to get like MyClass#(.P1(${P1})) used in macro replacement
	}

	protected RfParamElement(String name, boolean escaped) {
		super(name, escaped);
	}
	
	public String getTypeName() {
		return getTypeName(TypeNameUse.FULL_PARAMS, false);
	}


	public String getTypeName(TypeNameUse use, boolean diagramUse) {
		// 384 is the default parameter kind passed to getLocalParameters for type names.
		return getTypeName(use, diagramUse, 384);
	}


	/**
	 * @return type name with the specified param deal
	 */
	public String getTypeName(TypeNameUse use, boolean diagramUse, int paramKind) {
		StringBuilder result = new StringBuilder();

		// add the element name
		String name = getName();
		if (name != null) {
			result.append(name);
		}

		// if no param, return the name
		if (use == TypeNameUse.NO_PARAMS || (this instanceof RfClass && ((RfClass)this).getGenericClass() == RfClass.CIRCULAR_ASSIGN_OR_INSTANCE)) {
			return result.toString();
		}

		// get the local parameters of the element
		List<RfField> parameters = getLocalParameters(paramKind);

		// add the default parameters
		Map<String, IParameterValue> parameterValues = getParameterValues();
		// Parameters are listed when defaults are asked for or when some values are set; an empty
		// value map counts as no values.
		if (use == TypeNameUse.USE_DEFAULT_PARAMS || (parameterValues != null && !parameterValues.equals(Collections.emptyMap()))) {
			// add the parameters
			if (parameters != null && !parameters.isEmpty()) {
				result.append("#(");

				// NO_DEEPER_PARAMS becomes NO_PARAMS once inside the list, so nested values show
				// their own names without parameters, giving one level of depth.
				if (use == TypeNameUse.NO_DEEPER_PARAMS) {
					use = TypeNameUse.NO_PARAMS;
				}

				for (int i = 0; i < parameters.size(); i++) {
					RfField parameter = parameters.get(i);
					if (parameter.isInParameterPortList()) {
						IParameterValue parameterValue = parameterValues != null ? parameterValues.get(parameter.getName()) : null;
						String parameterValueString;
						if (parameterValue == null) {
							// When a parameter has no value, only type parameters with
							// USE_DEFAULT_PARAMS are written, using their associated type name;
							// all others are left out.
							if (use == TypeNameUse.USE_DEFAULT_PARAMS && !parameter.isParameter()) {
								parameterValueString = parameter.getAssociatedTypeName();
							} else {
								continue;
							}
						} else {
							parameterValueString = parameterValue.toString(use, diagramUse, null, -1);
						}
						
						// for diagram use and for some particular types don't do the replacement with the value
						if ( use == TypeNameUse.NO_PARAMS || 
								use == TypeNameUse.USE_DEFAULT_PARAMS || 
									use == TypeNameUse.FULL_PARAMS ||
										(parameterValueString != null && parameterValueString.startsWith("virtual interface "))) { 
							result.append(parameterValueString);
						} else if (use == TypeNameUse.REPLACEMENT_STRING) {
							result.append(".").append(parameter.getName()).append("(${").append(parameter.getName()).append("})");
						} else  if (use == TypeNameUse.DISPLAY_STRING) {
							result.append(".").append(parameter.getName()).append("(").append(parameter.getName()).append(")");
						}
						
						result.append(", "); //$NON-NLS-1$
					}
				}
				
				// Removes the ", " left after the last entry, e.g. "C#(int, " becomes "C#(int".
				// The index is at least 1 because "#(" has already been appended.
				int i = result.length() - 2;
				if (result.charAt(i) == ',') {
					result.setLength(i);
				}
				
				String typeName = result.append(")").toString();
				// If every parameter was skipped the result is "#()", which is replaced by the
				// bare name, or "" when the name is null.
				if (typeName.endsWith("#()")) {
					typeName = name != null ? name : "";
				}
				return typeName;
			}
		} else if (parameters != null && !parameters.isEmpty()) {
			// no parameter values: mark the element as parameterized if it has port parameters
			for (int i = 0; i < parameters.size(); i++) {
				// Without values, a port parameter gives an empty "#()" marker, e.g. "C#()",
				// showing the element is parameterized.
				if (parameters.get(i).isInParameterPortList()) {
					result.append("#()");
					break;
				}
			}
		}
		return result.toString();
	}

	
	/**
	 * @return the generic parameters of the element or empty string
	 */
	@Deprecated
	public String getGenericParameters() {
		StringBuilder result = new StringBuilder();
		try {
			// get the parameter list of the element
			List<RfField> parameters = getLocalParameters(256);
			
			// add the parameter
			if (parameters != null && !parameters.isEmpty()) {
				// Gives "\< A, B \>" with spaces inside the brackets; getGenericParameters2 gives
				// the same text without those spaces.
				result.append("\\<").append(" "); //$NON-NLS-1$
				for (int i = 0; i < parameters.size(); i++) {
					RfField parameter = parameters.get(i);
					result.append(parameter.getName());
					if (i < parameters.size() - 1) {
						result.append(", "); //$NON-NLS-1$
					}
				}
				result.append(" ").append("\\>"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result.toString();
	}

	
	/**
	 * @return the generic parameters of the element or empty string
	 */
	public String getGenericParameters2() {
		StringBuilder result = new StringBuilder();
		try {
			// get the parameter list of the element
			List<RfField> parameters = getLocalParameters(256);
			
			// add the parameter
			if (parameters != null && !parameters.isEmpty()) {
				result.append("\\<"); //$NON-NLS-1$
				for (int i = 0; i < parameters.size(); i++) {
					RfField parameter = parameters.get(i);
					result.append(parameter.getName());
					if (i < parameters.size() - 1) {
						result.append(", "); //$NON-NLS-1$
					}
				}
				result.append("\\>"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result.toString();
	}


	/**
	 * @return the text that describes the parameters of the parent of this element, 
	 * i.e. " < PARAM1, PARAM2 >" for a class that extends "MYCLASS1 #(PARAM1, PARAM2)"
	 */
	@Deprecated
	public String getReplacedParameters() {
		StringBuilder result = new StringBuilder();
		try {
			if (!(this instanceof RfClass)) {
				return result.toString();
			}
			DataType dataType = ((RfClass)this).getTranslatedExtendedType();
			if (dataType == null) {
				return result.toString();
			}
			RfAssociatedTypeWrapper parentWrap = new RfAssociatedTypeWrapper(dataType, ((RfClass)this).getGenericClass());
			IRfNamedElement localParameterizedParent = parentWrap.getAssociatedType();
			if (!(localParameterizedParent instanceof RfClass)) {
				return result.toString();
			}
			// Only a specialized parent adds text; any other class parent leaves the result empty.
			if (localParameterizedParent instanceof RfSpecializedClass) {
				List<RfField> parameters = ((RfSpecializedClass) localParameterizedParent).getLocalParameters(256);
				if (parameters != null && !parameters.isEmpty()) {
					int i = 0;
					for (; i < parameters.size(); i++) {
						String paramReplacedName = parameters.get(i).getAssociatedTypeName(TypeNameUse.NO_PARAMS, true);
						if (i == 0) {
							result.append(" < ").append(paramReplacedName);
						} else {
							result.append(", ").append(paramReplacedName);
						}
					}
					if (i > 0) {
						result.append(" >");
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result.toString();
	}

	
	/**
	 * @return the text that describes the parameters of the parent of this element, 
	 * i.e. "<TYPE1 : PARAM1, TYPE2 : PARAM2>" for a class override parameter
	 */
	public String getReplacedParameters2() {
		try {
			if (!(this instanceof RfClass)) {
				return "";
			}
			DataType dataType = ((RfClass)this).getTranslatedExtendedType();
			if (dataType == null) {
				return "";
			}
			RfAssociatedTypeWrapper parentWrap = new RfAssociatedTypeWrapper(dataType, ((RfClass)this).getGenericClass());
			IRfNamedElement localParameterizedParent = parentWrap.getAssociatedType();
			if (!(localParameterizedParent instanceof RfSpecializedClass)) {
				return "";
			}
			List<RfField> parameters = ((RfSpecializedClass) localParameterizedParent).getLocalParameters(256);
			if (parameters == null || parameters.isEmpty()) {
				return "";
			}
			StringBuilder result = new StringBuilder();
			int i = 0;
			for (; i < parameters.size(); i++) {
				// Each entry is "name : type", e.g. "<T : int, U : bit>".
				String paramReplacedName = parameters.get(i).getName() + " : " + parameters.get(i).getAssociatedTypeName(TypeNameUse.NO_PARAMS, true);
				if (i == 0) {
					result.append("<").append(paramReplacedName);
				} else {
					result.append(", ").append(paramReplacedName);
				}
			}
			if (i > 0) {
				result.append(">");
			}
			return result.toString();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	
	@Override
	public RfDefElement getDeclaration() {
		// Members of specialized elements report the definitions of their generic counterpart; the
		// this check stops the call from recursing into itself.
		if (isMemberOfSpecializedElement()) {
			RfNamedElement genericElement = getElementInGenericScope();
			if (genericElement != null && genericElement != this) {
				return genericElement.getDeclaration();
			}
		}
		return super.getDeclaration();
	}

	
	@Override
	public RfDefElement getImplementation() {
		if (isMemberOfSpecializedElement()) {
			RfNamedElement genericElement = getElementInGenericScope();
			if (genericElement != null && genericElement != this) {
				return genericElement.getImplementation();
			}
		}
		return super.getImplementation();
	}
	
	
	@Override
	public List<RfDefElement> getDeclarations() {
		if (isMemberOfSpecializedElement()) {
			RfNamedElement genericElement = getElementInGenericScope();
			if (genericElement != null && genericElement != this) {
				return genericElement.getDeclarations();
			}
		}
		return super.getDeclarations();
	}
	
	
	/**
	 * The default is null, which getTypeName treats the same as no parameter values.
	 */
	protected Map<String, IParameterValue> getParameterValues() {
		return null;
	}
	
	
	@Override
	public boolean hasNoDefs(boolean rawDefs) {
		// Raw definition queries look at this element itself, without redirecting to the generic
		// element.
		if (!rawDefs && isMemberOfSpecializedElement()) {
			RfNamedElement genericElement = getElementInGenericScope();
			if (genericElement != null && genericElement != this) {
				return genericElement.hasNoDefs(rawDefs);
			}
		}
		return super.hasNoDefs(rawDefs);
	}
	
	
	public IRfNamedElement getDefaultParameterValueElement(HashSet<IRfNamedElement> visited, RfField parameter, RfNamedElement sourceElement) {
		IParameterValue parameterValue = getParameterValue(visited, parameter, false, sourceElement);
		if (parameterValue == null) {
			return null;
		}
		return parameterValue.getNamedElement();
	}
	

	public IParameterValue getParameterValue(HashSet<IRfNamedElement> visited, RfField parameter, boolean diagramUse, RfNamedElement sourceElement) {
		if (parameter == null) {
			return null;
		}
		RfField localParam = getLocalParameter(parameter.getName(), 256);
		// A parameter declared locally resolves to its own associated type; otherwise the search
		// moves up to the enclosing parameterized scope, and null is returned when that scope
		// cannot hold parameters.
		if (parameter.equals(localParam)) {
			return TypeParameterValue.of(localParam.getAssociatedType(), localParam.fCachedActualDataType, false);
		}

		RfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope instanceof RfParamElement) {
			return TypeParameterValue.of(((RfParamElement) enclosingScope).getDefaultParameterValueElement(visited, parameter, sourceElement), parameter.fCachedActualDataType, false);
		}
		return null;
	}
}
