package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_25_10;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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

@CheckVersion("17.1.24")
@CheckID("SVTB.25.10")
@CheckName("SVTB.25.10")
@CheckLabel(labels = RuleLabel.COMMENT )
@CheckTitle("Argument files comment style")
@CheckDescription("Always use <commentStyle> comments in argument files.\n\n" 
		+ "Examples:\n"
		+ "// allowed\n"
		+ "# not allowed\n"
		+ "-- not allowed\n"
		+ "-f .dvt/included1.f\n\n"
		+ "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_25_10.class)
public class Check_SVTB_25_10 extends OVMComplianceCheck {

	public Check_SVTB_25_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Fixed set of accepted parameter values, filled once by the static block below.
	 */
	private static final Set<String> allowedCommentStyles = new HashSet<>();
	
	static {
		allowedCommentStyles.add("//");
		allowedCommentStyles.add("--");
		allowedCommentStyles.add("#");
	}
	
	@CheckParameter(name="commentStyle", description = "One of '//', '--', '#'.", required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.STRING, defaultValue = "//")
	private String commentStyle;

	@Override
	public void runCheck() {
		// An unset parameter falls back to the same default the annotation declares.
		if (commentStyle == null) {
			commentStyle = "//";
		}
		
		if (!allowedCommentStyles.contains(commentStyle)) {
			// An invalid style is reported as a configuration error and ends the run before any
			// file is examined.
			addConfigError("Parameter 'commentStyle' value is not one of '//', '--', '#'!", false);
			return;
		}
		
		List<BuildConfigProperty> props = BuildConfigManager.getSearchPathProperties(project.getProject());
		if (props.isEmpty()) {
			return;
		}
		
		
		
		for (BuildConfigProperty prop: props) {
			checkTimeout();
			// maps each comment style to the lines where it is used
			Object oProps = prop.getAttribute("ATTRIBUTE_COMMENT_LINES_LIST");
			// Properties that lack the comment-lines attribute, or hold a non-Map value under that
			// key, are skipped.
			if (oProps == null || (oProps instanceof Map) == false) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Map<String, ArrayList<Integer>> allComments = (Map<String, ArrayList<Integer>>)oProps;
			for (Map.Entry<String, ArrayList<Integer>> comEntry : allComments.entrySet()) {
				if (!comEntry.getKey().equals(commentStyle)) {
					for (int line : comEntry.getValue()) {
						addHit(new ParserPath(prop.getValue()), line, "Comment style '" + comEntry.getKey() + "' is used in argument file!", null, new VerissimoAutofixAdditionalInfo(comEntry.getKey()));
					}
				}
			}
		}
	}

}
