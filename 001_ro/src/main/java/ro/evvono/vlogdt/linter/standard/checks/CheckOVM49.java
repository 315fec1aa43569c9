/*
 * Checks that each test class in project.testClasses declares a field whose type is a testbench
 * class matched by testbenchClassNamePattern, and that it creates that testbench in the build
 * phase method. Like CheckOVM46, it fills in AbstractBuildPhaseCreationCheck hooks, but here the
 * scanned classes are tests rather than pattern matches. The testbench set comes from the pattern
 * map, which is looked up again in onElement, findCreationFields and isInstantiableClass.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("XVM49")
@CheckName("XVM49")
@CheckTitle("Test Instantiates Testbench")
@CheckDescription("The test class must instantiate the testbench(sve).\n"
		+ "Exception: Virtual tests are skipped.\n"
		+ "Related checks: ARAD, ARAI, ARMI, ARDI, ARSI, ARAS, XVM28, XVM49, XVM51, XVM52, XVM60.\n\n"
		+ "Note: Properly instantiated means that they should be created using class_name::type_id::create() method inside the build phase.\n"
		+ "See the example in rule XVM51.\n\n"
		+ "Check supports pre-waiving.")
@CheckReapplyDisable
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.TEST, RuleLabel.TESTBENCH, RuleLabel.CLASS_INSTANTIATION,
		RuleLabel.VERIFICATION })
@CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = true)
public class CheckOVM49 extends AbstractBuildPhaseCreationCheck {

	public CheckOVM49(OVMProject par, OVMComplianceCategory category) {
		super(par, category);

		// Assigned after super() returns, so it replaces whatever value the base constructor left
		// in this inherited flag.
		skipPushMethods = false;
	}

	@Override
	protected Collection<RfClass> onElement() {
		// Check if it makes sense
		if (getClassesByParam("testbenchClassNamePattern").isEmpty()) {
			return null;
		}
		return project.testClasses.values();
	}

	@Override
	protected Set<RfField> findCreationFields(final RfClass rc) {
		final Set<RfField> rez = new HashSet<>();
		// Same listing call as in CheckOVM46 except for the third argument, which is 2 here
		// instead of 1.
		List<RfField> fields = rc.getFieldsWithPrefix("", 2, 2,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		// A null or empty field list yields an empty set, never null.
		if (fields == null || fields.isEmpty()) {
			return rez;
		}

		for (final RfField field : fields) {
			// Testbenches
			final RfClass creationClass = LintUtils.getClassOfField(field);
			// Compares the field class's full name with the map's keys, so a field counts only
			// when the map is keyed by full names. The pattern map is fetched again for every
			// field.
			if (creationClass != null
					&& (getClassesByParam("testbenchClassNamePattern").containsKey(creationClass.getFullName()))) {
				rez.add(field);
			}
		}

		return rez;
	}

	@Override
	public void onNoFields(RfClass sc) {
		// Raised on the test class itself; for example, a test base_test with no testbench field
		// gets "Test class 'base_test' does not instantiate any testbench".
		addHit(sc, "Test class '" + sc.getName() + "' does not instantiate any testbench");
	}

	@Override
	public void checkField(final RfClass rc, final RfField field) {
		// Reported on the field. The testbench name comes from the field's declared class, and rc
		// is the test that declares the field.
		addHit(field, "Testbench '" + LintUtils.getClassOfField(field).getName()
				+ "' is not properly instantiated in test class '" + rc.getName() + "'");
	}

	@Override
	public void reportFieldCreation(final ParserPath path, IRfNamedElement param, final RfHid hid) {
		addHits(path, hid, "Testbench '" + param.getName() + "' is instantiated outside a function!");
	}

	@Override
	public void reportOtherCreation(final ParserPath path, IRfNamedElement param, final RfHid hid) {
		// The phase method name in the message comes from project.getBuildPhaseMethodName()
		// instead of a fixed string.
		addHits(path, hid, "Testbench '" + param.getName() + "' is instantiated out of a "
				+ project.getBuildPhaseMethodName() + "() method");
	}

	@Override
	protected boolean isInstantiableClass(RfClass cl) {
		// Compares RfClass objects with the map's values, not full names with its keys as
		// findCreationFields does.
		return getClassesByParam("testbenchClassNamePattern").containsValue(cl);
	}
}
