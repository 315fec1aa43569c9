/*
 * Reports, for each sequence class, the first declaration found out of the required order: the
 * object utils macro, the p_sequencer macro, child sequence fields, other fields, body,
 * response_handler, then helper methods. Helper methods are the same-class functions called from
 * body or response_handler. Each group contributes only its first and last members, after sorting
 * with LINE_COMPARATOR, to a LinkedHashSet whose insertion order is the expected order. The
 * inherited findOrderViolation checks that set, and at most one hit per class results.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.MacroCallInfo;
import ro.evvono.vlogdt.parser.MacroCallItem;

@CheckDate("2013-05-30")
@CheckID("XVM.3.3.8")
@CheckName("XVM.3.3.8")
@CheckTitle("Declaration Order")
@CheckDescription("The declaration order shall be as follows:\n"
		+ "1. Factory registration macro (`xvm_object_utils)\n"
		+ "2. Optional sequencer registration (`xvm_declare_p_sequencer)\n"
		+ "3. declare child sequences (if required)\n"
		+ "4. declare other member variables\n"
		+ "5. body method\n"
		+ "6. response handler (if required)\n"
		+ "7. protected support methods (as required - methods to simplify and improve readibility of body and/or response handler methods)")
public class Check_3_3_8 extends AbstractDeclarationOrderCheck {

	public Check_3_3_8(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void runCheck() {
		Map<String, RfClass> items = project.fSequences;

		if (items.isEmpty()) {
			return;
		}

		String libMacroObjectUtilsName = new StringBuilder("`")//
				.append(OVMUtils.prependLibraryPrefixTo( //
						project.getLibraryKind(), "_object_utils"))//
				.toString();
		// Both macro names are built once per run with the same library prefix and reused for
		// every class.
		String libMacroDeclarePSequencerName = new StringBuilder("`")//
				.append(OVMUtils.prependLibraryPrefixTo( //
						project.getLibraryKind(), "_declare_p_sequencer"))//
				.toString();

		for (RfClass item : items.values()) {
			checkTimeout();

			// Insertion order defines the required order, and a group with one member is stored
			// once even though it is added as both first and last.
			LinkedHashSet<Object> declarations = new LinkedHashSet<Object>();

			// macros
			MacroCallInfo macroCall = item.getMacroCallInfo();
			if (macroCall != null) {
				List<MacroCallItem> macroCallItems;

				// `xvm_object_utils
				macroCallItems = macroCall.getItems(libMacroObjectUtilsName);
				if (macroCallItems != null) {
					Collections.sort(macroCallItems, LINE_COMPARATOR); // sort
					declarations.add(macroCallItems.get(0)); // 1st
					declarations.add(macroCallItems.get(macroCallItems.size() - 1)); // last
				}

				// `xvm_declare_p_sequencer
				macroCallItems = macroCall.getItems(libMacroDeclarePSequencerName);
				if (macroCallItems != null) {
					Collections.sort(macroCallItems, LINE_COMPARATOR); // sort
					declarations.add(macroCallItems.get(0)); // 1st
					declarations.add(macroCallItems.get(macroCallItems.size() - 1)); // last
				}
			}

			// vars and sequences
			List<RfField> fields = item.getFields();
			if (fields != null) {
				Collections.sort(fields, LINE_COMPARATOR); // sort

				LinkedList<RfField> tmpFields = null;
				// Fields are split into two groups. A field counts as a child sequence when its
				// associated type is an RfClass that is a subclass of project.fOvmSequence; every
				// other field is a plain variable.
				LinkedList<RfField> tmpSequences = null;

				for (RfField field : fields) {
					if (field != null && (XVMLintUtils.isInOVMMacroCall( //
							project, field) == false)) {

						// Predefined fields are left out of both groups.
						if(field.isPredefined()) {
							continue;
						}
						
						// sequence
						IRfNamedElement type = field.getAssociatedType();
						if ((type != null) && (type instanceof RfClass)
								&& (((RfClass) type).isSubClass(project.fOvmSequence))) {

							if (tmpSequences == null) {
								tmpSequences = new LinkedList<RfField>();
							}
							tmpSequences.add(field);
						}

						// var
						else {
							if (tmpFields == null) {
								tmpFields = new LinkedList<RfField>();
							}
							tmpFields.add(field);
						}
					}
				}

				// The sequences group is added before the variables group, so a plain field
				// declared above a child sequence will be out of order.
				if (tmpSequences != null) {
					declarations.add(tmpSequences.get(0)); // 1st
					declarations.add(tmpSequences.get(tmpSequences.size() - 1)); // last
				}

				if (tmpFields != null) {
					declarations.add(tmpFields.get(0)); // 1st
					declarations.add(tmpFields.get(tmpFields.size() - 1)); // last
				}
			}

			// This collects calls made from body and response_handler; they are later reduced to
			// functions declared in this class.
			LinkedList<RfFunctionCall> helperFunctionCalls = new LinkedList<RfFunctionCall>();

			//body
			RfFunction bodyMethod = item.getLocalTask("body");
			// A predefined body is neither ordered nor scanned for helper calls.
			if (bodyMethod != null && !bodyMethod.isPredefined()) {
				declarations.add(bodyMethod);
				helperFunctionCalls.addAll(bodyMethod //
						.getFunctionCallsWithPrefix("", 2));
			}

			// response_handler
			RfFunction responseHandlerMethod = item.getLocalFunction("response_handler");
			// response_handler is considered only when a local body task was found, even if that
			// body was predefined and so not added.
			if (bodyMethod != null && responseHandlerMethod != null && // exists?
					(responseHandlerMethod.isPredefined() == false)) {
				declarations.add(responseHandlerMethod);
				helperFunctionCalls.addAll(responseHandlerMethod //
						.getFunctionCallsWithPrefix("", 2));
			}

			LinkedList<RfFunction> helperFunctions = new LinkedList<RfFunction>();
			// The timeout is checked per call, because a large body can yield many calls.
			for (RfFunctionCall helperFunctionCall : helperFunctionCalls) {
				checkTimeout();

				// get RfFunction
				RfFunction function = helperFunctionCall.getFunction();
				if ((function == null) //
						|| (XVMLintUtils.isInOVMMacroCall(project, function)) //
						|| (function.isPredefined())) {
					continue;
				}

				// same class?
				RfNamedElement enclosingScope = function.getEnclosingScope();
				// This is an identity test against the class itself, so functions inherited from
				// other classes are not treated as helpers. The same function called twice appears
				// twice, which does not change its first or last position.
				if (enclosingScope == item) {
					helperFunctions.add(function);
				}
			}

			// Helpers are added after body and response_handler, so any helper declared above them
			// produces a hit.
			if (!helperFunctions.isEmpty()) {
				Collections.sort(helperFunctions, LINE_COMPARATOR); // sort
				declarations.add(helperFunctions.get(0)); // 1st
				declarations.add(helperFunctions.get(helperFunctions.size() - 1)); // last
			}

			// check
			HitElement hitElement = findOrderViolation(declarations);
			// The hit is placed at the misplaced element and names the element it must follow.
			if (hitElement != null) {

				Object current = hitElement.getFirst();
				Object previous = hitElement.getSecond();

				addHit( //
						getElementPath(current), //
						getElementLine(current), //
						new StringBuilder(String.valueOf(getElementName(current))) //
								.append(" must be after ") //
								.append(getElementName(previous)) //
								.append("!")//
								.toString(), //
						getElementReparseInfo(current));
			}
		}
	}
}
