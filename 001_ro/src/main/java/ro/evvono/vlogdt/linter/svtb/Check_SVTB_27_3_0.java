/*
 * Reports class members whose names are shorter than a minimum length or do not fully match a
 * regular expression. runCheck first requires a non-empty set of member kinds. It then walks every
 * class the project returns, skips classes whose file is waived, and takes members of the
 * configured kinds from a ClassMembersIterator, which also receives the macro and class prefixes
 * to skip. Each member is tested for length before the pattern, so one member yields at most one
 * hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Checks if all class members have a minimum length (nameMinLength) and match a pattern (namePattern).<br>
 * Test member kinds: field, function, task, constraint, event, covergroup, type_parameter<br>
 *
 */
@CheckVersion("3.1.4")
@CheckID("SVTB.27.3.0")
@CheckName("SVTB.27.3.0")
@CheckLabel(labels={RuleLabel.NAME,RuleLabel.STYLING, RuleLabel.CLASS, RuleLabel.FIELD})
@CheckTitle("Class member naming pattern")
@CheckDescription(value="All memberKinds class members must have a nameMinLength minimum length and match the namePattern pattern.\n\n"+
"Examples for namePattern='example_.*' and nameMinLength='4':\n"+
"class a;\n"+
"\tint example_field1; // allowed\n"+
"\tint field2; // not allowed\n"+
"endclass\n\n"+
"Check supports pre-waiving.")
public class Check_SVTB_27_3_0 extends OVMComplianceCheck {

	// Member kinds handed to the iterator; a null or empty set stops the whole run with a
	// configuration error, so no class is visited.
	@CheckParameter(name="memberKinds", type= CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "field, function, task, constraint, event, covergroup, type_parameter", description = "Comma separated list of field, function, task, constraint, event, covergroup, type_parameter.")
	private HashSet<String> memberKinds;

	// An empty pattern string turns the pattern test off, leaving only the length test; otherwise
	// matches() requires the whole name to match, so 'example_.*' accepts 'example_field1' but
	// rejects 'my_example_x'.
	@CheckParameter(name="namePattern", type=CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue="", description="The member name pattern.")
	private Pattern namePattern;
	
	// With the default 1 every non-empty name passes this test; a value of 0 or less never reports
	// anything.
	@CheckParameter(name="nameMinLength", type=CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue="1", description="The member name minimal length.")
	private int nameMinLength;

	// Passed unchanged to ClassMembersIterator, together with the class prefixes below.
	@CheckParameter(name="skipMembersDeclaredInsideMacrosWithPrefixes", type=CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue="", description="Comma separated list of macro prefixes, for example uvm_.")
	private HashSet<String> skipMacroPrefixes;

	@CheckParameter(name="skipMembersDeclaredInsideClassesWithPrefixes", type=CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue="", description="Comma separated list of class prefixes, for example uvm_pkg::uvm_.")
	private HashSet<String> skipClassPrefixes;

	public Check_SVTB_27_3_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		if(memberKinds==null || memberKinds.isEmpty()) {
			addConfigError("Parameter 'memberKinds' not specified!", false);
			return;
		}
		
		for(RfClass rc : project.getAllClasses()){
			
			// Called once per class, so a long project can be stopped between classes.
			checkTimeout();
			
			if(isFileSkipped(rc.getFile())) {
				continue;
			}

			// A fresh iterator per class; the same parameter sets are shared by all iterators.
			ClassMembersIterator iterator = new ClassMembersIterator(rc, memberKinds, true, skipMacroPrefixes, skipClassPrefixes);
			
			while(iterator.hasNext()) {
				RfNamedElement obj = iterator.nextMember();
				if(obj==null) continue;

				// Fields that come from an embedded covergroup definition are exempt from both
				// tests.
				if(obj instanceof RfField && ((RfField)obj).isFromEmbeddedCovergroupDef() ) continue;
				
				String name = obj.getName();
				
				if(name==null) {
					continue;
				}

				// The length test wins: with nameMinLength 4, 'fx' is reported as too short and
				// the pattern is never tried for it.
				if(name.length() < nameMinLength) {
					addHit(obj, "The name length of " + LintUtils.describeElementKind(obj) + " '" + obj.getName() + "' is " + name.length() + ", less than the allowed size of " + nameMinLength + "!");
					continue;
				}

				if(!namePattern.pattern().isEmpty()) {
					// There was a pattern specified, verify it
					Matcher matcher = namePattern.matcher(name);
					if(!matcher.matches()) {
						// Name doesn't match pattern
						addHit(obj, "The name of " + LintUtils.describeElementKind(obj) + " '" + obj.getName() + "' does not follow the allowed pattern!");
						continue;
					}
				}
			}
		}
	}

	// A class with no file is still checked; otherwise the project waivers decide by the file's
	// parser path.
	private boolean isFileSkipped(RfFileDef file) {
		// a file is skipped when it is waived
		if(file==null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
