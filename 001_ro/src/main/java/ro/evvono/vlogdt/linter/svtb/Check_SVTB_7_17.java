package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Class to detect and report violations of the SVTB rule 7.17.
 * 
 */

@CheckVersion("3.4")
@CheckID(value = "SVTB.7.17")		
@CheckName(value = "SVTB.7.17") 
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle(value = "A method must be declared with the same static resolution with its ancestors")
@CheckDescription(value = "Changing the static resolution in the class inheritance is confusing.\n" +
						"\n" +
						"Example:\n" + 
						"   class base;\n" + 
						"      function int foo();endfunction\n" + 
						"      static function int goo();endfunction\n" + 
						"   endclass\n" + 
						"   class child extends base;\n" + 
						"      static function int foo();endfunction // NOT ALLOWED\n" + 
						"      function int goo();endfunction // NOT ALLOWED\n" + 
						"   endclass")

@CheckReapplyDisable
public class Check_SVTB_7_17 extends OVMComplianceCheck
{

	/**
	 * The constructor.
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_17(OVMProject project, OVMComplianceCategory category) 
	{
		super(project, category);
	}

	/**
	 * The main function of this check. It iterates through all parsed classes and checks 
	 * the static resolution of the methods of each class.
	 */
	@Override
	public void runCheck() 
	{		

		// For every class
		for(RfNamedElement classElem : project.getAllNonXVMClasses())
		{
			// The cast assumes every included class entry is an RfClass; any other element would
			// throw ClassCastException here.
			checkClass((RfClass)classElem);
		}
	}

	/**
	 * Checks the methods of a class against the methods of its ancestors.
	 * @param classElem The class to be checked.
	 */
	private void checkClass(RfClass classElem)
	{
		// Called once per checked class, before its functions are read.
		checkTimeout();
		
		// Get all functions 
		Collection<RfFunction> functions = classElem.getLocalMembers(RfFunction.class);

		// check the class functions
		checkFunctions(classElem, functions);
	}
	
	/**
	 * Checks the functions from a class.
	 * @param declarationClass The class who declared the functions.
	 * @param functions The functions to be checked. 
	 */
	private void checkFunctions(RfClass declarationClass, Collection<RfFunction> functions)
	{
		// A class with no local functions, or a null collection, produces no hits.
		if (functions == null || functions.isEmpty())
			return;
		
		// For every function 
		for (RfFunction func : functions)
		{
			// Predefined functions are skipped.
			if (func == null || func.isPredefined())
				continue;
			
			RfClass abovClass = null;
			RfFunction abovFunc = null;
			
			// The walk does not stop at the first match: abovClass and abovFunc keep being
			// overwritten, so after the loop they hold the topmost ancestor declaring the name.
			// For example, with base, mid and child all declaring foo(), child.foo() is compared
			// with base.foo() and not with mid.foo().
			RfClass currentClass = declarationClass.getParent();
			// Search for function with the same name in super class
			while(currentClass != null)
			{
				RfFunction superClassFunc = currentClass.getLocalMember(RfFunction.class, func.getName(), false);
				
				if (superClassFunc != null)
				{
					abovClass = currentClass;
					abovFunc = superClassFunc;
				}
				
				currentClass = currentClass.getParent();
			}
			
			// Only a difference in the static qualifier is reported; functions with no same-named
			// ancestor produce no hit.
			if (abovFunc != null && (func.hasObjectStaticQualifier() != abovFunc.hasObjectStaticQualifier()))
			{
				StringBuilder sb = new StringBuilder();
				sb.append(describeFunction(declarationClass, func)).append(" != ").append(describeFunction(abovClass, abovFunc)).append("!");
				addHit(func, sb.toString());
			}
		}	
	}

	
	// Builds text such as "static base.goo()" or " child.foo()"; a non-static function keeps the
	// leading space. Returns null if either argument is null.
	private String describeFunction(RfClass cls, RfFunction func)
	{
		// If element is not valid, stop.
		if (cls == null || func == null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(func.isObjectStatic() ? "static" : "").append(" ").append(cls.getName()).append(".").append(func.getName()).append("()");
		return sb.toString();
	}
}
