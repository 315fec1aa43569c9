/*
 * Flags constants, parameters and specparams whose names are not capitalized. It does this by
 * asking the project for issue records of category 4, filtered by kind codes chosen from the
 * elementKinds parameter. onProjectLoaded asks the project to track that same category 4.
 * messageFor maps each record's carry code back to a readable kind. getFixFailureDetail names the
 * offending constant when the attached autofix reports a failure.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_27_8_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.27.8.1")
@CheckName("SVTB.27.8.1")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.CONSTANT, RuleLabel.PARAMETER})
@CheckTitle("Uppercase constants")
@CheckDescription("All constants must be capitalized:\n" +
                  "const int MY_CONST = 5;\n" +
                  "parameter MY_PARAM = 3;\n" +
                  "localparam MY_LCL_PARAM = 7;\n" +
                  "\n" +
                  "Check supports pre-waiving.\n" +
                  "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_27_8_1.class)
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_27_8_1 extends AbstractSVTBSimpleIssues {
	
	// Filled from the comma-separated parameter. The default enables all four kinds, so the check
	// covers every kind unless the user narrows the list.
	@CheckParameter(
			name= "elementKind",
			description= "Comma separated list of: constant, value_parameter, type_parameter, specparam.",
			required= CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING,
			defaultValue= "constant, value_parameter, type_parameter, specparam")
	private HashSet<String> elementKinds;
	
	public Check_SVTB_27_8_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject prj) {
		// Uses the same category number 4 that onElement passes to getSVTBIssuesWithKind, so both
		// methods must change together.
		prj.lintTrackP2LInfo(4);
	}
	
	@Override
	protected String messageFor(SVTBIssues d) {
		// A record without info has no name to quote, so it gets the generic text instead.
		if ((d == null) || (d.getInfo() == null) ) {
			return "Constant should be capitalized!";
		} else {
			String kind = "Constant variable";
			// The carry codes are the kind codes chosen in onElement: 3 is a value parameter, 4 a
			// specparam and 5 a type parameter. Any other value, including 1 for constants, keeps
			// the default "Constant variable" label.
			switch (d.getCarry()) {
				case 4:
					kind = "Specparam";
					break;
				case 3:
					kind = "Value parameter";
					break;
				case 5:
					kind = "Type parameter";
					break;
			}
			return kind + " '" + d.getInfo() + "' should be capitalized!";
		}
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		int index = 0;
		// There is one slot per supported kind, filled from the front. For example, elementKind
		// "constant, specparam" yields {1, 4, 0, 0}, leaving the unselected slots at zero.
		int[] issueKinds = new int[4];
		if (elementKinds.contains("constant")) {
			issueKinds[index++] = 1;
		}
		if (elementKinds.contains("value_parameter")) {
			issueKinds[index++] = 3;
		}
		if (elementKinds.contains("type_parameter")) {
			issueKinds[index++] = 5;
		}
		if (elementKinds.contains("specparam")) {
			issueKinds[index++] = 4;
		}
		return project.getSVTBIssuesWithKind(4, false, issueKinds);
	}
	
	@Override
	public String getFixFailureDetail(OVMComplianceCheckHit hit) {
		// Returns null when there is no autofix info or its element is not an SVTBIssues record.
		// Otherwise it returns text such as "constant 'my_const'".
		VerissimoAutofixAdditionalInfo data = hit.getAutofixInfo();
		if(data == null) {
			return null;
		} else {
			Object firstObj = data.getElement();
			if(!(firstObj instanceof SVTBIssues)) {
				return null;
			} else {
				return "constant '" + ((SVTBIssues)firstObj).getInfo() + "'";
			}
		}
	}
}
