package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Utilities for the positional tooltips of parameters.
 */
public class DVTPositionalTooltipsUtils {


	/**
	 * Parse a list of params and the path of its owner and return a list of String tooltips for the content assist.
	 * The value displayed is the value of the param in the context of the path
	 * Take care and make sure that an Elaboration or Restore has been done before using this function
	 */
	public static List<String> collectPositionalTooltips(DVTEditor dvtEditor, ELManager manager, IRfNamedElement inputDeclaration, List<? extends IRfNamedElement> elementdecls){


		// Null here means no tooltips at all, which callers must tell apart from an empty list
		// when elementdecls is empty.
		if(manager==null||elementdecls==null){
			return null;
		}
		IELMemory memory = manager.getMemory();
		if (memory == null) {
			return null;
		}


		BreadcrumbInput breadcrumbInput = AbstractBreadcrumbUtils.forViewer(DHBreadcrumbViewer.class, dvtEditor);
		if (breadcrumbInput == null) {
			return null;
		}

		// The breadcrumb input is rebuilt for the declaring element so that values are read at
		// that element's instance path, not at the cursor's path.
		BreadcrumbInput instanceInput = DHBreadcrumbUtils.createBreadcrumbInput(
				dvtEditor, breadcrumbInput, memory, inputDeclaration);


		if (instanceInput == null) {
			return null;
		}


		// Passing true to buildElementPath yields the path used as the key into memory's parameter
		// values.
		ElementPath inputPath = instanceInput.buildElementPath(true);



		if (inputPath == null) {
			return null;
		}

		ELParamValues paramValues = memory.getParamValues(inputPath);

		if (paramValues == null) {
			return null;
		}

		List<String>paramsText = new ArrayList<>();

		for(IRfNamedElement element : elementdecls){

			// An entry is null when the parameter has no value at this path, so the returned list
			// may hold nulls in the same order as elementdecls.
			String textToAdd = formatParamValue(element, manager, inputPath, paramValues, true);

			// paramValues was already checked before the loop and is not reassigned, so this
			// branch is never taken.
			if(paramValues==null){
				return null;
			}
			paramsText.add(textToAdd);

		}

		return paramsText;

	}

	/**
	 * Format the entry Param and returns a String with the value of the param and with an additional information in case of regression testing
	 */
	public static String formatParamValue(IRfNamedElement inputDeclaration, ELManager manager, 
			ElementPath inputPath, ELParamValues paramValues, boolean dump) {
		// The evaluator is built over the enclosing scope, cast to a named element, and resolves
		// the bit-vector context (widths, signedness) used to format the value.
		var hidParamsEvaluator = //
				paramValues.createHidEvaluator((IRfNamedElement) inputDeclaration.getEnclosingScope(), inputPath, manager);
		BitVectorContext bvContext = ELUtils.resolveBitVectorContext(hidParamsEvaluator,  inputDeclaration, inputPath, manager);

		IELParamValue value = paramValues.get(inputDeclaration.getName());

		if (value == null){
			return null;
		}

		int useBase = PrefConst.getParameterValueRadix();

		// In test mode the output also carries the binary form so that regression dumps show the
		// exact bits regardless of the preferred base.
		if (TestHelper.isTestMode()) {

			VlogBitVector bv = null;
			if (value instanceof ELParamValues.ParamValueNumber  &&
					((ELParamValues.ParamValueNumber) value).getNumber() instanceof VlogBitVector) {
				bv = (VlogBitVector) ((ELParamValues.ParamValueNumber) value).getNumber();
			}
			// A vector with unknown bits is returned in its display form only, since a binary
			// radix rendering would not be meaningful for it.
			if (bv != null && bv.hasUnknownBits())
				return bv.toStringValue(false);

			// For a numeric value the result looks like "<formatted> (<binary>)", and other kinds
			// get no suffix.
			String realKappa = value instanceof ELParamValues.ParamValueNumber ?
					((ELParamValues.ParamValueNumber) value).toRadixString(2) :
						null;
					return value.toDisplayString(
							bvContext, useBase, dump, false) + (realKappa != null ? (" (" + realKappa + ")") : "");

		} else {
			return                 value.toDisplayString(
					bvContext, useBase, dump, false);
		}
	}

	/**
	 * Given a field, returns its description
	 */
	public static String describeField(IRfFieldElement field, String resolvedValue) {
		// Shape example: a type parameter W resolved to 8 with default 4 gives "type W=8 (dflt
		// 4)".
		StringBuilder msg = new StringBuilder();
		if (field.isTypeParameter()) {
			msg.append("type ");
		}
		msg.append(field.getName());
		if (resolvedValue != null) {
			msg.append("=" + resolvedValue);
		}
		final String initialValue = field.getInitialValue(false);
		if (initialValue != null) {
			msg.append(" (dflt " + initialValue + ")");
		}
		return msg.toString();
	}



}
