package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Class to detect and report violations of the SVTB rule 7.16.
 * 
 */

@CheckVersion("3.1.6")
@CheckID(value = "SVTB.7.16")		
@CheckName(value = "SVTB.7.16") 
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle(value = "Use the virtual keyword when overriding a virtual method")
@CheckDescription(value = "Although SystemVerilog allows it, it is recommended to use the 'virtual' keyword when overriding a virtual method.\n" +
					"\n" +
					"Examples:\n" +
					"\n" +
					"class c1;\n" +
					"\tvirtual function void foo(); endfunction\n" +
					"\tvirtual function void bar(); endfunction\n" +
					"endclass\n" +
					"\n" +
					"class c2 extends c1;\n" +
					"\tfunction void foo(); endfunction // not allowed\n" +
					"\tvirtual function void bar(); endfunction // allowed\n" +
					"endclass")

@CheckReapplyDisable
public class Check_SVTB_7_16 extends OVMComplianceCheck
{

	/**
	 * The list of macro prefixes provided as a check parameter. 
	 * The functions declared inside macros with these prefixes are not checked for override.
	 */
	@CheckParameter(defaultValue = "",
			description = "Comma separated list of macro prefixes, for example uvm_.",
			name = "skipMethodsDeclaredInsideMacrosWithPrefixes",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	HashSet<String> macroPrefixes;

	/**
	 * The list of class prefixes provided as a check parameter. 
	 * The functions declared inside classes with this prefix are not checked for override.
	 */
	@CheckParameter(defaultValue = "",
			description = "Comma separated list of class prefixes, for example uvm_pkg::uvm_.",
			name = "skipMethodsDeclaredInsideClassesWithPrefixes",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	HashSet<String> classPrefixes;
	
	
	/**
	 * The constructor.
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_16(OVMProject project, OVMComplianceCategory category) 
	{
		super(project, category);
	}

	

	/**
	 * The main functionality of this check. The method iterates through all parsed classes 
	 * and checks all class methods.
	 */
	@Override
	public void runCheck() 
	{		
		// Member kinds handed to ClassMembersIterator; only functions and tasks are visited, so
		// fields and other members never reach checkOverride.
		HashSet<String> set = new HashSet<String>();
		set.add("function");
		set.add("task");
		
		// For every class
		for (RfNamedElement classElem : project.getAllNonXVMClasses())
		{
			// Called once per included class, before the RfClass test, so non-class entries are
			// counted as well.
			checkTimeout();
			// If the element is a class
			if (classElem != null && classElem instanceof RfClass)
			{
				// Iterate through all class members
				ClassMembersIterator iterator = new ClassMembersIterator((RfClass) classElem, set, true, macroPrefixes, classPrefixes);
				
				// The iterator applies macroPrefixes and classPrefixes, so methods declared inside
				// matching macros or classes never come out of it.
				while(iterator.hasNext())
				{
					// For all methods (functions or tasks)
					RfNamedElement element = iterator.nextMember();
					// The iterator may yield null or non-function members; both are skipped
					// instead of being cast.
					if (element != null && element instanceof RfFunction)
					{
						// Check if the method overrides a virtual method without the 'virtual' keyword
						checkOverride((RfClass) classElem, (RfFunction) element);
					}
				}
			}
		}
	}

	/**
	 * Checks one class method: if it is overriding a virtual method and does not have the 
	 * 'virtual' keyword then create a hit.
	 * @param classElem
	 * @param elem
	 */
	private void checkOverride(RfClass classElem, RfFunction elem)
	{
		// If element is not valid, stop.
		if (classElem == null || elem == null)
			return;
		
		// The search starts at the parent, so a method is never compared with itself in its own
		// class.
		RfClass classParent = classElem.getParent();
		
		// for all class ancestors
		while(classParent != null)
		{
			// find methods defined in ancestor classes 
			RfFunction methodElem = classParent.getLocalMember(RfFunction.class, elem.getName(), false);
			// If the child class overrides a virtual method, but does not use the virtual keyword for the overriding method, then create hit
			if (methodElem != null && methodElem.hasVirtualQualifier() && (!elem.hasVirtualQualifier()))
			{
				// Only the nearest ancestor that declares a virtual method of the same name is
				// reported; the break stops the walk so one method gets at most one hit.
				StringBuilder sb = new StringBuilder();
				sb.append("Class method '").append(elem.getFullName()).append("()' overrides '").append(methodElem.getFullName()).append("()' without the explicit 'virtual' keyword!");
				addHit(elem, sb.toString());
				break;
			}
			// An ancestor with a same-named non-virtual method does not end the search; the walk
			// goes on up to the root in case a higher ancestor declares it virtual.
			classParent = classParent.getParent();
		}
	}
		
}
