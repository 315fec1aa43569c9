package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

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

/**
 * Class to detect and report violations of the SVTB rule 7.18.
 * 
 */

@CheckVersion("3.5.29")
@CheckID(value = "SVTB.7.18")		
@CheckName(value = "SVTB.7.18") 
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle(value = "Class member variables should be local, unless random")
@CheckDescription(value = "Member variables visible to public or derived classes are bad since anyone can access them without notice.\n" +
			"Member vars are usually implementation detail and should not be shared beyond the class context.\n" +
			"Examples:\n" +
			"\n" +
			"class c1;\n" +
			"\tlocal int a; // allowed\n" + 
			"\tprotected int b; // not allowed\n" +
			"\tint c; // not allowed\n" + 
			"endclass")

public class Check_SVTB_7_18 extends OVMComplianceCheck
{
	/**
	 * A boolean variable that signals if protected class member variables should be allowed or reported as errors.
	 */
	@CheckParameter(defaultValue = "false",
			description = "When true, protected class member variables are allowed.",
			name = "allowProtected",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN)
	private boolean allowProtected;


	/**
	 * The constructor.
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_18(OVMProject project, OVMComplianceCategory category) 
	{
		super(project, category);
	}
	
	/**
	 * The main method of the check iterates through all classes and checks their member variables.
	 */
	@Override
	public void runCheck() 
	{		
		// For every class
		for(RfClass cls : project.getAllClasses())
		{
			// A null field list is skipped; an empty list simply yields no hits.
			List<RfField> fields = cls.getLocalMembers(RfField.class);
			if (fields == null)
				continue;
			
			// Iterate over each member of the current class
			for (RfField field: fields)
			{
				// Called once per field, before the filters, so skipped fields are counted as
				// well.
				checkTimeout();
				
				// If the current member is not a valid class field goto the next member.
				if (field == null || !field.isField() || field.isFromEmbeddedCovergroupDef() || field.isRand() || field.isRandc())
					continue;

				// If protected fields are allowed and the current field is protected, goto the next field
				if (allowProtected && field.isProtected())
					continue;

				// If the current field is private, goto the next field. 
				if (field.isPrivate())
					continue;
				
				// The message depends on the setting: with allowProtected the only fields left
				// here are public ones, and without it protected fields also arrive here, so "not
				// local" covers both cases.
				if (allowProtected)
				{
					addHit(field, "'" + field.getFullName() + "' is public!");
				}
				else
				{
					addHit(field, "'" + field.getFullName() + "' is not local!");
				}	
			}
		}		
	}
}
