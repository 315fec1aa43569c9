package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Class to detect and report violations of the SVTB rule 7.19.
 * 
 */

@CheckVersion("3.5.36")
@CheckID(value = "SVTB.7.19")		
@CheckName(value = "SVTB.7.19") 
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle(value = "All non-static non-local functions must be declared virtual")
@CheckDescription(value = "The small performance benefit of non-virtual is not generally worth the additional complexity.\n" +
						"However, if derived.foo() has a signature (number / type of arguments) different from base.foo(), they are not flagged.\n" +
						"\n" +
						"Examples:\n" + 
						"\n" +
						"class c1;\n" +
						"\tfunction void f1(); endfunction // not allowed\n" +
						"\tlocal function void f2(); endfunction // allowed\n" +
						"\tstatic function void f3(); endfunction // allowed\n" +
						"\tvirtual function void f4(); endfunction // allowed\n" +
						"endclass")
public class Check_SVTB_7_19 extends OVMComplianceCheck
{
	// Full names of functions whose signature differs from a same-named ancestor method. Filled in
	// during the first pass and read in the second, so a function whose mismatch is found while
	// visiting another function is still excluded. Reset on each runCheck.
	private Set<String> flaggedFunctions;
	
	/**
	 * The constructor.
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_19(OVMProject project, OVMComplianceCategory category) 
	{
		super(project, category);
	}
	
	/**
	 * The main function of this check. It iterates through all parsed function and checks if they are declared as virtual. 
	 */
	@Override
	public void runCheck() 
	{		
		// Recreated on every run so names flagged in an earlier run cannot suppress hits in this
		// one.
		flaggedFunctions = new HashSet<String>();
		
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) return;
		
		// Get all functions
		final ArrayList<RfFunction> funcElems = new ArrayList<RfFunction>();
		// Two passes are needed: a hit can only be decided after every candidate has recorded its
		// mismatches, because a mismatch found from a child also flags the ancestor method.
		rfProject.accept(pn -> {
			// Check to see if element is a function declared inside a class
			if (pn instanceof RfFunction func && func.getEnclosingScope() instanceof RfClass)
			{
				// Called only for functions declared directly in a class, including those skipped
				// just below.
				checkTimeout();
				
				// If the current element is not a candidate, don't check it
				if (func.isPredefined() || func.isConstructor() || func.isPrivate() || func.isObjectStatic() || LintUtils.getVirtualBase(func) != null)
					return true;

				// Record inconsistencies on the function signatures
				recordSignatureMismatch(func);
				
				// Add function as a candidate for checking
				funcElems.add(func);
			}
			
			// Returning true keeps the visitor walking the rest of the project.
			return true;
		});
		

		// Iterate over all functions which might be problematic
		for (RfFunction func: funcElems)
		{
			// try to create a hit only for functions that are not flagged
			if (!flaggedFunctions.contains(func.getFullName()))
			{
				StringBuilder sb = new StringBuilder();
				// Exactly one of the two labels is expected; if neither applies, the message
				// starts with a space.
				sb.append(func.isPublic() ? "Public" : "");
				sb.append(func.isProtected() ? "Protected" : "");
				sb.append(" ").append(func.isFunction() ? "function" : "task");
				sb.append(" '").append(func.getFullName()).append("()' should be virtual!");
				addHit(func, sb.toString());								
			}
		}
	}

	/**
	 * Records potential signature mismatch between func and its possible ancestors. This method searches all possible ancestors for the
	 * func to find a potential mismatch on the function signatures. If such a mismatch occurs between two different Rf Elements, then they
	 * are added to the flaggedFunctions list. This mismatch is only possible when either we have different number of arguments or some arguments
	 * have different types
	 * 
	 * @param func
	 *            The element to search for potential ancestors with mismatch on the signature
	 */
	private void recordSignatureMismatch(RfFunction func)
	{
		RfNamedElement scope = func.getEnclosingScope();

		// Check if the scope is a class, otherwise nothing to do here
		if (scope == null || !(scope instanceof RfClass))
			return;

		RfClass cls = ((RfClass) scope);
		// Each parameter's associated type is resolved once, up front, and reused for every
		// ancestor comparison.
		List<RfField> paramsOfFunc = func.getArgumentsWithPrefix("", 2);
		List<RfNamedElement> typesOfFunc = new ArrayList<RfNamedElement>();

		// Get all types of the parameters of this function
		if (paramsOfFunc != null)
			for (RfField p : paramsOfFunc)
				typesOfFunc.add(LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) p));

		RfClass parent = cls.getParent();

		// Go through all classes, starting with the parent class
		// and search for methods with the same name to compare their signatures
		while (parent != null)
		{
			// Reset for each ancestor, so a mismatch with any one ancestor is enough to flag the
			// function and that ancestor's method.
			boolean mismatchFound = false;

			// Check for mismatch in the number of arguments
			RfFunction otherFunc = parent.getLocalMember(RfFunction.class, func.getName(), false);
			if (otherFunc != null)
			{
				List<RfField> paramsOfOtherFunc = otherFunc.getArgumentsWithPrefix("", 2);

				// No arguments for func but the other function has some arguments
				if (typesOfFunc.isEmpty())
				{
					if (paramsOfOtherFunc != null && !paramsOfOtherFunc.isEmpty())
						mismatchFound = true; // Mismatch on nr of arguments
				}
				// Non-zero number of arguments for func
				else
				{
					// Arguments are null for otherFunc OR
					// func and otherFunc do not have the same # of arguments
					if (paramsOfOtherFunc == null || typesOfFunc.size() != paramsOfOtherFunc.size())
						mismatchFound = true; // Mismatch on nr of arguments
					// Check for mismatch on argument types
					else
					{
						// For each arguments of the two functions
						for (int i = 0; i < typesOfFunc.size(); i++)
						{
							// Get argument types
							RfNamedElement type1 = typesOfFunc.get(i);

							// Type1 exists for function under check but otherFunc has no such argument
							if (i >= paramsOfOtherFunc.size())
							{
								// The size test above already guarantees equal sizes, so this
								// branch is never entered.
								mismatchFound = true;
								break;
							}

							// When either type cannot be resolved to a non-null value, that
							// argument pair is not counted as a mismatch.
							RfNamedElement type2 = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) paramsOfOtherFunc.get(i));

							// Compare function argument types
							if (type1 != null && type2 != null && !type1.getFullName().equals(type2.getFullName()))
								mismatchFound = true;
						}
					}
				}
			}

			if (mismatchFound)
			{
				// Add func
				flaggedFunctions.add(func.getFullName());

				// Add otherFunc if it is found
				if (otherFunc != null)
					flaggedFunctions.add(otherFunc.getFullName());
			}

			// The walk covers every ancestor, not just the nearest one that declares the name.
			parent = parent.getParent();
		}
	}

}
