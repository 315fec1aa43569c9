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

public class DVTPositionalTooltipsUtils {
	/**
	 * Returns null as soon as any link in the manager, memory, breadcrumb, path, values chain is
	 * missing. Otherwise it returns one string per element, in order, and an entry may be null
	 * when no value is found.
	 */
	public static List<String> collectPositionalTooltips(DVTEditor editor, ELManager manager, IRfNamedElement owner, List<? extends IRfNamedElement> elements) { 
	    if (manager == null || elements == null) {
	        return null;
	    } else {
	        IELMemory memory = manager.getMemory();
	        if (memory == null) {
	            return null;
	        } else {
	            BreadcrumbInput root = AbstractBreadcrumbUtils.forViewer(DHBreadcrumbViewer.class, editor);
	            if (root == null) {
	                return null;
	            } else {
	                // The breadcrumb input for the owner gives the element path whose parameter
	                // values are shown.
	                BreadcrumbInput permRoot = DHBreadcrumbUtils.findInputForElement(editor, root, memory, owner);
	                if (permRoot == null) {
	                    return null;
	                } else {
	                    ElementPath elementPath = permRoot.buildElementPath(true);
	                    if (elementPath == null) {
	                        return null;
	                    } else {
	                        ELParamValues allValues = memory.getParamValues(elementPath);
	                        if (allValues == null) {
	                            return null;
	                        } else {
	                            List<String> collectedFormattedProposals = new ArrayList<String>();
	                            for (IRfNamedElement field : elements) {
	                                String formattedValue = formatParamValue(field, manager, elementPath, allValues, true);
	                                if (allValues == null) {
	                                    return null;
	                                }
	                                collectedFormattedProposals.add(formattedValue);
	                            }
	                            return collectedFormattedProposals;
	                        }
	                    }
	                }
	            }
	        }
	    }
	}

	public static String formatParamValue(IRfNamedElement param, ELManager manager, ElementPath permElementPath,
	        ELParamValues values, boolean includeOuter) {
	    // The enclosing scope must be an IRfNamedElement, otherwise the cast throws.
	    IRfNamedElement contextElement = (IRfNamedElement) param.getEnclosingScope();

	    // The bit-vector context is resolved before the lookup by name, so it is computed even
	    // when no value exists.
	    BitVectorContext context = ELUtils.resolveBitVectorContext(
	            values.createHidEvaluator(contextElement, permElementPath, manager), param, permElementPath, manager);

	    IELParamValue paramValue = values.get(param.getName());
	    if (paramValue == null) {
	        return null;
	    }
	    // The radix comes from preferences, so the same value can display differently between
	    // calls.
	    int radix = PrefConst.getParameterValueRadix();

		// In test mode, values with unknown bits are shown raw, and numbers also get their binary
		// form in parentheses for stable comparisons.
		if (TestHelper.isTestMode()) {
			VlogBitVector value =
					paramValue instanceof ELParamValues.ParamValueNumber
							&& ((ELParamValues.ParamValueNumber) paramValue).getValue() instanceof VlogBitVector
							? (VlogBitVector) ((ELParamValues.ParamValueNumber) paramValue).getValue() : null;
			if (null != value && value.hasUnknownValue()) {
				return value.toDisplayString(false);
			} else {
				String initialRadixDisplay =
						paramValue instanceof ELParamValues.ParamValueNumber
								? ((ELParamValues.ParamValueNumber) paramValue).toRadixString(2) : null;
				return paramValue.format(context, radix, includeOuter, false)
						+ (initialRadixDisplay != null ? " (" + initialRadixDisplay + ")" : "");
			}
		} else {
			return paramValue.format(context, radix, includeOuter, false);
		}
	}

	/**
	 * Example: a type parameter W with value "8" and initial value "4" gives "type W=8 (dflt 4)".
	 * A null value or default omits that part.
	 */
	public static String describeField(IRfFieldElement field, String value) {
	    StringBuilder description = new StringBuilder();
	    if (field.isTypeParameter()) {
	        description.append("type ");
	    }
	    description.append(field.getName());
	    if (value != null) {
	        description.append("=" + value);
	    }
	    String dflt = field.getInitialValue(false);
	    if (dflt != null) {
	        description.append(" (dflt " + dflt + ")");
	    }
	    return description.toString();
	}
}
