/*
 * Flags SystemVerilog $cast calls whose destination argument resolves to the predefined string
 * type. runCheck walks the project's hierarchical identifiers with an anonymous visitor. Each
 * identifier passes a chain of early exits: excluded file, not a method call, not a function, not
 * named $cast. The argument maps of its method calls are then searched for the destination value.
 * When that value, or the parent of an access through it, names an element whose associated type
 * resolves to the predefined scalar named string, a hit with the onElement message is recorded.
 * Timeouts are reported once, after the walk.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("3.1")
@CheckID("SVTB.6.5.1.1")
@CheckName("SVTB.6.5.1.1")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.STRING, RuleLabel.CAST})
@CheckTitle("Do not cast to string")
@CheckDescription("Try using either one of the 'to' methods (like itoa()) or using the $sprint or $sformat system calls.\n\nCheck supports pre-waiving.")
public class Check_SVTB_6_5_1_1 extends AbstractStaticCastToStringCheck {

	public Check_SVTB_6_5_1_1(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}

	@Override
	protected String onElement() {
		// The message text that runCheck attaches to every hit it records.
		return "Not allowed cast to string!";
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(project.getRfProject(), new RfHidVisitor() {

			@Override
			public boolean visit(IHidObject hidObject) {
				// The object is cast to RfHid without a type test, so this visitor expects the
				// walk to hand it only RfHid objects.
				return checkHid((RfHid) hidObject);
			}

			public boolean checkHid(RfHid rfHid) {
				// Every branch of checkHid returns true, so the walk continues after excluded
				// files, skipped identifiers and recorded hits alike.
				if (isFileExcluded(parserPath)) {
					return true;
				}
				checkTimeout();
				if (!rfHid.isMethodCall(false)) {
					return true;
				}
				if (!(rfHid.getElement() instanceof RfFunction)) {
					return true;
				}

				final String className = ((RfFunction) rfHid.getElement()).getName();
				// The compared value is the called function's name, so only calls of $cast go
				// further.
				if (!"$cast".equals(className)) {
					return true;
				}

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);
				if (methodCalls == null || methodCalls.isEmpty()) {
					return true;
				}

				// find the value passed as the destination argument of $cast
				IHidObject hidValue = null;
				// When several method calls or entries carry dest_var, the last non-null one found
				// wins; null values are skipped, so they never clear an earlier match.
				for (MethodCall mc : methodCalls) {

					if (mc.argumentValuesMapRaw == null) {
						continue;
					}
					for (Map.Entry<IRfFieldElement, IHidObject> pairs : mc.argumentValuesMapRaw.entrySet()) {
						IHidObject hidObject = pairs.getValue();

						if (hidObject == null) {
							continue;
						}

						if (pairs.getKey().getName().equals("dest_var")) {
							hidValue = hidObject;
						}
					}
				}

				// For an access, the check moves to its parent identifier when there is one, so
				// the type tested is that of the parent element rather than the selected part.
				if (hidValue instanceof RfHidAccess && ((RfHidAccess) hidValue).getParentHid() != null) {
					hidValue = ((RfHidAccess) hidValue).getParentHid();
				}

				if (!(hidValue instanceof RfHid)) {
					return true;
				}
				IRfNamedElement rfNamedElement = ((RfHid) hidValue).getElement();

				// Destinations whose element is missing or is not an RfAssociatedType cannot be
				// resolved to a type and are skipped.
				if (rfNamedElement == null || !(rfNamedElement instanceof RfAssociatedType)) {
					return true;
				}

				// Only a resolved element that is an RfPredefinedScalarType named exactly string
				// raises a hit; any other resolution passes silently.
				RfNamedElement predefinedScalarType = LintUtils.resolveAssociatedElement((RfAssociatedType) rfNamedElement);
				if (predefinedScalarType != null && predefinedScalarType instanceof RfPredefinedScalarType
						&& "string".equals(predefinedScalarType.getName())) {

					addHits(parserPath, rfHid, onElement());

				}

				return true;
			}

		});

		// Runs after the whole walk has finished, so timeouts noted by checkTimeout during the
		// visits are reported once.
		reportTimeouts();
	}

}
