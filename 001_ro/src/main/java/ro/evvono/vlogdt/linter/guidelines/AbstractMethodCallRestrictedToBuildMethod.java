package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * This class should be added for checks that have a body that is similar: take a method name, perform some
 * checks, mark accordingly if the call resides in the build() method or outside it.
 */
public abstract class AbstractMethodCallRestrictedToBuildMethod extends OVMComplianceCheck
{

	/**
   * @param ovmProject
   * @param ovmCategory
   */
  public AbstractMethodCallRestrictedToBuildMethod(OVMProject ovmProject, OVMComplianceCategory ovmCategory)
  {
	  super(ovmProject, ovmCategory);
  }

	/**
	 * Executes the check based on the specified method name.
	 * @param methodName The name of the method to be used in the check.
	 */
	public void checkMethod(String methodName)
	{
		// The build phase method name depends on the project library, so it is read once per run
		// and not hard-coded.
		String xvmBuildPhaseMethodName = project.getBuildPhaseMethodName();

		for (RfNamedElement inElem : project.getAllNonXVMFunctionCallContainers())	// get all function containers
		{
			// An empty prefix with the second argument 2 fetches every call in the container, and
			// the match on the method name happens later.
			List<RfFunctionCall> methodCalls = inElem.getFunctionCallsWithPrefix("", 2); //$NON-NLS-1$

			if ((methodCalls == null) || methodCalls.isEmpty())
			{
				// skip
				continue;
			}

			checkTimeout();

			// Get the type container (class) by recursion
			RfNamedElement typeContainer = inElem.getClosestTypeContainer();

			// Calls outside a class, such as in packages or modules, are never checked.
			if (!(typeContainer instanceof RfClass))
			{
				// skip
				continue;
			}

			// got a valid class here, see if it an XVM component
			RfClass inClass = (RfClass) typeContainer;
			// Only classes derived from the component base class are subject to the rule.
			if (!inClass.isSubClass(project.fOvmComponent))
			{
				continue;
			}

			for (RfFunctionCall call : methodCalls)
			{
				// Matches a plain call and a call through a handle, e.g. "cfg.get_config_object"
				// for "get_config_object".
				if (methodName.equals(call.getName()) || call.getName().endsWith("." + methodName)) //$NON-NLS-1$
				{	
					// This is a call to the given method. Is it correctly located?
					RfFunction funcContainer = call.getFunctionContainer();
					// Calls without an enclosing function, or nested in any other method, count as
					// misplaced.
					if ((funcContainer != null) && xvmBuildPhaseMethodName.equals(funcContainer.getName()))
					{
						// all good
					}
					else
					{
						addHit(call, methodName + "() called outside of a component's " + xvmBuildPhaseMethodName + "() method");
					}
				}
			}
		}
	}

}
