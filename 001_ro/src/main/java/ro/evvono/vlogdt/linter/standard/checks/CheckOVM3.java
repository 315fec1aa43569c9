/*
 * Reports classes derived from the library base classes that lack a new() constructor or whose
 * constructor never calls super.new(). runCheck walks every non-library class and drops waived
 * files, classes whose whole hierarchy holds only static members, classes outside the library
 * prefix, and optionally skipped ones, before it looks up the constructor. isTriviallyEmpty
 * memoizes its per-class answer in verifiedClasses, which persists across the loop and the
 * recursion until unregisterCache clears it. isSuperCall is the predicate handed to
 * LintUtils.collectHids to recognise a super.new() call.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("XVM3")
@CheckName("XVM3")
@CheckLabel(labels = { RuleLabel.CONSTRUCTOR, RuleLabel.SUPER, RuleLabel.CLASS, RuleLabel.VERIFICATION })
@CheckTitle("Mandatory constructor calling super.new()")
@CheckDescription("Verify the existence of the new() constructor for all classes extended from xvm_*, like xvm_sequence_item, xvm_test, xvm_env, xvm_driver, etc.\n"
		+ "The constructor must call super.new().\n" + "\n" + "Check supports pre-waiving.")
public class CheckOVM3 extends OVMComplianceCheck {

	// Memo of isTriviallyEmpty results keyed by class, so an ancestor shared by many classes is
	// evaluated once per cache lifetime.
	private Map<RfClass, Boolean> verifiedClasses = new HashMap<>();

	@CheckParameter(name = "skipVirtualClasses", type = CheckParameterType.BOOLEAN, description = "When true, virtual classes are skipped.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean skipVirtualClasses;

	public CheckOVM3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Library-kind prefix joined with an underscore; isSubClass below uses it to decide
		// whether a class descends from a library base class.
		String prefix = OVMUtils.buildPrefix(project.getLibraryKind(), "_");

		for (RfNamedElement clazz : project.getAllNonXVMClasses()) {

			checkTimeout();

			if (isFileExcluded(clazz.getFile())) {
				continue;
			}

			if (isTriviallyEmpty(clazz)) {
				continue;
			}

			// The casts are sound because isTriviallyEmpty returns true, and so skips the element,
			// for anything that is not an RfClass.
			if (!((RfClass) clazz).isSubClass(prefix, false) || isSkippedClass((RfClass) clazz)) {
				continue;
			}

			RfFunction newFunction = clazz.getConstructorWithPrefix("new", 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// A predefined constructor is treated the same as no constructor and falls through to
			// the missing-constructor hit.
			if (newFunction != null && !(newFunction instanceof RfPredefinedFunction)) {
				// One result is collected per matching element, and the hit fires when every
				// result is false. It also fires when the collection is empty, because allMatch on
				// an empty stream yields true.
				if (LintUtils.collectHids(newFunction, ctx -> isSuperCall(ctx.getHid(), "new"), this).stream()
						.allMatch(element -> element.equals(false))) {
					addHit(newFunction, "'" + clazz.getFullName() + ".new()' doesn't call 'super.new()'!");
				}
			} else {
				addHit(clazz, "'" + clazz.getFullName() + ".new()' is missing!");
			}
		}
	}

	// A class is trivially empty when every ancestor is, and its own members are only predefined
	// ones, parameters, constructors, type aliases or static-qualified ones. For example, a class
	// declaring one non-static field is not. Non-class elements count as empty so that runCheck
	// skips them.
	private boolean isTriviallyEmpty(RfNamedElement clazz) {
		if (!(clazz instanceof RfClass)) {
			return true;
		}

		RfClass rootClass = ((RfClass) clazz).getParent();
		// A specialized parent is replaced by its generic class, so the memo and the member scan
		// use the generic declaration.
		if (rootClass instanceof RfSpecializedClass) {
			rootClass = ((RfSpecializedClass) rootClass).getGenericClass();
		}

		Boolean trivial = true;

		while (rootClass != null) {
			if (!verifiedClasses.containsKey(rootClass)) {
				// The recursive call evaluates and caches this ancestor together with its own
				// ancestors, then the walk moves up one level.
				trivial = trivial && isTriviallyEmpty(rootClass);
				rootClass = rootClass.getParent();
			} else {
				// A cached ancestor ends the walk. A cached false is propagated and cached for
				// this class at once; a cached true replaces the running result and stops the
				// climb.
				trivial = verifiedClasses.get(rootClass);

				if (!trivial) {
					verifiedClasses.put(((RfClass) clazz), trivial);
					return trivial;
				}
				break;
			}
		}

		// A non-trivial ancestor makes this class non-trivial without scanning its own members.
		if (!trivial) {
			verifiedClasses.put(((RfClass) clazz), trivial);
			return trivial;
		}
		for (RfNamedElement element : ((RfClass) clazz).getMembers()) {
			if (element.isPredefined()) {
				continue;
			}

			if (element instanceof RfField && ((RfField) element).isAnyParameter()) {
				continue;
			}

			if (element instanceof RfFunction && ((RfFunction) element).isConstructor()) {
				continue;
			}

			if (element instanceof RfTypeAlias) {
				continue;
			}

			// The first member without a static qualifier ends the scan; static-only members do
			// not make a class non-trivial.
			if (!element.hasObjectStaticQualifier()) {
				trivial = false;
				break;
			}
		}

		verifiedClasses.put(((RfClass) clazz), trivial);
		return trivial;
	}

	private boolean isSkippedClass(RfClass clazz) {
		if (skipVirtualClasses && clazz.isVirtual()) {
			return true;
		}

		// no need to create matches for uvm_void derived classes
		if (clazz.getParent() != null && clazz.getParent().getFullName().equals("uvm_pkg::uvm_void")) {
			return true;
		}

		return false;
	}

	// True only for a call written through super, such as super.new(...) when name is "new". A
	// plain new(...), or a call whose parent hid refers to any other element, returns false. The
	// identity comparisons always hold and only bind the casts to local variables.
	protected boolean isSuperCall(RfHid hid, String name) {
		IRfNamedElement element = hid.getElement();
		RfFunction function;
		if (element instanceof RfFunction && (function = (RfFunction) element) == (RfFunction) element) {
			if (function.getName().equals(name)) {
				Hid parentHid = hid.getParentHid();
				RfHid parent;
				if (parentHid instanceof RfHid && (parent = (RfHid) parentHid) == (RfHid) parentHid) {
					if ((parent.getElement() instanceof RfSuperImplicitVariable)) {
						return true;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	private boolean isFileExcluded(RfFileDef rfFile) {
		// An element with no file cannot be waived by path, so it is always checked.
		if (rfFile == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rfFile.getParserPath(), this);
	}

	@Override
	public void unregisterCache() {
		// Clearing the memo after the base cleanup makes the next run recompute every class.
		super.unregisterCache();
		verifiedClasses.clear();
	}

}
