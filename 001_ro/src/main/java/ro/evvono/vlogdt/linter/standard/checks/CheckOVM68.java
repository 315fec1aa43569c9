/*
 * Reports calls to uvm_object print or sprint, and to any do_print method, whose printer argument
 * is not in an allowed set of printers. A call only counts when its receiver's class is matched
 * through classes fitting baseClassPattern and not through classes fitting skipBaseClassPattern.
 * runCheck fills the two class maps by full name and builds the allowed set. Only if
 * allowDefaultPrinter is on, it then walks every assignment in the project to learn whether
 * uvm_default_printer is ever given a tree printer. That result is kept in defaultPrinterIsTree,
 * which FunctionCallVisitor reads later, so the assignment pass must finish before the call pass
 * starts.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("18.1.8")
@CheckID("XVM68")
@CheckName("XVM68")
@CheckLabel(labels = {RuleLabel.PERFORMANCE, RuleLabel.MESSAGING, RuleLabel.VERIFICATION})
@CheckTitle("Use the tree printer for objects printed often")
@CheckDescription("When objects need to be printed often, it is best to use the tree printer to reduce the formatting overhead but maintain a readable format.\n" +
		"The default printer is the table printer which is slower than the tree printer. The line printer has the same speed as the tree printer but a less readable result.\n\n" +
		"Examples:\n\n" +
		"item.print(); // not allowed\n" +
		"item.print(uvm_default_tree_printer); // allowed\n\n" +
		"if (get_report_max_verbosity_level() > UVM_HIGH)\n" +
		"  item.print(); // allowed iff allowedWithVerbosityLevelGuard is true")
public class CheckOVM68 extends OVMComplianceCheck {
	// An empty pattern turns the check off: populateClassMaps then leaves classesByBase empty and
	// runCheck returns before visiting anything.
	@CheckParameter(defaultValue = "uvm_pkg::uvm_transaction", description = "For all classes that inherit from a class " +
			"that has a name matching baseClassPattern.", name = "baseClassPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.REGEX)
	private Pattern baseClassPattern;
	// With the empty default no class map entry is made, so no receiver is skipped.
	@CheckParameter(defaultValue = "", description = "Skip classes that inherit from a class " +
			"that has a name matching skipBaseClassPattern.", name = "skipBaseClassPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.REGEX)
	private Pattern skipBaseClassPattern;
	// When true, LINE_PRINTER joins TREE_PRINTER in the allowed set.
	@CheckParameter(defaultValue = "false", description = "Allow line printer.", name = "allowLinePrinter",
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowLinePrinter;
	// This only has an effect when the assignment pass in runCheck finds a tree printer assigned
	// to the default printer. Otherwise default-printer arguments are still reported as the table
	// printer.
	@CheckParameter(defaultValue = "false", description = "Allow using the default printer (uvm_pkg::uvm_default_printer)" +
			" when it is set with a uvm_tree_printer instance.", name = "allowDefaultPrinter",
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowDefaultPrinter;
	// The guard search looks at the condition of every enclosing action block, so a guard several
	// levels out counts, not only the nearest one.
	@CheckParameter(defaultValue = "false", description = "When true usages of any printers that are guarded by a check of the verbosity level will not be reported. " +
			"Only the existence of the get_report_max_verbosity_level method call or m_max_verbosity_level in the if expression is checked.",
			name = "allowedWithVerbosityLevelGuard", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	protected boolean allowedWithVerbosityLevelGuard;

	// This is reset and then set by the assignment pass in each runCheck, and it never goes back
	// to false within that pass. FunctionCallVisitor reads it for calls with no argument and for
	// DEFAULT_PRINTER arguments.
	private boolean defaultPrinterIsTree;

	// These are compared with the function's full name. do_print is matched by its simple name
	// instead, so a do_print in any class qualifies.
	private static final List<String> printMethodNames = Arrays.asList("uvm_pkg::uvm_object.sprint",
			"uvm_pkg::uvm_object.print");

	private static final String TABLE_PRINTER = "uvm_pkg::uvm_table_printer";
	private static final String LINE_PRINTER = "uvm_pkg::uvm_line_printer";
	private static final String TREE_PRINTER = "uvm_pkg::uvm_tree_printer";
	private static final String DEFAULT_PRINTER = "uvm_pkg::uvm_default_printer";
	private static final String DEFAULT_TREE_PRINTER = "uvm_pkg::uvm_default_tree_printer";
	private static final String MAX_VERBOSITY_FIELD = "uvm_pkg::uvm_report_handler.m_max_verbosity_level";
	private static final String GET_MAX_VERBOSITY_METHOD = "uvm_pkg::uvm_report_object.get_report_max_verbosity_level";

	// runCheck creates one instance, holding the class maps and allowed printer names it built.
	// Each visited object is treated as a candidate call.
	private class FunctionCallVisitor extends RfHidVisitor {
		private HashMap<String, RfClass> classesByBase;
		private HashMap<String, RfClass> classesBySkipBase;
		private Set<String> allowedPrinters;

		public FunctionCallVisitor(HashMap<String, RfClass> classesByBase,
				HashMap<String, RfClass> classesBySkipBase,
				Set<String> allowedPrinters) {
			this.classesByBase = classesByBase;
			this.classesBySkipBase = classesBySkipBase;
			this.allowedPrinters = allowedPrinters;
		}

		/**
		 * This always returns true so visiting continues; every early return means the object is
		 * not a reportable printer call. The filters check the call shape, that the function is
		 * user-defined, that there is a named enclosing scope whose package is not flagged by
		 * project.isOVMElement, the receiver class, the method name and the verbosity guard. Only
		 * after all of these are the arguments examined.
		 */
		public boolean checkMethodCall(RfHid uvmObjMethod) {
			if (uvmObjMethod == null)
				return true;

			if (!uvmObjMethod.isMethodCall(false))
				return true;

			IRfNamedElement element = uvmObjMethod.getElement();
			if (!(element instanceof RfFunction))
				return true;

			if (element.isPredefined())
				return true;

			// If the parent is not a scope skip this
			if (!(holder instanceof HidHolder))
				return true;

			// This scope is the code that contains the call. Its enclosing package and enclosing
			// action blocks drive the package filter and guard search below.
			IRfScopeElement scope = ((HidHolder) holder).getScope();
			if (scope == null)
				return true;

			// If the parent scope is not a named element skip this
			if (!(scope instanceof RfNamedElement))
				return true;

			// If it's in a excluded package skip this
			RfPackage scopePackage = scope.getEnclosingScope(RfPackage.class);
			if (scopePackage != null && project.isOVMElement(scopePackage))
				return true;

			// This runs once for each candidate that passed the filters above, before the receiver
			// is resolved.
			checkTimeout();
			if (!isUvmObjectReceiver(uvmObjMethod))
				return true;

			String functionName = ((RfNamedElement) element).getFullName();
			if (functionName == null) // invalid functions
				return true;

			String simpleFunctionName = element.getName();
			if (simpleFunctionName == null)
				return true;

			// Example: item.print() resolves to uvm_pkg::uvm_object.print and matches, while a
			// user class's do_print matches only by its simple name.
			boolean isSprint = printMethodNames.contains(functionName);
			boolean isDoPrint = "do_print".equals(simpleFunctionName);
			if (!isSprint && !isDoPrint)
				return true;

			// get the method calls when the method is sprint/print/do_print
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(uvmObjMethod);
			if (methodCalls == null || methodCalls.isEmpty())
				return true;

			// Example: in "if (get_report_max_verbosity_level() > UVM_HIGH) item.print();" the
			// flattened condition holds the function
			// uvm_pkg::uvm_report_object.get_report_max_verbosity_level. The call therefore
			// returns as guarded before any argument is checked.
			if (allowedWithVerbosityLevelGuard) {
				RfActionBlock actionBlock = scope.getEnclosingScope(RfActionBlock.class);

				/* Check if container has action block from where is called, for example flow_controll(if,case..). */
				while (actionBlock != null) {
					// Implicits, selects and arguments are left out of the flattening. Only field
					// and function elements are then compared by full name.
					Collection<IHid> containerHids = HidUtils.flattenToUniqueHids(
							actionBlock.getConditionalBlockExpression(), HidFlatteningOption.IMPLICITS_SELECTS_AND_ARGS_EXCLUDED);

					// Check if the guard of usage of the printer is dependent of the current verbosity level.
					for (IHid hid : containerHids) {
						if (!(hid instanceof RfHid))
							continue;
						IRfNamedElement rfElem = hid.getElement();

						String fullName = null;
						if (rfElem instanceof RfField)
							fullName = ((RfField) rfElem).getFullName();
						if (rfElem instanceof RfFunction)
							fullName = ((RfFunction) rfElem).getFullName();
						if (fullName != null) {
							if (fullName.equals(CheckOVM68.GET_MAX_VERBOSITY_METHOD) ||
									fullName.equals(CheckOVM68.MAX_VERBOSITY_FIELD)) {
								return true; // guarded usage, nothing to report
							}
						}
					}

					// This steps to the next action block outward, so a guard several blocks up
					// still counts. The loop ends when no enclosing action block remains.
					actionBlock = actionBlock.getEnclosingScope().getEnclosingScope(RfActionBlock.class);
				}
			}

			// Each MethodCall is one call site. A hit is placed at that call's line in parserPath,
			// with the called method's declaration reparse info.
			for (MethodCall call : methodCalls) {
				if (call == null) {
					continue;
				}

				// Example: with allowDefaultPrinter false, item.print() gives "Printer
				// 'uvm_pkg::uvm_table_printer' is used by method 'print'!". When a tree printer is
				// assigned to the default printer, the same call is silent.
				if (call.argumentValuesMap == null) {
					// no argument -> by default table printer is used
					if (!defaultPrinterIsTree) {
						String errMsg = "Printer '" + CheckOVM68.TABLE_PRINTER + "' " +
								"is used by method '" + ((RfNamedElement) call.method).getName() + "'!";
						addHit(parserPath, call.occurrence.getLine(), errMsg,
								((RfNamedElement) call.method).getDeclaration().getReparseInfo());
					}
					continue;
				}

				// Every possible value of every argument is judged on its own, so one call can
				// produce several hits.
				for (Map.Entry<IRfFieldElement, Set<IHid>> entry : call.argumentValuesMap.entrySet()) {
					for (IHid hid : entry.getValue()) {
						String printerName = printerNameOf(hid);
						// The break only leaves this argument's remaining values; the call's other
						// arguments are still examined.
						if (printerName == null) {
							// unknown printer, skip the remaining values of this argument
							break;
						}
						// Without a known tree assignment the default printer counts as the table
						// printer, which is never in the allowed set. With one, DEFAULT_PRINTER
						// was already added to allowedPrinters.
						if (CheckOVM68.DEFAULT_PRINTER.equals(printerName)) {
							if (!defaultPrinterIsTree) {
								printerName = CheckOVM68.TABLE_PRINTER;
							}
						}

						// A class that extends none of the three printer classes yields its own
						// full name. That name is never in allowedPrinters, so it is reported too.
						if (!allowedPrinters.contains(printerName)) {
							String errMsg = "Printer '" + printerName + "' " +
									"is used by method '" +
									((RfNamedElement) call.method).getName() + "'!";

							addHit(parserPath, call.occurrence.getLine(), errMsg,
									((RfNamedElement) call.method).getDeclaration().getReparseInfo());
						}
					}
				}
			}

			return true; // continue visiting
		}

		/**
		 * This maps an argument value to a printer constant, to a class's full name, or to null
		 * when the value cannot be classified. A null hid stands for the default printer.
		 */
		private String printerNameOf(IHidObject hid) {
			if (hid == null) {
				// null means the default printer
				return CheckOVM68.DEFAULT_PRINTER;
			}

			switch (hid.getHidKind()) {
				case HID: {
					// hid accesses
					RfHid rfhid = (RfHid) hid;
					IRfNamedElement resolvedType = rfhid.getElement();
					// Only elements that are associated types are classified; any other element of
					// a HID falls through to the null result.
					if (resolvedType instanceof RfAssociatedType) {
						String typeName = ((RfAssociatedType) resolvedType).getFullName();
						// A direct reference to uvm_default_printer is kept as DEFAULT_PRINTER, so
						// defaultPrinterIsTree decides its fate later.
						if (typeName != null && CheckOVM68.DEFAULT_PRINTER.equals(typeName)) {
							return CheckOVM68.DEFAULT_PRINTER;
						}

						resolvedType = LintUtils.resolveAssociatedElement((RfAssociatedType) resolvedType);
						if (resolvedType instanceof RfClass) {
							RfClass resolvedClass = (RfClass) resolvedType;
							// Subclass tests map user printers onto the library names. For
							// example, a class extending uvm_tree_printer yields TREE_PRINTER.
							if (resolvedClass.isSubClass("uvm_table_printer", true)) {
								return CheckOVM68.TABLE_PRINTER;
							}
							if (resolvedClass.isSubClass("uvm_line_printer", true)) {
								return CheckOVM68.LINE_PRINTER;
							}
							if (resolvedClass.isSubClass("uvm_tree_printer", true)) {
								return CheckOVM68.TREE_PRINTER;
							}
							return ((RfClass) resolvedType).getFullName();
						}
					}
					break;
				}
				case IMPLICIT: {
					// null literal
					String implicitName = ((RfHidImplicit) hid).getName();
					// A literal null also means the default printer. Any other implicit falls
					// through to default and ends as null.
					if (implicitName != null && "null".equals(implicitName)) {
						return CheckOVM68.DEFAULT_PRINTER;
					}
				}
				default:
					// others indicate unknown.
					break;
			}

			return null;
		}

		/**
		 * This is true only when the call has a parent access whose associated type resolves to a
		 * class. That class must be a uvm_object subclass, be matched through classesByBase and
		 * not be matched through classesBySkipBase.
		 */
		private boolean isUvmObjectReceiver(RfHid calledMethod) {
			HidAccess parentAccess = calledMethod.getParentAccess();
			if (parentAccess == null)
				return false;

			// Get the object from which the method is called.
			IRfNamedElement associatedElement = parentAccess.getAssociatedType();

			// If the associated element is a type reference, resolve the class type.
			if (associatedElement instanceof RfAssociatedType) {
				associatedElement = LintUtils.resolveAssociatedElement((RfAssociatedType) associatedElement);
			}

			if (associatedElement == null || !(associatedElement instanceof RfClass)) {
				return false;
			}

			// is associated class (class resolved) is not subclass of uvm_object -> skip.
			if (!((RfClass) associatedElement).isSubClass("uvm_object", true)) {
				return false;
			}

			// check if there is any class selected from same map that matches the class resolved.
			if (!LintUtils.isOrHasAncestorInMap((RfClass) associatedElement, classesByBase)) {
				return false;
			}

			// if there are classes in skip map and there is any class from this map that matches the class resolved -> skip.
			if (!classesBySkipBase.isEmpty()) {
				if (LintUtils.isOrHasAncestorInMap((RfClass)associatedElement, classesBySkipBase))
					return false;
			}

			return true;
		}

		/**
		 * Every visited object is cast to RfHid. checkMethodCall treats null and HIDs that are not
		 * method calls as nothing to report.
		 */
		@Override
		public boolean visit(IHidObject object) {
			return checkMethodCall((RfHid) object);
		}
	}

	public CheckOVM68(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Nothing is visited when the project has no reflection model or when no class matches
	// baseClassPattern.
	@Override
	public void runCheck() {
		RfProject rfproject = project.getRfProject();
		if (rfproject == null) {
			return;
		}

		HashMap<String, RfClass> classesByBase = new HashMap<>();
		HashMap<String, RfClass> classesBySkipBase = new HashMap<>();
		populateClassMaps(classesByBase, classesBySkipBase);
		if (classesByBase.isEmpty())
			return;

		// TREE_PRINTER is always allowed; the line and default printers are added only through
		// their parameters.
		Set<String> allowedPrinters = new HashSet<>();
		allowedPrinters.add(CheckOVM68.TREE_PRINTER);
		if (allowLinePrinter)
			allowedPrinters.add(CheckOVM68.LINE_PRINTER);

		// preprocess uvm_default_printer field to see if it was assigned with uvm_default_tree_printer or another tree printer
		defaultPrinterIsTree = false;
		if (allowDefaultPrinter) {
			// This pass visits every operator in the project and always returns true to keep
			// visiting. It can only set defaultPrinterIsTree to true.
			rfproject.visitHidObject(rfproject, new HidOperatorVisitor(null, false) {
				@Override
				public boolean visit(HidOperator operator) {
					// only declarations and simple (non compound) assignments
					if (!operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)
							&& !operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
						return true;
					}

					if (scope == null) {
						return true;
					}

					IHidObject lhOperand = operator.getLHValue();
					if (!(lhOperand instanceof RfHid)) {
						return true;
					}

					IRfNamedElement lhElement = ((RfHid) lhOperand).getElement();
					if (!(lhElement instanceof RfField)) {
						return true;
					}

					// The left side must be exactly the field uvm_pkg::uvm_default_printer.
					if (!((RfField) lhElement).getFullName().equals(CheckOVM68.DEFAULT_PRINTER)) {
						return true;
					}

					ListContainer<IHidObject> rhOperands = operator.getRHValues();
					// Only a single right-hand operand that refers to a field is considered.
					if (rhOperands == null || rhOperands.size() != 1) {
						return true;
					}

					IHidObject rhOperand = rhOperands.get(0);
					if (!(rhOperand instanceof RfHid)) {
						return true;
					}

					IRfNamedElement rhElement = ((RfHid) rhOperand).getElement();
					if (!(rhElement instanceof RfField)) {
						return true;
					}

					// Example: "uvm_default_printer = uvm_default_tree_printer;" sets the flag
					// here. Assigning a field whose class extends uvm_tree_printer sets it through
					// the subclass test below.
					if (((RfField) rhElement).getFullName().equals(CheckOVM68.DEFAULT_TREE_PRINTER)) {
						defaultPrinterIsTree = true;
						return true;
					}

					RfClass assignedClass = LintUtils.getClassOfField((RfField) rhElement);
					if (assignedClass == null) {
						return true;
					}

					if (assignedClass.isSubClass("uvm_tree_printer", true)) {
						defaultPrinterIsTree = true;
						return true;
					}
					return true;
				}
			});
		}
		// This runs after the assignment pass so the allowed set reflects any tree assignment
		// found there.
		if (defaultPrinterIsTree) {
			allowedPrinters.add(CheckOVM68.DEFAULT_PRINTER);
		}

		// check all printer usages
		rfproject.visitHidObject(rfproject, new FunctionCallVisitor(classesByBase, classesBySkipBase, allowedPrinters));
	}

	// Both maps are keyed by full class name. An empty pattern string leaves its map empty, and a
	// pattern must match the whole full name. For example, the default uvm_pkg::uvm_transaction
	// matches only that one class.
	private void populateClassMaps(HashMap<String, RfClass> classesByBase,
			HashMap<String, RfClass> classesBySkipBase) {
		Collection<RfClass> classes = project.getAllClasses();
		for (RfClass clazz : classes) {
			if (!baseClassPattern.pattern().isEmpty() && baseClassPattern.matcher(clazz.getFullName()).matches()) {
				classesByBase.put(clazz.getFullName(), clazz);
			}

			if (!skipBaseClassPattern.pattern().isEmpty() && skipBaseClassPattern.matcher(clazz.getFullName()).matches()) {
				classesBySkipBase.put(clazz.getFullName(), clazz);
			}
		}
	}

}
