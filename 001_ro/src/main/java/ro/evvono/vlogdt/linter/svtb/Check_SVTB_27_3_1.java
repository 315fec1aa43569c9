/*
 * Reports class member variables and events whose names do not start with 'm_', attaching autofix
 * data to each hit. runCheck visits every non-XVM class from a non-waived file, merges the class's
 * fields and events into one list, and drops entries by visibility, constness, embedded covergroup
 * origin and name patterns before testing the prefix. getFixFailureDetail reads the autofix data
 * stored on such a hit back into a kind-and-name label for the member.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_27_3_1;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Member variables should be named with the 'm_' prefix.
 */

@CheckVersion("3.1")
@CheckID("SVTB.27.3.1")
@CheckName("SVTB.27.3.1")
@CheckLabel(labels={RuleLabel.NAME,RuleLabel.STYLING,RuleLabel.FIELD})
@CheckTitle("Name member variables with an m_ prefix")
@CheckDescription(value="Having a prefix for class member variables disambiguates assignments to members.\n" + 
		"It makes it easy to determine if a variable is a class member or a function member.\n" + 
		"...\n" + 
		"int m_my_int;\n" + 
		"...\n" + 
		"function void set_my_int(int my_int);\n" + 
		"  m_my_int = my_int;\n" + 
		"endfunction: set_my_int\n\n" + 
		"Check supports pre-waiving.\n" + 
		"Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_27_3_1.class)
public class Check_SVTB_27_3_1 extends OVMComplianceCheck {

	// Only the value 'constant' is consulted; when it is present, const members are exempt.
	@CheckParameter(name="skipElements", type=CheckParameterType.CSL_STRING, defaultValue="constant", description="Comma separated list of elements to be skipped.", required=CheckParameterRequired.OPTIONAL)
	private Set<String> skipElements;

	// A name that fully matches any of these patterns is exempt, e.g. the pattern 'tmp_.*' exempts
	// 'tmp_count'.
	@CheckParameter(name="skipElementNames", type=CheckParameterType.CSL_REGEX, defaultValue="", description="Comma separated list of element name patterns to be skipped.", required=CheckParameterRequired.OPTIONAL)
	private Set<Pattern> skipElementNames;

	// When true, every non-local member is skipped before checkedVisibilities is read, which gives
	// this flag priority.
	@CheckParameter(name="checkOnlyLocal", type=CheckParameterType.BOOLEAN, defaultValue="false", description="When true, only local members are checked. Has priority over <checkedVisibilities> parameter.", required=CheckParameterRequired.OPTIONAL)
	private boolean checkOnlyLocal;

	// With 'public, protected', local members are skipped; the three values are tested
	// independently.
	@CheckParameter(name="checkedVisibilities", type=CheckParameterType.CSL_STRING, defaultValue="public, local, protected", description="Comma separated list of visibilities of members to be checked.", required=CheckParameterRequired.OPTIONAL)
	private Set<String> checkedVisibilities;

	public Check_SVTB_27_3_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);		
	}

	@Override
	public void runCheck() {
		for (RfNamedElement clazz : project.getAllNonXVMClasses()) {		
			checkTimeout();
			RfFileDef file = clazz.getFile();
			// Classes with no file are not checked at all here.
			if (file != null
					&& !project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {				
				List<RfField> fieldsWithPrefix = clazz.getFieldsWithPrefix(
						"", 2, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				// Events are appended to the returned field list so they pass through the same
				// filters and produce the same message.
				List<RfField> eventsWithPrefix = clazz.getEventsWithPrefix(
						"", 2, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				if(eventsWithPrefix != null && !eventsWithPrefix.isEmpty())
					fieldsWithPrefix.addAll(eventsWithPrefix);

				for(RfField field : fieldsWithPrefix) {
					// Filters run cheapest first; any one of them skipping a member means no hit
					// for it.
					if (checkOnlyLocal && !field.isPrivate())
						continue;
					if (skipElements.contains("constant") && field.isConst())
						continue;
					if ((!checkedVisibilities.contains("public") && field.isPublic())
							|| (!checkedVisibilities.contains("local") && field.isPrivate()))
						continue;
					if (!checkedVisibilities.contains("protected") && field.isProtected())
						continue;
					if(field.isFromEmbeddedCovergroupDef()) 
						continue;
					final String name = field.getName();
					boolean skipName = false;
					// The first matching pattern ends the loop, since one match is enough to
					// exempt the name.
					for(Pattern patt : skipElementNames) {
						if(patt.matcher(name).matches()) {
							skipName = true;
							break;
						}
					}
					// startsWith is case-sensitive, so 'M_count' and 'mcount' are both reported.
					if (!skipName && !name.startsWith("m_")) {
						// The autofix info carries the field itself, which getFixFailureDetail
						// later reads back from the hit.
						addHit(field, 
								"Member variable '" + field.getName() + "' of class '" 
										+ clazz.getName() + "' does not start with m_!", new VerissimoAutofixAdditionalInfo(field));
					}
				}
			}
		}
	}

	@Override
	public String getFixFailureDetail(OVMComplianceCheckHit hit) {
		// Hits without autofix info, or whose stored element is not a named element, give no
		// detail (null).
		VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
		if(info == null) {
			return null;
		}
		
		Object obj = info.getElement();
		if(!(obj instanceof RfNamedElement)) {
			return null;
		}
		
		RfNamedElement member = (RfNamedElement) obj;
		
		// The element kind description followed by the quoted member name.
		return LintUtils.describeElementKind(member) + " '" + member.getName() + "'";
	}
}
