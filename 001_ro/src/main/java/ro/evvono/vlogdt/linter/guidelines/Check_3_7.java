/*
 * Flags fields of sequence item classes whose resolved base type is four-state. runCheck walks
 * project.sequenceItemClasses and skips classes that lack a declaration path, are waived at that
 * path or have no full name. It then visits each remaining class's elements, adding a hit for
 * every qualifying field.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.1")
@CheckID("XVM.3.7")
@CheckName("XVM.3.7")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel._4_STATE, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION })
@CheckTitle("Banned 4-state variables in sequence items")
@CheckDescription("Do not declare 4-state variables in sequence items.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_3_7 extends OVMComplianceCheck {

	public Check_3_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {
		// An empty map means no sequence item classes are known, so nothing is visited.
		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		for (RfClass _class : project.sequenceItemClasses.values()) {
			RfDefElement classDeclaration = _class.getDeclaration();
			if (classDeclaration == null) {
				continue;
			}
			ParserPath classPath = classDeclaration.getParserPath();
			if (classPath == null) {
				continue;
			}
			// A waiver on the class declaration path silences all of its fields.
			if (project.getProjectWaivers().isPathWaived(classPath, this)) {
				continue;
			}
			checkTimeout();
			// The full name appears in every message, so a class without one is skipped.
			final String sequenceItemName = _class.getFullName();
			if (sequenceItemName == null) {
				continue;
			}
			// The visitor returns true in every case, so traversal of the class continues past
			// non-fields and after each hit.
			_class.accept(null, element -> {
				if (!(element instanceof RfField)) {
					return true;
				}
				final RfField field = (RfField) element;
				
				if (field.isTypeParameter()) {
					// Avoid type parameter
					return true;
				}
				
				// A field whose type cannot be resolved is skipped rather than reported.
				final RfNamedElement baseType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);
				if (baseType == null) {
					return true;
				}

				// The hit is placed on the field element itself and names both the field and its
				// class.
				if (LintUtils.isFourStateType(baseType, false)) {
					addHit(
							element,
							"'" + element.getName()
									+ "' has a 4 state type and is declared inside sequence item '"
									+ sequenceItemName + "'!");
					return true;
				}
				return true;
			});
		}
	}
}
