package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

public abstract class GetterSetterMethodsUtilsCommon {

	/**
	 * Get the fields that are missing getters and/or setters
	 * 
	 * @param rfClass context class
	 * @return a map of fields and missing methods for a class or empty if no
	 *         methods are missing or a candidate class was not found in the
	 *         current context
	 */
	public Map<RfField, List<String>> getMissingAccessors(RfClass rfClass) {
		// Always returns a map, never null, even when the class is null.
		Map<RfField, List<String>> candidateFields = new HashMap<>();
		
		if (rfClass == null) {
			return candidateFields;
		}
		// Only direct children are scanned, so accessors inherited from parent classes are not
		// counted as present.
		Collection<RfDefElement> classChildren = rfClass.getDeclaration().getChildren();
		
		// class fields of the class
		List<RfField> classFields = new ArrayList<>();
		// accessors that are present in the class
		List<String> existingAccessors = new ArrayList<>();

		// get all the elements that can cause conflicts
		if (classChildren != null) {
			for (RfDefElement element : classChildren) {
				RfField field = null;
				RfFunction function = null;
				if (element instanceof RfFieldDef) {
					field = (RfField) ((RfFieldDef) element).getNamedElement();
					// Constants and non-field members never get accessors.
					if (field != null && field.isField() && !field.isConst()) {
						classFields.add(field);
					}
				} else if (element instanceof RfFunctionDef) {
					function = (RfFunction) ((RfFunctionDef) element).getNamedElement();
					if (function != null && function.isFunction()) {
						existingAccessors.add(function.getName());
					}
				}
			}
		}
		
		//check if there exist functions for all the class fields
		for (RfField field : classFields) {
			boolean getMethodExists = false;
			boolean setMethodExists = false;
			
			List<String> missingAccessors = new ArrayList<>();
			
			// find in existing functions the ones that match with the current
			// field
			for (String function : existingAccessors) {
				// Accessor names must match exactly; for field "x" these are "get_x" and "set_x".
				if (function.equals("get_" + field.getName())) {
					getMethodExists = true;
				}
				if (function.equals("set_" + field.getName())) {
					setMethodExists = true;
				}
			}
			RfTypesResolver resolver = RfTypesResolver
					.forProject(field.getEnclosingScope(), field.getRfProject(), 14);
			IRfNamedElement fieldType = field.getAssociatedType(resolver);
			if (field.getPackedDimension() != null && !field.getPackedDimension().isEmpty()) {
				// packed fields are only handled for predefined scalar types and struct aliases
				while (fieldType instanceof RfListType) {
					fieldType = ((RfListType) fieldType).getAssociatedType(resolver);
				}
				boolean isStructAlias = fieldType instanceof RfStruct && ((RfStruct) fieldType).getAliasName() != null;
				if (!(fieldType instanceof RfPredefinedScalarType
						&& FEConstants.verilogTypeNames.contains(fieldType.getName()))
						&& !isStructAlias) {
					continue;
				}
			}

			// A getter is not proposed for a list-typed field, but a setter still is.
			if (!getMethodExists && !(fieldType instanceof RfListType)) {
				missingAccessors.add("get_" + field.getName());
			}
			if (!setMethodExists) {
				missingAccessors.add("set_" + field.getName());
			}
			// Fields whose accessors both already exist are left out, so an empty map means
			// nothing is missing.
			if (!missingAccessors.isEmpty()) {
				candidateFields.put(field, missingAccessors);
			}
		}
		
		return candidateFields;
	}

	/**
	 * Find the field, for which the candidate is missing a getter or setter
	 * method
	 * 
	 * @param element accessor name
	 * @param candidateFields maps fields to missing accessors in the current context
	 * @return the field missing the accessor, or <code>null</code> if none is found
	 */
	public Object findFieldByAccessor(Object element, Map<RfField, List<String>> candidateFields) {
		// Returns the first field whose missing accessors contain this exact name; anything that
		// is not a String gives null.
		if (element instanceof String) {
			for (Map.Entry<RfField, List<String>> entry : candidateFields.entrySet()) {
				List<String> missingAccesorsForField = entry.getValue();
				for (String methodForField : missingAccesorsForField) {
					if (methodForField.equals(element)) {
						return entry.getKey();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks if there exists a missing accessor that contains the element in its name 
	 * 
	 * @param classDecl class declaration to find fields and functions
	 * @param element name to search for
	 * @return <code> true</code> if such an accessor exists, <code> false</code> otherwise
	 */
	public boolean hasAccessorFor(RfClass classDecl, String element) {
		Map<RfField, List<String>> accessorsByClass = getMissingAccessors(classDecl);
		
		if (accessorsByClass.isEmpty()) {
			return false;
		}

		// Text starting with "get" or "set" is matched as a name prefix, so "get_c" matches
		// "get_cnt".
		boolean isTypingMethodName = element.startsWith("get") || element.startsWith("set");
		StringMatcher filterMatcher = new StringMatcher(element + '*', true, false);
		StringMatcher methodFilterMatcher = new StringMatcher("get*" + element + '*', true, false);
		StringMatcher accessorFilterMatcher = new StringMatcher("set*" + element + '*', true, false);
		for (List<String> missingAccessorsList : accessorsByClass.values()) {
			for (String accesorName : missingAccessorsList) {
				// Otherwise the text must occur inside the accessor name, ignoring case, after a
				// get or set prefix; empty text matches any missing accessor.
				if ((isTypingMethodName && filterMatcher.match(accesorName)) || ((element.isEmpty() ||
						DVTStringUtil.indexOf(accesorName, element, true) != -1) 
						&& (methodFilterMatcher.match(accesorName) || accessorFilterMatcher.match(accesorName)))) {
					return true;
				}
			}
		}
		
		return false;
	}
}
