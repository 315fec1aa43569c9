/*
 * Checks that each testbench class, meaning each class matched by testbenchClassNamePattern,
 * declares at least one env-typed field and creates it in the expected place. It fills in hooks of
 * AbstractBuildPhaseCreationCheck: onElement supplies the classes to scan, and findCreationFields
 * and isInstantiableClass both decide what counts as an env through project.isEnv. The remaining
 * overrides turn each reported situation into a hit message, placed on the class, the field or the
 * creation site.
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
@CheckID("XVM46")
@CheckName("XVM46")
@CheckTitle("Testbench Instantiates environment")
@CheckDescription("The testbench class instantiates one or more envs.\n"
		+ "Exception: Virtual testbenches are skipped.\n"
		+ "Related checks: ARAD, ARAI, ARMI, ARDI, ARSI, ARAS, XVM28, XVM49, XVM51, XVM52, XVM60.\n\n"
		+ "Note: Properly instantiated means that they should be created using class_name::type_id::create() method inside the build phase.\n"
		+ "See the example in rule XVM51.\n\n"
		+ "Check supports pre-waiving.")
@CheckReapplyDisable
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.TESTBENCH, RuleLabel.ENVIRONMENT,
		RuleLabel.CLASS_INSTANTIATION, RuleLabel.VERIFICATION })
@CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = true)
public class CheckOVM46 extends AbstractBuildPhaseCreationCheck {

	public CheckOVM46(OVMProject par, OVMComplianceCategory category) {
		super(par, category);

		// Assigned after super() returns, so it replaces whatever value the base constructor left
		// in this inherited flag.
		skipPushMethods = false;
	}

	@Override
	protected Collection<RfClass> onElement() {
		// An empty match set yields an empty collection here, whereas CheckOVM49 returns null in
		// the same situation.
		return getClassesByParam("testbenchClassNamePattern").values();
	}

	@Override
	protected Set<RfField> findCreationFields(final RfClass rc) {
		final Set<RfField> rez = new HashSet<>();
		List<RfField> fields = rc.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		// A null or empty field list yields an empty set, never null.
		if (fields == null || fields.isEmpty()) {
			return rez;
		}

		for (final RfField field : fields) {
			// Envs
			final RfClass creationClass = LintUtils.getClassOfField(field);
			// Fields whose type does not resolve to a class are skipped. A field is kept only when
			// project.isEnv accepts its class, and the set drops duplicate fields.
			if (creationClass != null && project.isEnv(creationClass)) {
				rez.add(field);
			}
		}

		return rez;
	}

	@Override
	public void onNoFields(RfClass sc) {
		// Raised on the testbench class itself, for example "Testbench 'tb' does not instantiate
		// any env!" for a class tb with no env field.
		addHit(sc, "Testbench '" + sc.getName() + "' does not instantiate any env!");
	}

	@Override
	public void checkField(final RfClass sc, final RfField field) {
		// The hit is placed on the field. The env name comes from the field's declared class and
		// the testbench name from sc.
		addHit(field, "Env '" + LintUtils.getClassOfField(field).getName()
				+ "' is not properly instantiated in testbench '" + sc.getName() + "'!");
	}

	@Override
	public void reportFieldCreation(final ParserPath path, IRfNamedElement param, final RfHid hid) {
		// Used for a creation that sits outside any function; the message names the created
		// element passed as param.
		addHits(path, hid, "Env '" + param.getName() + "' is instantiated outside a function!");
	}

	@Override
	public void reportOtherCreation(final ParserPath path, IRfNamedElement param, final RfHid hid) {
		// The phase method name in the message comes from project.getBuildPhaseMethodName()
		// instead of a fixed string.
		addHits(path, hid,
				"Env '" + param.getName() + "' is instantiated out of a " + project.getBuildPhaseMethodName() + "() method!");
	}

	@Override
	protected boolean isInstantiableClass(RfClass cl) {
		// Uses the same project.isEnv test as findCreationFields, so both hooks agree on which
		// classes are envs.
		return project.isEnv(cl);
	}
}
