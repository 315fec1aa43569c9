/*
 * Reports every rand or randc class member that is not public, attaching autofix info so the fix
 * class named in the annotations can act on each hit. runCheck walks each class returned by
 * getAllNonXVMClasses. It skips nulls, elements that are not RfClass, and classes whose file path
 * is waived for this check. For the rest it iterates the class's fields with a members iterator
 * configured by the two prefix parameters. getFixFailureDetail later turns a hit's autofix info
 * back into a short description of the member.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_15_5_1;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1.4")
@CheckID("SVTB.15.5.1")
@CheckName("SVTB.15.5.1")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("Rand class members must be public")
@CheckDescription("Rand class members must be public in order to allow the inline randomization (\"with\" randomization) from outside the class.\n" +
		"Implementation Notes:\nAll rand and randc class members are checked. They should not be private nor protected.\n\n" +
		"Examples:\nclass a;\n" +
		"  local rand int x; // not allowed\n" +
		"  protected rand int y; // not allowed\n" +
		"  rand int z; // allowed\n" +
		"endclass\n\n" +
		"Check supports auto-correcting.\n" +
		"Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_15_5_1.class)
public class Check_SVTB_15_5_1 extends OVMComplianceCheck {

	// Holds the comma separated macro prefixes of the parameter above; runCheck hands this set,
	// together with classPrefixes, to ClassMembersIterator.
	@CheckParameter(
			name = "skipMembersDeclaredInsideMacrosWithPrefixes",
			description = "Comma separated list of macro prefixes, for example uvm_.",
			defaultValue = "",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING
	)
	@SuppressWarnings("unused")
	private HashSet<String> macroPrefixes;

	@CheckParameter(
			name = "skipMembersDeclaredInsideClassesWithPrefixes",
			description = "Comma separated list of class prefixes, for example uvm_pkg::uvm_.",
			defaultValue = "",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING
	)
	@SuppressWarnings("unused")
	private HashSet<String> classPrefixes;

	public Check_SVTB_15_5_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void runCheck() {
		// Only "field" is requested from the iterator, limiting the scan to field members.
		HashSet searchFlags = new HashSet();
		searchFlags.add("field");	

		for (RfNamedElement clazz : project.getAllNonXVMClasses()) {

			// Gives the base class a chance to enforce the check's timeout once per class.
			checkTimeout();

			if (clazz == null) {
				continue;
			}
			// Waived files are skipped as a whole; a class with no file is still checked, because
			// isFileExcluded returns false for a null file.
			if (!(clazz instanceof RfClass) || isFileExcluded(clazz.getFile())) {
				continue;
			}

			ClassMembersIterator iterator = new ClassMembersIterator((RfClass) clazz, searchFlags, true,macroPrefixes,classPrefixes);
			while (iterator.hasNext()) {
				RfNamedElement field = iterator.nextMember();
				if (field == null) {
					continue;
				}
				
				// Qualified name used only in the message, e.g. class a with field x gives 'a.x'.
				String fieldName = clazz.getName() + "." + field.getName();				

				// Both rand and randc count; any non-public member, local or protected, is
				// reported once, with the field itself as both the hit location and the autofix
				// target.
				if ((field.isRand() || field.isRandc()) && !field.isPublic()) {
					addHit(field, "Rand class member '" + fieldName + "' is not public!",
							new VerissimoAutofixAdditionalInfo(field));
				}
			}
		}
	}

	@Override
	public String getFixFailureDetail(OVMComplianceCheckHit h) {
		// Returns null, meaning no detail, when the hit carries no autofix info or its element is
		// not an RfNamedElement.
		VerissimoAutofixAdditionalInfo addInfo = h.getAutofixInfo();
		if (addInfo == null) {
			return null;
		}
		Object targetElem = addInfo.getElement();
		if (!(targetElem instanceof RfNamedElement)) {
			return null;
		}
		// Kind text from LintUtils followed by the quoted name, e.g. the kind of member x followed
		// by 'x'.
		return LintUtils.describeElementKind((RfNamedElement) targetElem) + " '" + ((RfNamedElement) targetElem).getName() + "'";
	}

	private boolean isFileExcluded(RfFileDef file) {
		// Waivers are looked up for this check specifically, so a path waived only for other
		// checks is still scanned.
		return (file != null) && project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
