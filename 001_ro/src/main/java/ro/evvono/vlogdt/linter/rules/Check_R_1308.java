/*
 * Flags calls to $assertcontrol that pass more than two arguments. A hid visitor walks the
 * project, checks the waiver and timeout for each hid, keeps only method calls named exactly
 * $assertcontrol, and counts the entries in each resolved call's raw argument map.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.1")
@CheckID("R.1308")
@CheckName("R.1308")
@CheckLabel(labels = { RuleLabel.PREDEFINED_METHOD, RuleLabel.ARGUMENT })
@CheckTitle("The method $assertcontrol should be called with a specific number of arguments")
@CheckDescription("Do not call $assertcontrol with more than two arguments since some simulators might not support it\n\n" +
			"Examples\n\n"	+
			"$assertcontrol(3,1,1); // not allowed\n\n" +
			"Check supports pre-waiving.")
public class Check_R_1308 extends OVMComplianceCheck {

	public Check_R_1308( OVMProject _project, OVMComplianceCategory _category) {
		super(_project, _category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null,new LocalHidVisitor() );
	}
	
	// parserPath, inherited from RfHidVisitor, gives the location for both the waiver lookup and
	// the reported hits.
	class LocalHidVisitor extends RfHidVisitor {
		
		/**
		 * Always returns true so the visitor keeps walking; unlike the other filters, the waiver
		 * lookup and timeout check run for every visited hid, not only for $assertcontrol calls.
		 */
		public boolean checkAssertControl(RfHid hid) {
			// early termination
			if (isWaived(parserPath)) {
				return true;
			}
			checkTimeout();

			// only method call can pass
			if (hid.isMethodCall(false) == false) {
				return true;
			}

			// if not $assertcontrol() we are happy
			if ( !hid.getName().equals("$assertcontrol") ) {
				return true;
			}
			// get the method call details
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			// Calls whose details cannot be resolved are skipped without a hit.
			if (methodCalls == null || methodCalls.isEmpty()) {
				return true;
			}
			for( MethodCall call : methodCalls ) {
				// The raw map holds one entry per bound argument, keyed by its formal field; a
				// null map is skipped.
				Map<IRfFieldElement, IHidObject> argsMap = call.argumentValuesMapRaw;
				if( argsMap == null ) {
					continue;
				}
				// there should be maximum 2 arguments
				if( argsMap.entrySet().size() > 2 ) {
					// flag the error
					addHits(parserPath, hid, "$assertcontrol call should be called with maximum 2 arguments!");
				}
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject item) {
			RfHid hid = (RfHid) item;
			return checkAssertControl(hid);
		}
	}
	
	// Waivers are resolved per parser path for this check.
	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
