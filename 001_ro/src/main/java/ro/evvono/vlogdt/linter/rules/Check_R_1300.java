/*
 * Reports calls to factory override methods made from classes that derive from the library object
 * base class but not from the project's test class. runCheck first gathers the override functions
 * through collectOverrideMethods. It then walks every hid of each non-test subclass and adds a hit
 * at each occurrence whose element is one of those functions. The set merges the map keys returned
 * by reportTimeouts with the set_type_override and set_inst_override functions of the component
 * registry class. For library kind 2 it also adds the four set_*_override_by_* functions of the
 * default factory class.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractOverrideMethodCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.1")
@CheckID("R.1300")
@CheckName("R.1300")
@CheckLabel(labels = {RuleLabel.FACTORY_OVERRIDE, RuleLabel.TEST, RuleLabel.VERIFICATION})
@CheckTitle(value = "Do not use factory overrides outside of tests")
@CheckDescription(value = "This rule flags the usage of type and instance overrides outside of class xvm_test.\n\n" +

		"Examples:\n" +
		"class object_class extends xvm_object;\n" +
		"\tfunction void foo();\n" +
		"\t\txvm_factory::get().set_type_override_by_type(original_type, override_type, 1); // NOT ALLOWED\n" +
		"\tendfunction\n" +
		"endclass\n\n" +

		"class test_class extends xvm_test;\n" +
		"\tfunction void foo();\n" +
		"\t\txvm_factory::get().set_type_override_by_type(original_type, override_type, 1); // ALLOWED\n" +
		"\tendfunction\n" +
		"endclass\n\n" +

		"Check supports pre-waiving.")
public class Check_R_1300 extends AbstractOverrideMethodCheck {

	/*
	 * Name of the methodology's object base class (e.g. "uvm_object")
	 */
	private final String objectSuffix = OVMUtils.addPrefix(project.getLibraryKind(), "_object");


	public Check_R_1300(OVMProject controller, OVMComplianceCategory category) {
		super(controller, category);
	}

	@Override
	public void runCheck() {

		Set<RfFunction> overrides = collectOverrideMethods();

		// Built as "_pkg::" plus objectSuffix and then prefixed, so the package part gets the
		// library-kind prefix as well as the class part.
		String name = "_pkg::" + objectSuffix;
		name = OVMUtils.addPrefix(project.getLibraryKind(), name);

		RfClass base = project.getRfProject().getClass(name, true);

		Set<RfClass> derivedClasses = project.getAllXVMSubClasses(base);
		for (RfClass derived : derivedClasses) {

			// Subclasses of the test class are where overrides are allowed, so their bodies are
			// not visited at all.
			if (LintUtils.hasAncestor(derived, project.testClass)) {
				continue;
			}

			derived.visitHidObject(null, new RfHidVisitor() {
				@Override
				public boolean visit(IHidObject obj) {
					return visitHid((RfHid) obj);
				}

				public boolean visitHid(RfHid hid) {

					// checkTimeout runs for every visited hid, whether or not its path is waived.
					checkTimeout();

					if (isFiltered(parserPath)) {
						return true;
					}

					// Only hids that resolve to a function can be override calls. Matching is by
					// the resolved element, so a same-named method of another class does not
					// match.
					IRfNamedElement el = hid.getElement();
					if (!(el instanceof RfFunction)) {
						return true;
					}

					if (overrides != null && !overrides.contains(el)) {
						return true;
					}

					// The hit is placed at the hid's own occurrence in the current parser path,
					// not at the enclosing class.
					addHit(parserPath, hid.getOccurrence(),
							"Method '" +
									((RfNamedElement) el).getName() +
									"' is used to override outside of a test!");

					return true;
				}
			});
		}
	}

	/*
	 * Collects the factory override methods that must not be called outside of tests
	 */
	private Set<RfFunction> collectOverrideMethods() {

		// Duplicates collapse in the set when the same function comes both from reportTimeouts and
		// from the lookups below.
		Set<RfFunction> result = new HashSet<>();

		// onElement supplies the package to search; without it the method returns null rather than
		// an empty set.
		RfPackage pkg = onElement();
		if (pkg == null) {
			return null;
		}

		Map<? extends RfFunction, ?> methods = reportTimeouts();
		if (methods != null) {
			result.addAll(methods.keySet());
		}

		methods = null;
		// Each lookup is optional: a registry class or function that cannot be found simply adds
		// nothing.
		RfClass registry = findRegistryClass(pkg, "_component_registry");
		if (registry != null) {

			RfFunction f = findOverrideFunction(registry, "set_type_override");
			if (f != null) {
				result.add(f);
			}

			f = findOverrideFunction(registry, "set_inst_override");
			if (f != null) {
				result.add(f);
			}
		}

		// The factory's by_type and by_name variants are added only when the library kind is 2.
		if (project.getLibraryKind() == 2) {

			RfClass factory = findRegistryClass(pkg, "_default_factory");
			if (factory != null) {

				RfFunction f = findOverrideFunction(factory, "set_type_override_by_type");
				if (f != null) {
					result.add(f);
				}

				f = findOverrideFunction(factory, "set_type_override_by_name");
				if (f != null) {
					result.add(f);
				}

				f = findOverrideFunction(factory, "set_inst_override_by_type");
				if (f != null) {
					result.add(f);
				}

				f = findOverrideFunction(factory, "set_inst_override_by_name");
				if (f != null) {
					result.add(f);
				}
			}
		}

		return result;
	}

	// Waivers are matched against the path and this check.
	private boolean isFiltered(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
