/*
 * Reports calls to the predefined $test$plusargs and $value$plusargs functions whose string
 * argument contains "uvm" in any letter case. runCheck walks the project's hierarchical
 * identifiers with an anonymous visitor, and visit hands each one to checkHidCall. checkHidCall
 * narrows step by step: it must be a method call, its path must not be waived, and it must resolve
 * to a predefined function with one of the two names. The surviving call's actual arguments are
 * then matched to their formal parameters, and only literal values are tested.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**

<p>
Do not use words containing UVM or uvm in dollar plusargs $test$plusargs or $value$plusargs because they may be used in the future for library specific arguments.


Examples

<CODE>

  $test$plusargs("uvm");        // not allowed
  
  $test$plusargs("UVM_TEST");   // not allowed
  
  $test$plusargs("XXX_UVMM_XXX");    // not allowed
  
  $value$plusargs("UVM", obj);  // not allowed
  
  $value$plusargs("+uvm", obj); // not allowed
  
  $value$plusargs("uvm+abc+def=aaaa", obj);  // not allowed

</CODE>
</p>


*/

@CheckVersion("23.1.2")
@CheckID(value="R.1194")
@CheckName(value="R.1194")
@CheckLabel(labels={RuleLabel.BANNED_API, RuleLabel.PREDEFINED_METHOD, RuleLabel.VERIFICATION})
@CheckTitle(value="Do not use $test$plusargs and $value$plusargs with strings containing uvm")
@CheckDescription(value="Do not use keywords UVM or uvm for command line arguments as they may be used in the future for library specific arguments.\n\nExample:\n$test$plusargs(\"uvm\");        // not allowed\n$value$plusargs(\"UVM\", obj);  // not allowed\n\nCheck supports pre-waiving.")
public class Check_R_1194 extends OVMComplianceCheck {

	// Compared with exact equals against the resolved function's name, so only these two spellings
	// are inspected.
	private static final String VALUE_PLUSARGS="$value$plusargs";
	private static final String TEST_PLUSARGS="$test$plusargs";

	public Check_R_1194(OVMProject project, OVMComplianceCategory category){
		super(project, category);
	}

	@Override
	public void runCheck(){
		project.getRfProject().visitHidObject(null, new RfHidVisitor(){

			public boolean checkHidCall(RfHid rfHid){

				if (!rfHid.isMethodCall(false)) {
					return true; // only methods calls
				}


				if (isWaived(parserPath)) {
					return true;
				}

				checkTimeout();

				IRfNamedElement iRfNamedElement=rfHid.getElement();
				if (!(iRfNamedElement instanceof RfPredefinedFunction)) {
					return true;
				}

				RfPredefinedFunction rfFunc=(RfPredefinedFunction) iRfNamedElement;
				if (!rfFunc.getName().equals(VALUE_PLUSARGS) && !rfFunc.getName().equals(TEST_PLUSARGS)) {
					return true;
				}

				// One identifier can yield several MethodCall entries, and each one is scanned. A
				// null or empty result ends the work for this identifier.
				List<MethodCall> calls=MethodCallUtils.getMethodCalls(rfHid);
				if (calls == null || calls.isEmpty()) {
					return true;
				}
				for (MethodCall mCall : calls) {

					// Keys are the formal arguments and values are the actual expressions passed.
					// Only formals named arg_name or user_string are tested.
					for (Map.Entry mArgEntry : mCall.argumentValuesMapRaw.entrySet()) {
						IRfNamedElement rfArg=(IRfNamedElement) mArgEntry.getKey();

						if ("arg_name".equals(rfArg.getName()) || "user_string".equals(rfArg.getName())) {
							// Only RfHidImplicit values are tested; any other kind of actual
							// argument is skipped.
							if (!(mArgEntry.getValue() instanceof RfHidImplicit)) {
								continue;
							}
							RfHidImplicit rfHidImplicit= (RfHidImplicit) (mArgEntry.getValue());
							String rfArgValue= rfHidImplicit.getName();
							// Uppercasing makes the test case-insensitive. "uvm+abc" becomes
							// "UVM+ABC" and matches, and "XXX_UVMM_XXX" matches through the "UVM"
							// at the start of "UVMM".
							if (!rfArgValue.toUpperCase().contains("UVM")) {
								continue;
							}

							// Each matching argument of each call adds its own hit.
							addHits(parserPath, rfHid, "Forbidden '" + HidUtils.toNiceString(rfHid) + "' call with argument containing 'UVM': " + rfArgValue + "'!");

						}
					}
				}

				// Every exit returns true, the same value the filters return for irrelevant
				// identifiers, so a hit does not change how the visitor proceeds.
				return true;
			}

			@Override
			public boolean visit(IHidObject hidObject){

				// Every object handed to the visitor is cast to RfHid without a type test.
				RfHid rfHidCall=(RfHid) hidObject;

				return checkHidCall(rfHidCall);
			}
		});
	}


	// Asks the project's waiver table whether the given path is waived for this check.
	// checkHidCall consults it right after the method-call test.
	public boolean isWaived(ParserPath path){
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
