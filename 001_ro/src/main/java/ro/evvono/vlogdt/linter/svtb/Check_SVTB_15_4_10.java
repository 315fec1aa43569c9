/*
 * Reports class fields declared randc as violations. runCheck goes through
 * project.getAllClasses(). It skips null entries, entries that are not RfClass, and classes whose
 * file is waived. For each remaining class it walks the class's "field" members with
 * ClassMembersIterator, passing the two configured prefix sets, and adds one hit for each member
 * whose isRandc() is true.
 */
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion(value = "3.1.4")
@CheckID(value = "SVTB.15.4.10")
@CheckName(value = "SVTB.15.4.10")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.PERFORMANCE, RuleLabel.FUNCTIONAL, RuleLabel.VERIFICATION})
@CheckTitle("Not Allowed: randc")
@CheckDescription(value = "Randc is a partial solution for a uniform distribution, as it is focused only on a specific property, not on a combination.\n"
				+ "It impacts performance (cpu/memory) and it may lead to strange generation contradictions.\n"
				+ "\n"
				+ "Examples:\n"
				+ "rand int a; // allowed\n"
				+ "randc int b; // not allowed\n"
				+ "\n"
				+ "Check supports pre-waiving.")
public class Check_SVTB_15_4_10 extends OVMComplianceCheck
{
	
	public Check_SVTB_15_4_10(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}
	
	// Passed unchanged to ClassMembersIterator, together with skippedClassPrefixes. Its parameter
	// is an optional comma-separated list with an empty default, described as macro prefixes such
	// as uvm_.
	@CheckParameter(name = "skipMembersDeclaredInsideMacrosWithPrefixes", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of macro prefixes, for example uvm_.")
	private HashSet<String> skippedMacroPrefixes;
	
	@CheckParameter(name = "skipMembersDeclaredInsideClassesWithPrefixes", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of class prefixes, for example uvm_pkg::uvm_.")
	private HashSet<String> skippedClassPrefixes;
	
	@Override
	public void runCheck()
	{
		// This set is the member-kind filter given to the iterator, and "field" is its only entry.
		HashSet<String> kinds = new HashSet<>();
		kinds.add("field");
		for(RfNamedElement element : project.getAllClasses())
		{
			// Called once per class, before any filtering, so even classes that are skipped later
			// still pass through the timeout check.
			checkTimeout();
			
			// getAllClasses yields RfNamedElement, so this guard is what makes the cast to RfClass
			// in the iterator constructor below hold.
			if(element == null || !(element instanceof RfClass))
				continue;
			
			// A class with no file is not treated as skipped, because isFileSkipped returns false
			// for null.
			if(isFileSkipped(element.getFile()))
				continue;
			
			ClassMembersIterator it = new ClassMembersIterator((RfClass)element, kinds, true, skippedMacroPrefixes, skippedClassPrefixes);
			while(it.hasNext())
			{
				RfNamedElement member = it.nextMember();
				
				if(member == null)
					continue;
				
				// The reported name qualifies the member with its class, so a randc field id in
				// class pkt is reported as 'pkt.id'.
				String memberName = element.getName() + "." + member.getName();
				
				if(member.isRandc())
					addHit(member, "Randc class member '" + memberName + "' not allowed!");
			}
		}
	}

	// Waivers are looked up by the file's parser path and this check. A missing file means "not
	// waived", so such elements are still checked rather than silently dropped.
	private boolean isFileSkipped(RfFileDef file)
	{
		if(file == null)
			return false;
		
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
