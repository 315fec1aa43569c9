/*
 * Reports calls to configured functions, by default the simulation time system functions, as calls
 * that should not use parentheses. validateParameters rejects an empty methodNames set, and
 * runCheck then sends a LocalHidAccessVisitor over the whole project. checkAccess looks at each
 * access whose parent is a method call in an unwaived file that resolves to an RfFunction. It
 * inspects every MethodCall of that parent and reports those with a null raw argument map whose
 * function full name is in methodNames.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessVisitor;

@CheckVersion("24.2.26")
@CheckID("R.1363")
@CheckName("R.1363")

@CheckLabel(labels = {RuleLabel.PREDEFINED_METHOD,RuleLabel.PARENTHESIS})

@CheckTitle("Do not use parentheses for method calls")

@CheckDescription("According to the LRM, simulation time system functions ($time, $stime and $realtime for example) should not be followed by parenthesis.\n"
		+ "The list of methods that should not be called with parentheses can be specified using the <methodNames> parameter.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "$time();\t// not allowed\n"
		+ "$time;\t// allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")


public class Check_R_1363 extends OVMComplianceCheck{
	
	
	// Names are matched against getFullName through a HashSet lookup, so each entry must be an
	// exact, case-sensitive full name.
	@CheckParameter(required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.CSL_STRING, defaultValue="$time, $stime, $realtime, $printtimescale"
			, description="Comma separated list of full method names that should not be called with parentheses.", name="methodNames")
	private HashSet<String> methodNames;
	
	private static final String CALL_WITH_PARENTHESES_MESSAGE = "Method call ''{0}'' should not have parentheses!";
	
	
	public Check_R_1363(OVMProject project, OVMComplianceCategory uvmComponentCategory) {
		super(project, uvmComponentCategory);
	} 
	

	@Override
	public void validateParameters() {
		super.validateParameters();
		// With an empty set no call could ever match, so this is raised as a configuration error.
		if(methodNames.isEmpty()){
			addConfigError("No values specified for <methodNames> parameter!", true);
		}
		
	}


	@Override
	public void runCheck() {
		
		project.getRfProject().visitHidObject(null, new LocalHidAccessVisitor());

	}
	
	
	private final class LocalHidAccessVisitor extends RfHidAccessVisitor {
		
		public  boolean checkAccess(RfHidAccess hidAccess ) {
			Hid parentHid = hidAccess.getParentHid();
			if(!(parentHid instanceof RfHid)){
				return true;
			}
			if(!parentHid.isMethodCall(false)){
				return true;
			}
			
			// isExcludedPath treats a null parserPath as excluded, so such accesses are skipped,
			// unlike R.1362 where a block without a file is still checked.
			if(isExcludedPath(parserPath)){
				return true;
			}
			
			
			// The timeout check runs only for method calls that passed the waiver test.
			checkTimeout();
						
			
			//now we found a method call; only calls resolved to functions are checked against the user defined list
			if( !(((RfHid)parentHid).getElement() instanceof RfFunction)){
				return true;
			}
			
			// One parent hid may yield several MethodCall entries, and each is tested on its own.
			// Calls with a non-null argumentValuesMapRaw, or whose target is not an RfFunction,
			// are skipped.
			for(MethodCall call : MethodCallUtils.getMethodCalls(parentHid)){
				if(call.argumentValuesMapRaw != null){
					continue;
				}
				if(! (call.method instanceof RfFunction)){
					continue;
				}
				RfFunction func = (RfFunction) call.method;
				
				if(methodNames.contains(((RfNamedElement)func).getFullName())){
					// MessageFormat turns the doubled apostrophes into single quotes, so the text
					// reads Method call 'name' should not have parentheses!, with the parent hid's
					// printed form as the name. The hit is placed at the call's own occurrence.
					addHit(parserPath, call.getOccurrence(), MessageFormat.format(CALL_WITH_PARENTHESES_MESSAGE, HidUtils.toNiceString(parentHid))
							); 
				}
			}
		
			// Always returns true, so the visitor keeps walking whether or not a hit was added.
			return true;
		}


		@Override
		public boolean visit(RfHidAccess e) {
			return checkAccess(e);
		}


		 
		
	}
	
	private boolean isExcludedPath(ParserPath path){
		if(path == null){
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	
}
