/*
 * Reports calls to the four type and instance override methods when they belong to the methodology
 * factory class or to a subclass of it. runCheck resolves the factory class under the methodology
 * prefix and then visits every hid in the project. A hid yields a hit only if its path is not
 * waived, it refers to a function, it is written with one of the override names, and that
 * function's enclosing class is the factory class or inherits from it.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.1.12")
@CheckID("R.1217")
@CheckName("R.1217")
@CheckLabel(labels = {RuleLabel.FACTORY_OVERRIDE, RuleLabel.METHOD, RuleLabel.CLASS, RuleLabel.VERIFICATION})
@CheckTitle("Do not directly call type or instance override methods from the uvm_factory class")
@CheckDescription(//
		"This rule flags the usage of type and instance overrides using the methods of class xvm_factory such as:\n" + //
				"\n" + //
				"xvm_factory::get().set_inst_override_by_type(\"\", old_type_name::get_type(), new_type_name::get_type() ); // NOT ALLOWED\n" + //
				"\n" + //
				"When using a factory override to substitute a transaction, sequence, or component object with another object whose class extends the class of the original, to ensure a consistent code, the factory override should take one of these forms:\n" + //
				"\n" + //
				"old_type_name::type_id::set_type_override( new_type_name::get_type() ); // ALLOWED\n" + //
				"old_type_name::type_id::set_inst_override( new_type_name::get_type() ... ); // ALLOWED\n" + //
				"\n" + //
				"Check supports pre-waiving." //
)
public class Check_R_1217 extends OVMComplianceCheck {

	// Instance initializer runs after the superclass constructor returns, so it reads project as
	// that constructor left it. The prefix depends on the project's library kind.
	private final String factoryName = OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_factory");
	// Only these four names are flagged. The type_id forms such as set_type_override or
	// set_inst_override are not in the set and pass.
	private static final Set<String> overrideMethodNames = new HashSet<>(//
			Arrays.asList("set_inst_override_by_name", "set_inst_override_by_type", "set_type_override_by_name",
					"set_type_override_by_type") //
	);

	public Check_R_1217(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// Looks the class up under its package-qualified name: the prefixed "_pkg::" followed by
		// factoryName.
		RfClass factoryClass = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg::" + factoryName), true
		);

		project.getRfProject().visitHidObject(null, new RfHidVisitor() {
			public boolean visitHid(RfHid hid) {

				checkTimeout();

				if (isPathWaived(parserPath)) {
					return true;
				}

				IRfNamedElement ref = hid.getElement();
				if (!(ref instanceof RfFunction)) {
					return true;
				}

				// The name tested is the one written at the hid, e.g. set_inst_override_by_type in
				// xvm_factory::get().set_inst_override_by_type(...). The hit message below uses
				// the resolved function's name instead.
				if (!overrideMethodNames.contains(hid.getName())) {
					return true;
				}

				// Functions outside any class, such as package-level ones with a matching name,
				// are skipped here.
				RfClass parent = ref.getEnclosingScope(RfClass.class);
				if (parent == null) {
					return true;
				}

				// Accepts the factory class itself and any class inheriting from it, so calls that
				// resolve to a method of a factory subclass are reported too.
				if (!LintUtils.inheritsFromOrSame(parent, factoryClass)) {
					return true;
				}
				
				addHit(parserPath, hid.getOccurrence(), "Method '" + ((RfNamedElement)ref).getName()
				+ "' is used to override!");

				// Every path in this visitor returns true, whether the hid was skipped or
				// reported.
				return true;
			}

			// Casts each visited object to RfHid and delegates to visitHid.
			@Override
			public boolean visit(IHidObject object) {
				return visitHid((RfHid) object);
			}
		});

	}

	// Waiver lookup is keyed by the parser path together with this check.
	private boolean isPathWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
