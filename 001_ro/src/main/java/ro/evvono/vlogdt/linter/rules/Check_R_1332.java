/*
 * Flags writes to module or interface signals made from verification classes. Such a write is
 * reported in any class that does not derive from the project's driver class. In a driver class it
 * is reported only when the right-hand side reads a field that checkIndirectDriver rejects.
 * runCheck resolves the skip list, finds the library's void base class and runs a
 * LocalHidOperatorVisitor over each qualifying class. The visitor inspects every assignment and
 * hands the right-hand reads to checkIndirectDriver; skipClasses must be loaded before any class
 * is visited, which runCheck does first.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.18")
@CheckID("R.1332")
@CheckName("R.1332")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.DRIVER, RuleLabel.ASSIGNMENT, RuleLabel.MODULE,
		RuleLabel.INTERFACE, RuleLabel.VERIFICATION })
@CheckTitle("Signal driving should only be done in drivers")
@CheckDescription("This check flags assignments to module and interface signals done in XVM classes "
		+ "that are not drivers.\nIt also flags such assignments done in drivers if the right hand side "
		+ "of the assignment contains a non-driver field or it is not a sequence item.\n\nExamples:\n\n"
		+ "class my_monitor extends xvm_monitor;\n\tmonitor_field = 3;\n\n\t// monitor implementation\n\n"
		+ "\ttask monitor_task();\n\t\tvif.a <= 3;\t\t\t\t\t\t\t// not allowed\n\tendtask\nendclass\n\n"
		+ "class my_driver extends xvm_driver;\n\tmy_monitor mon;\n\n\t// driver implementation\n\n"
		+ "\ttask driver_task();\n\t\tvif.a <= 3;\t\t\t\t\t\t\t// allowed\n"
		+ "\t\tvif.a <= mon.monitor_field;\t\t\t// not allowed\n\tendtask\nendclass\n\n" + "Check supports pre-waiving.")
public class Check_R_1332 extends OVMComplianceCheck {

	// Holds the full class names given through this check parameter; runCheck resolves them into
	// skipClasses before any class is visited.
	@CheckParameter(name = "skipBaseClasses", description = "Comma separated list of full names of classes for "
			+ "which the extending classes can drive signals.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<String> skipBaseClasses;
	// Resolved form of skipBaseClasses; names that do not resolve to a class are dropped, so an
	// empty set means no class is skipped. It stays null until loadSkipClasses runs, and runCheck
	// calls isEmpty on it.
	private HashSet<RfClass> skipClasses;

	// Doubled single quotes are MessageFormat's escape for a literal quote, so the message shows
	// the names in single quotes; {0} is the signal and {1} the class.
	private final static String NOT_DRIVER_MESSAGE = "Signal ''{0}'' is driven in class ''{1}'', which is not a driver!";
	// {2} is the class found for the read field, or the field's own full name when no class is
	// found for it.
	private final static String INDIRECT_DRIVER_MESSAGE = "Signal ''{0}'' is indirectly driven in class ''{1}'' by the ''{2}'' field, which is not a driver field!";

	public Check_R_1332(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Rebuilds the set from scratch on each call, so entries from an earlier run do not remain;
	// each name is looked up with getClass(fullName, true).
	public void loadSkipClasses(HashSet<String> skipClassNames) {
		skipClasses = new HashSet<>();
		for (String fullName : skipClassNames) {
			RfClass cls = project.getRfProject().getClass(fullName, true);
			if (cls != null) {
				skipClasses.add(cls);
			}
		}
	}

	@Override
	public void runCheck() {
		loadSkipClasses(skipBaseClasses);
		// Only classes deriving from the library's prefixed _void class inside its prefixed _pkg
		// package are checked; if the project has no such class, the check reports nothing.
		RfClass rc = project.getRfProject().getClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg") + "::"
				+ OVMUtils.getPrefixedName(project.getLibraryKind(), "_void"), true);
		if (rc == null) {
			return;
		}
		for (RfNamedElement element : project.getAllNonXVMClasses()) {
			if (!(element instanceof RfClass)) {
				continue;
			}
			RfFileDef file = element.getFile();
			// Classes with no file, or whose path is null or waived, are skipped before the
			// timeout check and the visit.
			if (file == null || isExcludedPath(file.getParserPath())) {
				continue;
			}

			checkTimeout();
			// A class is visited when it derives from the void base and, if a skip list exists,
			// from none of its classes. The visitor is told whether the class also derives from
			// the driver class, which decides between the direct message and the indirect test.
			if (LintUtils.hasAncestor((RfClass) element, rc)
					&& (skipClasses.isEmpty() || !LintUtils.hasAncestorIn((RfClass) element, skipClasses))) {
				element.visitHidObject(null, new LocalHidOperatorVisitor(
						LintUtils.hasAncestor((RfClass) element, project.driverClass), element.getFullName()));
			}
		}
	}

	// Walks the operators of one class and keeps the driver flag and the class's full name for the
	// hit messages.
	private final class LocalHidOperatorVisitor extends HidOperatorVisitor {
		private boolean driverClass;
		private String className;

		private LocalHidOperatorVisitor(boolean driverClass, String className) {
			super(null, false);
			this.driverClass = driverClass;
			this.className = className;
		}

		@Override
		public boolean visit(HidOperator object) {
			// Operators outside any class scope are ignored; returning true lets the traversal go
			// on.
			if (((RfNamedElement) scope).getEnclosingScope(RfClass.class) == null) {
				return true;
			}
			if (object.isAssignment()) {
				IHidObject lhValue = object.getLHValue();

				// Replaces an access with its parent hid until no access remains; only the element
				// of the resulting hid decides whether a module or interface signal is written.
				while (lhValue instanceof RfHidAccess) {
					lhValue = ((RfHidAccess) lhValue).getParentHid();
				}

				if (lhValue instanceof RfHid) {
					if (((RfHid) lhValue).getElement() instanceof RfField field) {
						RfNamedElement scope = field.getEnclosingScope();
						if ((scope instanceof RfInterface) || (scope instanceof RfModule)) {
							// Outside a driver, any such write is reported at once, whatever the
							// right-hand side holds.
							if (!driverClass) {
								addHit(parserPath, object.getOccurrence(),
										MessageFormat.format(NOT_DRIVER_MESSAGE, field.getFullName(), className));
							} else {
								// In a driver, only the first right-hand value is examined; a
								// write with no right-hand value is accepted.
								IHidObject rvhObject = object.getFirstRHValue();
								if (rvhObject == null) {
									return true;
								}
								if (rvhObject instanceof RfHidOperator) {
									HidOperator operator = (HidOperator) rvhObject;
									// Gathers every hid the right-hand expression reads, so a
									// rejected field anywhere in it, including inside a ternary
									// operand, can raise a hit.
									Set<IHid> rhsHids = new HashSet<>();
									Predicate<IHidObject> predicat;
									// Adds the hid of each flattened object. For a ternary, it
									// takes the hid of every operand in getRHValues, plus the
									// flattened hids of operands that are operators, and then
									// returns false for the ternary itself.
									predicat = obj -> {
										if (obj instanceof RfHidOperator && ((RfHidOperator) obj).isConditionalTernary()) {
										    for (IHidObject innerObj : ((RfHidOperator) obj).getRHValues()) {
										        IHid fromInnerObj = HidUtils.getHidFrom(innerObj);
										        if (fromInnerObj != null) {
										            rhsHids.add(fromInnerObj);
										        }
										       Set<IHid> innerIHids = new HashSet<>();
											   if (innerObj instanceof RfHidOperator) {
												   innerIHids = HidUtils.flattenToHids(innerObj, EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
											   }
											   if (innerIHids != null) {
											       rhsHids.addAll(innerIHids);
										       }
										    }
										    // there can be nested ternary but that case is covered
										    return false;
										}
										IHid fromObj = HidUtils.getHidFrom(obj);
										if (fromObj != null) {
										    rhsHids.add(fromObj);
										}
									    return true;
									};
									// A top-level ternary is flattened operand by operand, so the
									// predicate starts from its operands; a ternary with no
									// operand list is accepted.
									if (operator.isConditionalTernary()) {
										ListContainer<IHidObject> opers = operator.getRHValues();
										if (opers == null) {
											return true;
										}
										for (IHidObject oper : opers) {
											HidUtils.flattenToObjects(predicat, oper, 
													EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
										}
									} else {
										HidUtils.flattenToObjects(predicat, rvhObject, 
												EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
									}
									if (rhsHids == null || rhsHids.isEmpty()) {
										return true;
									}
									// Stops at the first hid that produces a hit, so one
									// assignment gets at most one indirect-driver message;
									// visiting continues either way.
									for (IHid rhsHid : rhsHids) {
										if (checkIndirectDriver(rhsHid, field, object)) {
											return true;
										}
									}
									return true;
								}
								// A right-hand side that is not an operator is checked directly; a
								// literal such as 3 is neither a hid nor an access, so
								// checkIndirectDriver returns false and the write is allowed.
								checkIndirectDriver(rvhObject, field, object);
							}
						}
					}
				}
			}
			return true;
		}

		/**
		 * Returns true only when it adds a hit. It resolves the read hid to a field and accepts it
		 * when the field's class derives from the sequence item class. It also accepts it when
		 * getClassOfField gives no class and the field lies in no class or in a driver class;
		 * anything else is reported.
		 */
		private boolean checkIndirectDriver(IHidObject rvhObject, RfField fileLhs, HidOperator object) {
			Hid h = null;
			if (rvhObject instanceof RfHidAccess) {
				h = ((RfHidAccess) rvhObject).getParentHid();
			} else if (rvhObject instanceof RfHid) {
				h = (Hid) rvhObject;
			} else {
				return false;
			}
			if (!(h instanceof RfHid)) {
				return false;
			}
			if (h.getElement() instanceof RfThisImplicitVariable) {
				// allowed for self assignment
				return false;
			}
			// A hid reached through an access is replaced by that access's parent hid before the
			// climb; with no access, the hid itself must name the field.
			if (h.getParentAccess() != null) {
				HidAccess access = h.getParentAccess();
				if (access == null) {
					return false;
				}
				h = access.getParentHid();
				if (h == null) {
					return false;
				}
				// climb the access chain until its root or a member accessed through 'this'
				while (h != null && h.getParentAccess() != null
						&& (h.getParentAccess().getParentHid() == null || !(h.getParentAccess()
								.getParentHid().getElement() instanceof RfThisImplicitVariable))) {
					h = h.getParentAccess().getParentHid();
				}
				if (h == null) {
					return false;
				}
			}
			// Only fields are judged; a hid that names any other kind of element is let through.
			if (!(h.getElement() instanceof RfField)) {
				return false;
			}
			RfField field = (RfField) h.getElement();
			RfClass srcClass = LintUtils.getClassOfField(field);
			if (srcClass == null) {
				RfClass enclosingClass = field.getEnclosingScope(RfClass.class);
				if ((enclosingClass == null) || LintUtils.hasAncestor(enclosingClass, project.driverClass)) {
					return false;
				}
			}
			// A field whose class derives from the sequence item class never raises a hit, since
			// that is the data source a driver is allowed to use.
			if (srcClass != null && LintUtils.hasAncestor(srcClass, project.sequenceItemClass)) {
				return false;
			}
			addHit(parserPath, object.getOccurrence(),
					MessageFormat.format(INDIRECT_DRIVER_MESSAGE, fileLhs.getFullName(), className,
							srcClass != null ? ((RfNamedElement) srcClass).getFullName() : field.getFullName()));
			return true;
		}

	}

	// A null path counts as excluded, so classes with no parser path are never visited.
	public boolean isExcludedPath(ParserPath path) {
		if (path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
