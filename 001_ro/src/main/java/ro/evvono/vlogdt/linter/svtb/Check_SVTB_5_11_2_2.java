package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * 5.11.2.2 Use $cast dynamic casting only with class objects
 * Not all simulators support casting other data types. This rule may be obsolete as the SystemVerilog
 * support improves in all simulators.
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.5.11.2.2")
@CheckName(value = "SVTB.5.11.2.2")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.PREDEFINED_METHOD, RuleLabel.CLASS, RuleLabel.CAST })
@CheckTitle(value = "Use $cast dynamic casting only with class objects")
@CheckDescription(value = "Not all simulators support casting other data types. This rule may be obsolete as SystemVerilog "
        + "support improved in all simulators.\n" + "\n" + "Check supports pre-waiving.")
public class Check_SVTB_5_11_2_2 extends OVMComplianceCheck {

	private static final String CAST_CALL_NAME = "$cast";

	private class LocalHidVisitor extends RfHidVisitor {

		private IRfNamedElement scope;

		private OVMComplianceCheck check;

		public LocalHidVisitor(OVMComplianceCheck check) {
			this.check = check;
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		public boolean checkHid(RfHid hid) {

			// The waiver is tested before anything else, so a waived file produces no hits.
			// Returning true keeps the traversal going instead of aborting it.
			if (project.getProjectWaivers().isPathWaived(parserPath, check))
				// The rule is waived. Exit
				return true;

			checkTimeout();
			if (!hid.isMethodCall(false))
				// It is not the method call
				return true;

			if (!(hid.getElement() instanceof RfFunction))
				// The function is undefined
				return true;

			// Matching by name alone means any function resolved under the name "$cast" is treated
			// as the built-in.
			if (!CAST_CALL_NAME.equals(((RfFunction) hid.getElement()).getName()))
				// It is not the $cast call
				return true;

			if (!(hid.getFirstAccess() instanceof RfHidAccessArgs))
				return true;

			List<?> argsValues = ((RfHidAccessArgs) hid.getFirstAccess()).getArgumentValues();

			if (argsValues == null || argsValues.isEmpty())
				// No arguments
				return true;

			// Only the two-argument form is analysed; calls with any other argument count are left
			// unreported.
			if (argsValues.size() != 2)
				// Should have 2 args only
				return true;

			// Check if the cast is made on supported data types

			// Check if the first argument is supported
			ListContainer<IHidObject> ar0Values = ((RfHidOperator) argsValues.get(0)).getRHValues();
			// Each argument is checked on its own, so a call whose two arguments are both
			// non-class values can report twice on the same call.
			if (ar0Values != null && !ar0Values.isEmpty()) {
				checkValues(ar0Values, parserPath, hid);
			}

			// Check if the second argument is supported
			ar0Values = ((RfHidOperator) argsValues.get(1)).getRHValues();
			if (ar0Values != null && !ar0Values.isEmpty()) {
				checkValues(ar0Values, parserPath, hid);
			}

			return true;
		}

		/**
		 * Analyze if the provided values which are the arguments of the $cast call are a supported type and report
		 * the unsupported ones
		 *
		 * @param values
		 */
		private void checkValues(ListContainer<IHidObject> values, ParserPath path, RfHid hid) {
			for (IHidObject value : values)
				checkValue(value, path, hid);
		}

		private void checkValue(IHidObject value, ParserPath path, RfHid hid) {

			// This stays null when the value is an RfHid that does not resolve to a field, so that
			// case ends without a hit.
			String errorDescription = null;

			// Each value is tested on its own; only RfHid and
			// RfHidAccess get a type check, and every other value is reported as unknown.
			if (value instanceof RfHid) {

				IRfNamedElement el = ((RfHid) value).getElement();
				if (el instanceof RfField) {

					// Try to resolve the type of the variable and check if it is a class
					RfNamedElement type = LintUtils.resolveAssociatedType((IRfAssociatedTypeElement) (RfField) el,
							RfTypesResolver.forProject(scope, scope.getRfProject(), 6));

					if (type instanceof RfClass) {

						// Ok, we have a class type. $cast is good
						return;

					} else if (type == null || type instanceof RfAssociatedType.RfUnresolvedTypeInfo) {

						// Types that are null or unresolved are skipped rather than reported, so
						// missing type information never produces a hit.
						return;

					} else {
						errorDescription = "Not allowed $cast for '"
								+ (((RfHid) value).getParentAccess() == null ? el.getName() : el.getFullNameLabel())
								+ "'!";
					}
				}

			} else if (value instanceof RfHidAccess) {

				IRfNamedElement type = ((RfHidAccess) value).getAssociatedType();
				if (type instanceof RfClass) {

					// Ok, we have a class type. $cast is good
					return;

				} else if (type == null || type instanceof RfAssociatedType.RfUnresolvedTypeInfo) {

					return;

				} else {
					errorDescription = "Not allowed $cast for '" + LintUtils.formatText(value.toString()) + "'!";
				}

			} else {
				errorDescription = "Unknown type of '" + value.toString() + "'!";
			}

			if (errorDescription != null)
				// Generate the hit
				addHits(path, hid, errorDescription);
		}

		@Override
		public boolean visit(IHidObject object) {
			// The visitor is expected to deliver only RfHid objects here; any other kind would
			// fail this cast.
			return checkHid((RfHid) object);
		}
	}

	public Check_SVTB_5_11_2_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// Waivers are checked per hid inside the visitor, so the whole project is walked even when
		// every file is waived.
		project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidVisitor(this));
	}

}
