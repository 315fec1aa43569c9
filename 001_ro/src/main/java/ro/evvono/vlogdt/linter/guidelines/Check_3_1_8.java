/*
 * Reports, for each sequence item class, the first declaration found out of the order this check
 * requires: factory macro, fields, constraints, public methods, do_print, do_copy, do_compare,
 * then protected methods. For each class, runCheck gathers each group, sorts it with the inherited
 * LINE_COMPARATOR, and adds only the group's first and last members to a LinkedHashSet. The
 * insertion order of that set therefore encodes the expected sequence. The inherited
 * findOrderViolation then inspects the set, and at most one hit per class is added, naming the
 * misplaced element and the one it must follow.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collections;
import java.util.HashSet;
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
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.parser.MacroCallInfo;
import ro.evvono.vlogdt.parser.MacroCallItem;

/**
 * The enforced order is the insertion order built in runCheck, which also places public methods
 * between the constraints and do_print, and protected methods after do_compare.
 */
@CheckDate("2013-05-30")
@CheckID("XVM.3.1.8")
@CheckName("XVM.3.1.8")
@CheckTitle("Declaration Order")
@CheckDescription("The declaration order shall be as follows:\n"
		+ "1. Factory registration macro (`xvm_object_utils)\n"
		+ "2. item member variables\n"
		+ "3. item member constraints\n"
		+ "4. do_print method\n"
		+ "5. do_copy method\n"
		+ "6. do_compare method")
public class Check_3_1_8 extends AbstractDeclarationOrderCheck {

	public Check_3_1_8(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void runCheck() {
		// Sequence items come from the project map, and an empty map ends the check with no hits.
		Map<String, RfClass> items = project.fSequenceItems;

		if (items.isEmpty()) {
			return;
		}

		// This is built once per run: a backquote followed by the library-prefixed _object_utils
		// name, which is the key later given to MacroCallInfo.getItems.
		String libMacroObjectUtilsName = new StringBuilder("`")//
				.append(OVMUtils.prependLibraryPrefixTo( //
						project.getLibraryKind(), "_object_utils"))//
				.toString();

		for (RfClass item : items.values()) {
			checkTimeout();

			// Insertion order is the required order. Because this is a set, an element added
			// twice, such as a group's only member added as both first and last, appears once.
			LinkedHashSet<Object> declarations = new LinkedHashSet<Object>();

			// other `functions
			HashSet<RfFunction> otherMethods = new HashSet<RfFunction>();

			// do_print
			RfFunction functionDoPrint = item.getLocalFunction("do_print");
			// These three methods are collected so the public and protected filters can exclude
			// them. A method that is not declared locally adds null, which HashSet accepts; the
			// filters skip null entries before testing membership.
			otherMethods.add(functionDoPrint);

			// do_copy
			RfFunction functionDoCopy = item.getLocalFunction("do_copy");
			otherMethods.add(functionDoCopy);

			// do_compare
			RfFunction functionDoCompare = item.getLocalFunction("do_compare");
			otherMethods.add(functionDoCompare);

			// macro
			MacroCallInfo macroCall = item.getMacroCallInfo();
			if (macroCall != null) {
				List<MacroCallItem> macroCallItems = macroCall
						.getItems(libMacroObjectUtilsName);
				if (macroCallItems != null) {
					Collections.sort(macroCallItems, LINE_COMPARATOR); // sort
					declarations.add(macroCallItems.get(0)); // 1st
					declarations.add(macroCallItems.get(macroCallItems.size() - 1)); // last
				}
			}

			// vars
			List<RfField> fields = item.getFields();
			if (fields != null) {
				Collections.sort(fields, LINE_COMPARATOR); // sort

				// This stays null until a field outside any library macro call is seen, so a class
				// whose fields all come from macros contributes no field entry.
				LinkedList<RfField> tmpFields = null;
				for (RfField field : fields) {
					if (field != null && (XVMLintUtils.isInOVMMacroCall( //
							project, field) == false)) {

						if (tmpFields == null) {
							tmpFields = new LinkedList<RfField>();
						}
						tmpFields.add(field);
					}
				}

				if (tmpFields != null) {
					declarations.add(tmpFields.get(0)); // 1st
					declarations.add(tmpFields.get(tmpFields.size() - 1)); // last
				}
			}

			// constraints
			List<RfConstraint> constraints = item.getConstraintsWithPrefix("",
					2, 1);
			// Constraints get the same treatment as fields: they are sorted, filtered against
			// macro calls, and reduced to first and last.
			if (constraints != null) {
				Collections.sort(constraints, LINE_COMPARATOR); // sort

				LinkedList<RfConstraint> tmpConstraints = null;
				for (RfConstraint constraint : constraints) {
					if (constraint != null && (XVMLintUtils.isInOVMMacroCall(
							project, constraint) == false)) {

						if (tmpConstraints == null) {
							tmpConstraints = new LinkedList<RfConstraint>();
						}
						tmpConstraints.add(constraint);
					}
				}

				if (tmpConstraints != null) {
					declarations.add(tmpConstraints.get(0)); // 1st
					declarations.add(tmpConstraints.get(tmpConstraints.size() - 1)); // last
				}
			}

			// public methods
			List<RfFunction> publicMethods = item.getFunctionsWithPrefix("",
					2, 1,
					IRfNamedElement.AccessModifier.SHOW_PUBLIC);
			// Public functions, tasks and constructors are merged into one list and sorted
			// together, so the group's span covers all three kinds.
			publicMethods.addAll(item.getTasksWithPrefix("", 2,
					1,
					IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			publicMethods
					.addAll(item.getConstructorsWithPrefix("", 2,
							1,
							IRfNamedElement.AccessModifier.SHOW_PUBLIC));

			Collections.sort(publicMethods, LINE_COMPARATOR); // sort

			LinkedList<RfFunction> tmpPublicMethods = null;
			for (RfFunction publicMethod : publicMethods) {
				// Predefined functions, functions coming from a library macro call, and do_print,
				// do_copy and do_compare are skipped. Those three get their own fixed slots after
				// this group.
				if (publicMethod != null //
						&& (publicMethod instanceof RfPredefinedFunction == false) //
						&& (XVMLintUtils.isInOVMMacroCall(project, //
								publicMethod) == false) //
						&& (otherMethods.contains(publicMethod) == false)) {

					if (tmpPublicMethods == null) {
						tmpPublicMethods = new LinkedList<RfFunction>();
					}
					tmpPublicMethods.add(publicMethod);
				}
			}

			if (tmpPublicMethods != null) {
				declarations.add(tmpPublicMethods.get(0)); // 1st
				declarations.add(tmpPublicMethods.get(tmpPublicMethods.size() - 1)); // last
			}

			// `do_print
			if (functionDoPrint != null) {
				// Each of the three methods is a single entry, added in this order and only when
				// declared locally.
				declarations.add(functionDoPrint);
			}

			// `do_copy
			if (functionDoCopy != null) {
				declarations.add(functionDoCopy);
			}

			// `do_compare
			if (functionDoCompare != null) {
				declarations.add(functionDoCompare);
			}

			// protected methods
			List<RfFunction> protectedMethods = item.getFunctionsWithPrefix("",
					2, 1,
					IRfNamedElement.AccessModifier.SHOW_PROTECTED);
			protectedMethods.addAll(item.getTasksWithPrefix("", 2,
					1,
					IRfNamedElement.AccessModifier.SHOW_PROTECTED));
			protectedMethods.addAll(item.getConstructorsWithPrefix("",
					2, 1,
					IRfNamedElement.AccessModifier.SHOW_PROTECTED));

			Collections.sort(protectedMethods, LINE_COMPARATOR); // sort

			LinkedList<RfFunction> tmpProtectedMethods = null;
			for (RfFunction protectedMethod : protectedMethods) {
				// Unlike the public filter, this one also requires isProtected() on each
				// candidate.
				if (protectedMethod != null && (protectedMethod.isProtected())
						&& (protectedMethod instanceof RfPredefinedFunction == false) //
						&& (XVMLintUtils.isInOVMMacroCall(project, //
								protectedMethod) == false) //
						&& (otherMethods.contains(protectedMethod) == false)) {

					if (tmpProtectedMethods == null) {
						tmpProtectedMethods = new LinkedList<RfFunction>();
					}
					tmpProtectedMethods.add(protectedMethod);
				}
			}

			if (tmpProtectedMethods != null) {
				declarations.add(tmpProtectedMethods.get(0)); // 1st
				declarations.add(tmpProtectedMethods.get(tmpProtectedMethods //
						.size() - 1)); // last
			}

			// check
			HitElement hitElement = findOrderViolation(declarations);
			// A non-null result pairs the element found out of place (getFirst) with the element
			// it must follow (getSecond). The hit is reported at the first element's path and
			// line.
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
