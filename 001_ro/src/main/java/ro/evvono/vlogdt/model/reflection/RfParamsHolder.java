/*
 * Adds queries about parameters declared in a type's parameter port list, and builds the "#(...)"
 * part of a qualified name from elaborated parameter values. The port-list parameters and type
 * parameter names come from inherited methods. getCompleteNamesForPortListParams writes one entry
 * per port-list parameter, in order.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public abstract class RfParamsHolder extends RfMembersHolder {

	private static final long serialVersionUID = 1L;

	protected RfParamsHolder(String name, boolean isEscaped) {
		super(name, isEscaped);
	}

	public int getPortListParametersCount() {
		return getPortListParameters().size();
	}

	public final boolean hasPortListParameters() {
		if (getPortListParametersCount() > 0)
			return true;
		else
			return false;
	}

	public boolean hasPortListTypeParameters() {
		Set<String> typeParamNames = getTypeParamNames();
	    if (typeParamNames != null && !typeParamNames.isEmpty()) {
	      for (String typeParamName : typeParamNames) {
	        // Returns true at the first name whose local field is a type parameter declared in the
	        // port list; names with no local field are skipped.
	        RfField field = getLocalMember(RfField.class, typeParamName, true);
	        if (field != null) {
	          if (field.isTypeParameter()) {
	            if (field.isInParameterPortList())
	            	return true;
	          }
	        }
	      }
	      return false;
	    }
	    else 
	    	return false;
	}

	protected void getCompleteNamesForPortListParams(StringBuilder name, ELParamValues localElabConstantValues, RfTypesResolver context,
			IRfScopeElement originalScope, int options) {
		// Nothing is appended when there are no elaborated values or no port-list parameters, so
		// the name gets no "#(" at all.
		if (localElabConstantValues == null || localElabConstantValues.isEmpty())
			return;

		List<? extends IRfNamedElement> paramList = getPortListParameters();
		if (paramList.isEmpty())
			return;

		int plc = paramList.size();
		boolean limitProvided = IRfNamedElement.QualifiedNameOptions.contains(256, options);
		boolean aOpt = IRfNamedElement.QualifiedNameOptions.contains(128, options);
		name.append("#(");
		for (IRfNamedElement p: paramList) {
			// parameters still left; the last one closes the list
			--plc;
			String paramName = p.getName();
			IELParamValue v = localElabConstantValues.get(paramName);
			if (v == null) {
				// A parameter without an elaborated value leaves an empty slot: for parameters a
				// and b with only b valued, the result is "#(, " followed by b's value and ")".
				name.append(plc != 0 ? ", " : ')');
				continue;
			}
			if (v instanceof ELParamValues.ParamValueType) {
				IRfNamedElement pItem = ((ELParamValues.ParamValueType)v).getNamedElement();
				// A struct defined inside the port list is named through its original, with option
				// 1 removed from the options.
				if (pItem instanceof RfComputedStruct && ((RfComputedStruct)pItem).isDefinedInParameterPortList()) {
					((RfComputedStruct)pItem).getOriginal().getQualifiedName(name, context, originalScope, IRfNamedElement.QualifiedNameOptions.remove(1, options), null);
				} else if (pItem instanceof RfNamedElement) {
					((RfNamedElement)pItem).getQualifiedName(name, context, originalScope, options, null);
				} else {
					name.append(pItem.getQualifiedName(originalScope, context.getHierarchyPath(), options));
				}
			} else {
				name.append(v.toDisplayString(null, -1, limitProvided, aOpt));
			}
			name.append(plc != 0 ? ", " : ')');
		}
	}

}
