/*
 * Reports test classes that lack a configuration-object field, or that declare one but never
 * assign through it. runCheck starts a recursive walk over the subclasses below the project's test
 * class. For each subclass, checkChildren gathers the fields whose class passes
 * isValidConfigClass. An AssignmentVisior then removes each such field that appears on the left
 * side of an assignment, and every field left over is reported. A flag passed down the recursion
 * lets a subclass count an ancestor's config object as its own.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.2.25")
@CheckID("R.1251")
@CheckName("R.1251")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.TEST, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION })
@CheckTitle("Test classes must set the configuration object")
@CheckDescription("Classes extending from xvm_test must have a config object and must set at least one value for it.\n\n"
		+ "Examples:\n"
		+ "\n"
		+ "config_class cfg;\n"
		+ "function void build_phase(uvm_phase phase);\n"
		+ "    cfg.field = 0;\n"
		+ "endfunction\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1251 extends AbstractConfigClassCheck {
	// Visits only RfHidOperator nodes (see getType) and shrinks the set it was given, so after the
	// visit the set holds just the config fields that were never assigned.
	private class AssignmentVisior implements IHidVisitor {
		/**
		 * Owned by the caller; this visitor changes it in place.
		 */
		private Set<RfField> unassignedFields;

		public AssignmentVisior(Set<RfField> unassignedFields) {
			this.unassignedFields = unassignedFields;
		}

		/**
		 * Returns true in every case so the traversal continues; non-assignments and left sides
		 * that do not resolve to a field are ignored.
		 */
		public boolean recordAssignment(RfHidOperator rfHidOperator) {
			if (!rfHidOperator.isAssignment()) {
				return true;
			}

			IHidObject lhs = rfHidOperator.getLHValue();

			if (!(lhs instanceof RfHid)) {
				return true;
			}

			// Takes the ancestor of the left-hand path, so for cfg.field = 0 the field recorded is
			// cfg, not field.
			Hid lhsHid = ((Hid) lhs).getAncestorHid();
			if (lhsHid == null) {
				return true;
			}

			// For this.cfg.field = 0 the ancestor is the implicit this, so step to the first
			// accessed hid to reach cfg instead.
			if (lhsHid.getElement() instanceof RfThisImplicitVariable) {
				HidAccess firstAccess = lhsHid.getFirstAccess();
				if (firstAccess != null && firstAccess.getFirstHid() != null) {
					lhsHid = firstAccess.getFirstHid();
				}
			}

			if (!(lhsHid.getElement() instanceof RfField)) {
				return true;
			}

			RfField lhsField = (RfField) lhsHid.getElement();

			// Removing the field marks it as set; a field assigned several times is simply removed
			// once.
			if (unassignedFields.contains(lhsField)) {
				unassignedFields.remove(lhsField);
			}

			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return recordAssignment((RfHidOperator) obj);
		}
	}

	public Check_R_1251(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		super.runCheck();

		// Without a test base class in the project there is nothing to walk.
		if (project.testClass == null) {
			return;
		}

		// The root test class itself is not inspected, only its subclasses, and they start with no
		// inherited config object.
		checkChildren(project.testClass, false);
	}

	// Depth-first over the subclass tree; each class gets either one missing-object hit or one hit
	// per unassigned config field, and then its own subclasses are visited.
	private void checkChildren(RfClass testSpecialization, boolean parentHasConfigObj) {
		@SuppressWarnings("unchecked")
		Collection<RfClass> specializations = (Collection<RfClass>) testSpecialization.getChildren();

		if (specializations == null) {
			return;
		}

		for (RfClass specializedClass : specializations) {
			checkTimeout();

			RfFileDef genericElementFile = specializedClass.getFile();
			if (genericElementFile == null) {
				return;
			}

			// A class in an ignored path is skipped together with its whole subtree, because
			// recursion only happens further down.
			if (isIgnoredPath(genericElementFile.getParserPath())) {
				continue;
			}

			Set<RfField> configObjects = new HashSet<RfField>();

			List<RfField> listFields = specializedClass.getFieldsWithPrefix("", 2, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			if (listFields != null && !listFields.isEmpty()) {
				for (RfField field : listFields) {
					// Fields that are library elements themselves are not candidates.
					if (project.isOVMElement(field)) {
						continue;
					}

					RfClass type = LintUtils.getClassOfField(field);
					if (type == null) {
						continue;
					}

					if (isValidConfigClass(type)) {
						configObjects.add(field);
					}
				}
			}

			boolean currentHasConfigObj = configObjects != null && !configObjects.isEmpty();
			// Example: a base test without a config field gets "Missing config object"; its
			// children are still checked with the flag false, so each child that also has none is
			// reported too.
			if (!parentHasConfigObj && !currentHasConfigObj) {
				String message = "Missing config object in '" + specializedClass.getName() + "' class!";
				addHit(specializedClass, message);
				checkChildren(specializedClass, false);
				continue;
			}

			// When only an ancestor had a config object the set is empty here and nothing is
			// reported for this class.
			specializedClass.visitHidObject(null, new AssignmentVisior(configObjects));

			for (RfField field : configObjects) {
				// getClassOfField is non-null here because only fields with a resolved class were
				// added to the set.
				String message = "Config object not set: '" + field.getName() + "' of type '"
						+ (LintUtils.getClassOfField(field)).getName() + "'!";
				addHit(field, message);
			}

			// Once this class or any ancestor has a config object, descendants are no longer
			// reported as missing one.
			checkChildren(specializedClass, parentHasConfigObj || currentHasConfigObj);
		}
	}
}
