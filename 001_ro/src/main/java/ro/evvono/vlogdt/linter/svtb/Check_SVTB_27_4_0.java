/*
 * Reports method arguments whose names do not fully match a regular expression. runCheck fills in
 * default method kinds when none are configured. Then, for each non-XVM class, it iterates members
 * of those kinds, skipping the configured macro and class prefixes, and matches each argument name
 * of each method against namePattern. Every mismatching argument produces its own hit, placed on
 * the method rather than on the argument.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Checks if all class methods arguments match a pattern.<br>
 * Testable kinds: task, function, constructor <br>
 *
 */
@CheckVersion("3.1.4")
@CheckID("SVTB.27.4.0")
@CheckName("SVTB.27.4.0")
@CheckLabel(labels={RuleLabel.NAME,RuleLabel.STYLING, RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.ARGUMENT})
@CheckTitle("Class method arguments naming pattern")
@CheckDescription(value="All class method arguments must match the namePattern pattern.")
public class Check_SVTB_27_4_0 extends OVMComplianceCheck {

	// Member kinds handed to the iterator; when empty, runCheck fills in constructor, function and
	// task.
	@CheckParameter(name="memberKinds", type= CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of macro prefixes, for example uvm_.")
	private HashSet<String> memberKinds;

	@CheckParameter(name="namePattern", type=CheckParameterType.REGEX, required = CheckParameterRequired.MANDATORY, defaultValue="", description="The member name pattern.")
	private Pattern namePattern;
	
	// Passed unchanged to ClassMembersIterator, together with the class prefixes below.
	@CheckParameter(name="skipMethodsDeclaredInsideMacrosWithPrefixes", type=CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue="", description="Comma separated list of macro prefixes, for example uvm_.")
	private HashSet<String> skipMacroPrefixes;

	@CheckParameter(name="skipMethodsDeclaredInsideClassesWithPrefixes", type=CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue="", description="Comma separated list of class prefixes, for example uvm_pkg::uvm_.")
	private HashSet<String> skipClassPrefixes;

	
	public Check_SVTB_27_4_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// The defaults are added to this same set, so they stay in the field after the run.
		if(memberKinds.isEmpty()){
			memberKinds.add("constructor");
			memberKinds.add("function");
			memberKinds.add("task");
		}		

		for(RfNamedElement clazz : project.getAllNonXVMClasses()){
			
			checkTimeout();
			
			// for each class
			if(clazz==null || !(clazz instanceof RfClass)) continue;

			ClassMembersIterator iterator = new ClassMembersIterator((RfClass)clazz, memberKinds, true, skipMacroPrefixes, skipClassPrefixes);
			while(iterator.hasNext()) {
				RfNamedElement method = iterator.nextMember();

				if(method == null) continue;
				
				// Label used only in the message, e.g. class 'drv' and method 'run' give
				// 'drv.run()'.
				String methodName = clazz.getName() + "." + method.getName() + "()";
				
				List<RfField> arguments = method.getArgumentsWithPrefix("", 2);
				
				// Methods without arguments have nothing to check.
				if(arguments == null || arguments.isEmpty()) {
					continue;
				}
				
				for(RfField arg : arguments){
					// check if name matches pattern
					if(arg == null) continue;
					
					String name = arg.getName();
					
					// An empty pattern reports nothing, even though the parameter is mandatory.
					if(!namePattern.pattern().isEmpty()) {
						Matcher matcher = namePattern.matcher(name);
						
						// Each argument is judged on its own, so a method with two bad arguments
						// gets two hits.
						if(!matcher.matches()) {
							// Argument name doesn't match pattern. Create hit!
							addHit(method, "Argument '"+ name + "'' of '" + methodName + "' doesn't match the name pattern!");
							continue;
						}
					}
				}
			}
		}
	}
}
