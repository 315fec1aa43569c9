/*
 * Bans the use of any element whose declaration sits in a file matching one of filePatterns, by
 * filling in three hooks of the inherited undocumented-API check. isBannedElement picks elements
 * by declaration path, describeElement builds the hit text, and isExemptMacro exempts no macro.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.42")
@CheckID("SVTB.29.10")
@CheckName("SVTB.29.10")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.FILE })
@CheckTitle("Banned API declared in files")
@CheckDescription("Do not use undocumented API that is declared in files matching <filePatterns>."
		+ "\n\nExamples for bannedMethods = 'f1_example' and checkMethods='B_example2.g_example2':\n"
		+ "function f1_example();\n"
		+ "endfunction\n\n"

		+ "function f2_example();\n"
		+ "endfunction\n\n"

		+ "class A_example2;\n"
		+ "\tfunction g_example2();\n"
		+ "\t\tf1_example(); // allowed\n"
		+ "\t\tf2_example(); // allowed\n"
		+ "\tendfunction\n"
		+ "endclass\n\n"

		+ "class B_example2;\n"
		+ "\tfunction g_example2();\n"
		+ "\t\tf1_example(); // not allowed\n"
		+ "\t\tf2_example(); // allowed\n"
		+ "\tendfunction\n"
		+ "endclass")
public class Check_SVTB_29_10 extends AbstractCheckUndocumentedApiUsages {

	private static final String BANNED_API_FORMAT = "{0} ''{1}'' should not be used!";
	private static final String BANNED_API_MESSAGE = "Banned API found!";

	// Each pattern must match the whole declaration path; with no pattern configured, no element
	// is banned.
	@CheckParameter(type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of file patterns.", name = "filePatterns", required = CheckParameterRequired.OPTIONAL)
	protected Set<Pattern> filePatterns;

	public Check_SVTB_29_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String describeElement(IRfNamedElement element) {
		// Elements that are not RfNamedElement get a fixed message, since the kind and full name
		// are only read from that type.
		if(!(element instanceof RfNamedElement)) {
			return BANNED_API_MESSAGE;
		}
		String kind = LintUtils.describeElementKind((RfNamedElement)element);
		kind = DVTStringUtil.capitalize(kind);
		// In MessageFormat a doubled single quote prints one quote. So for a capitalized kind of
		// Function and a full name pkg::f, the text reads: Function 'pkg::f' should not be used!
		return MessageFormat.format(BANNED_API_FORMAT, kind, ((RfNamedElement)element).getFullName());
	}

	@Override
	protected boolean isBannedElement(RfNamedElement element) {
		// An element with no declaration, or whose declaration has no parser path, cannot be tied
		// to a file and is not banned.
		IRfDefElement declaration = element.getDeclaration();
		if(declaration == null) {
			return false;
		}
		ParserPath parserPath = declaration.getParserPath();
		if(parserPath == null) {
			return false;
		}
		// matches() needs the pattern to cover the whole path. So .*_priv.sv catches any path
		// ending that way, while _priv alone matches only a path that is exactly _priv.
		for(Pattern pattern: filePatterns) {
			if(pattern.matcher(parserPath.path).matches()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isExemptMacro(String macroName) {
		// No element defined from a macro is skipped by this check.
		return false;
	}
}
