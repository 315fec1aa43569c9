package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Autofix for check XVM 2.1.15.1, class {@link Autofix_XVM_2_1_15_1}.
 * 
 */
public class Autofix_XVM_2_1_15_1 extends VerissimoAutofix{

	/**
	 * Instantiates a new autofix_ xvm_2_1_15_1.
	 *
	 * @param check                 the check
	 * @param hits the hits
	 */
	public Autofix_XVM_2_1_15_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	/**
	 * Rewrites a call assigned to a field so that the field's name, with any implicit indices, is
	 * passed as the "name" argument.
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo verissimoFixInfo = hit.getAutofixInfo();
			if (verissimoFixInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// check element type
			Object field = verissimoFixInfo.getElement();
			if (!(field instanceof RfField)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// check operator type
			Object operator = verissimoFixInfo.getParentElement();
			if (!(operator instanceof RfHidOperator)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// get hids
			RfField f = (RfField)field;
			// Only the first right-hand value is used, and it is assumed to be present.
			IHidObject rhValue = ((RfHidOperator)operator).getRHValues().get(0);
			
			// ignore dynamic array values
			if (HidUtils.isHidAccess(rhValue) && RfListType.isDynamicArray(((HidAccess)rhValue).getAssociatedType())) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			// get methodCall
			MethodCall mc = null;
			if (rhValue instanceof RfHidAccessArgs) {
				mc = ((RfHidAccessArgs)rhValue).getMethodCall();
			}
			if (rhValue instanceof RfHid) {
				IRfNamedElement el = ((RfHid)rhValue).getElement();
				if (el instanceof RfFunction) {
					mc = MethodCallUtils.getMethodCall(rhValue, el, null, null, false, null);
				}
			}
			
			// check for function match
			if (mc == null || !(mc.method instanceof RfFunction)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			// collect hid access selects
			RfHidOperator operatorHid = (RfHidOperator)operator;
			// Selects on the assigned left-hand side decide whether the path can be built
			// statically.
			List<IHidObject> f_hids = collectSelects(operatorHid.getLHValue());
			
			// check for array select fixability errors
			if (rejectIfIndexDependent(hit, f, f_hids)) {
				continue;
			}
			
			// generate dynamic access path
			String accessPath = buildFieldPath(f, f_hids);
			
			// ************************************************************
			// EDITS
			// **************************	
			if (mc.argumentValuesMap == null || mc.argumentValuesMap.isEmpty()) {
				// insert the access path as the first argument of the call
				int start = mc.getOccurrence().getOffset();
				int offset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", start, operatorHid.getCloseBoundary(), true);
				if (offset < operatorHid.getCloseBoundary()) {
					addEdit(hit, file, new InsertEditParameters(this, offset, accessPath));
				}
				continue;
			}
			
			// find access name argument
			RfField af = ((RfFunction)mc.method).getArgumentWithPrefix("name", 1);
			IHidObject argHid = mc.argumentValuesMapRaw.get(af);
			
			if (argHid instanceof RfHid) {
				
				if (rejectIfInMacro(((RfHid)argHid).getReparseInfo(), hit)) {
					continue;
				}
				
				// replace arg1 function call hid matching field name
				RfHid hid = (RfHid)argHid;
				String name = hid.getName();
				int start = -1;
				// For a dotted access the replacement starts at the root identifier, and its
				// length reaches to the end of the last name. Example: root at 10 and name "x" at
				// 14 give a length of 14 - 10 + 1 = 5.
				if (hid.getParentAccess() != null) {
					RfHid thid = (RfHid)hid.getParentAccess().getParentHid();
					// climb the hid to find the root of the access
					while (thid.getParentAccess() != null) {
						thid = (RfHid)thid.getParentAccess().getParentHid();
					}
					start = thid.getOccurrence().getOffset();
				}
				HidOccurrence hidOcc = hid.getOccurrence();
				if (start == -1) {
					start = hidOcc.getOffset();
					name = name.length() + "";
				} else {
					name = (hidOcc.getOffset() - start + name.length()) + "";
				}
				addEdit(hit, file, new ReplaceEditParameters(this, start, Integer.parseInt(name), accessPath));
			} else if (argHid instanceof RfHidOperator) {
				
				if (rejectIfInMacro(((RfHidOperator)argHid).getReparseInfo(), hit)) {
					continue;
				}
				
				// replace operator representing arg1
				RfHidOperator op = (RfHidOperator)argHid;
				int start = op.getOpenBoundary();
				int end = op.getCloseBoundary();
				addEdit(hit, file, new ReplaceEditParameters(this, start, end - start, accessPath));
			} else if (argHid instanceof RfHidAccessArgs) {	
				
				// replace arg1 function call hid matching field name
				RfHidAccessArgs ahid = (RfHidAccessArgs)argHid;
				Hid hid = ahid.getParentHid();
				if (hid instanceof RfHid) {
					if (rejectIfInMacro(((RfHid)hid).getReparseInfo(), hit)) {
						continue;
					}
						
					int start = -1;
					if (hid.getParentAccess() != null) {
						// climb the hid to find the root of the access
						while (hid.getParentAccess() != null) {
							hid = hid.getParentAccess().getParentHid();
						}
						start = hid.getOccurrence().getOffset();
					}
					
					if (start == -1) {
						start = hid.getOccurrence().getOffset();
					}
					// The replaced range runs from the root up to and including the parenthesis
					// that matches the first "(" after it.
					int offset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", start, operatorHid.getCloseBoundary(), true);
					offset = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(document ,offset-1, operatorHid.getCloseBoundary());
					addEdit(hit, file, new ReplaceEditParameters(this, start, offset - start + 1, accessPath));
				}
			} else if (argHid instanceof RfHidImplicit) {
				// replace hid implicit
				
				if (((RfHidImplicit)argHid).getLastReparseElement() != null) {
					String macroName = ((RfHidImplicit)argHid).getLastReparseElement().getReparseMacroName();
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("it is defined in macro '" + macroName + "'");
					addError(error);
					continue;
				}
				String name = ((RfHidImplicit)argHid).getName();
				// The index is looked up in the declaration's argument list by the name "name",
				// ignoring case.
				int index = findNameArgIndex(mc); 
				if (rhValue instanceof RfHidAccessArgs) {
					if (index >= ((RfHidAccessArgs)rhValue).getArgumentValues().size()) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					IHidObject obj = ((RfHidAccessArgs)rhValue).getArgumentValues().get(index);
					if (obj instanceof RfHidOperator) {
						int start = ((RfHidOperator)obj).getOccurrence().getOffset();
						addEdit(hit, file, new ReplaceEditParameters(this, start, name.length(), accessPath));
					}
				}
				
			}
		}
	}

	
	/**
	 * Rejects the fix when the field is inside a macro.
	 *
	 * @param reparseHid the reparse hid
	 * @param hit hit that founded the problem
	 * @return true, if successful
	 */
	private boolean rejectIfInMacro(IReparseInfo reparseHid, OVMComplianceCheckHit hit) {
		if (reparseHid != null) {
			String macroName = reparseHid.getLastReparseMacroName();
			
			// reject fix
			VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
			error.setDetail("it is defined in macro '" + macroName + "'");
			addError(error);
			return true;
		}
		return false;
	}

	/**
	 * Find index of "name" argument in function call.
	 *
	 * @param mc the possible call
	 * @return the int
	 */
	private int findNameArgIndex(MethodCall mc) {
		int index = 0;
		IRfDefElement decl = mc.method.getDeclaration();
		if (!(decl instanceof RfFunctionDef)) {
			return index;
		}
		RfFunctionDef func = (RfFunctionDef)decl;
		List<ArgInfo> argumentInfos = func.getArgumentInfos();
		for (Iterator<ArgInfo> iterator = argumentInfos.iterator(); iterator.hasNext(); ) {
			String argName = iterator.next().getName();
			if ("name".equalsIgnoreCase(argName)) {
				break;
			}
			index ++;
		}
		return index;
	}

	/**
	 * Rejects if index dependent.
	 *
	 * @param hit the hit
	 * @param f the f
	 * @param f_hids the f_hids
	 * @return true, if successful
	 */
	private boolean rejectIfIndexDependent(OVMComplianceCheckHit hit, RfField f, List<IHidObject> f_hids) {
		for (IHidObject ihid : f_hids) {
			if (ihid instanceof RfHidImplicit) {
				continue;
			}
			VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

			// append detail message in case of index dependent issue
			error.setDetail("the field name(" + f.getName() + ((ihid instanceof RfHid) ? "[" + ((RfHid)ihid).getName() + "]" : "") + ") depends on the array index");
			addError(error);
			return true;
		}
		return false;
	}

	/**
	 * Builds the field path.
	 * <br>(e.g. field.select[index1][index2].select2) -> "field[index1][index2]" 
	 *
	 * @param element the element
	 * @param selects the selects
	 * @return the string
	 */
	private String buildFieldPath(RfField element, List<IHidObject> selects) {
		StringBuilder sb = new StringBuilder(element.getName());
		for (IHidObject ihid : selects) {
			if (ihid instanceof RfHidImplicit) {
				sb.append("[")
				.append(((RfHidImplicit)ihid).getName())
				.append("]");
			}
		}
		return "\"" + sb.toString() + "\"";
	}

	/**
	 * Collect selects of a hid access.
	 * <br>(e.g. hid.select -> [select]) 
	 *
	 * @param hid the hid
	 * @return the list
	 */
	@SuppressWarnings("unchecked")
	private List<IHidObject> collectSelects(IHidObject hid) {
		// When the value is an RfHidAccess, its own selects list is used and may then be extended
		// by addAll, so the caller gets that same list rather than a copy.
		List<IHidObject> selects = new ArrayList<IHidObject>();
		if (hid instanceof RfHidAccess && ((RfHidAccess)hid).getSelects() != null) {
			selects = ((RfHidAccess)hid).getSelects();
		}
		if (hid instanceof RfHid && ((RfHid)hid).getAccesses() != null) {
			for (HidAccess access : ((RfHid)hid).getAccesses()) {
				List<?> accessSelects = access.getSelects();
				if (accessSelects == null) {
					continue;
				}
				selects.addAll((List<IHidObject>)accessSelects);
			}
		}
		return selects;
	}
}
