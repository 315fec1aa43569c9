/*
 * Walks the project's reflection model and checks each field declaration written in a non-waived
 * file. For each such field it takes the whitespace-parser token at every declaration's start
 * offset. It reports a hit when the whitespace before that token is not exactly one space with no
 * tabs. The hit carries the token so the registered autofix can act on it. An exception anywhere
 * in the walk is logged and passed to the project's check-exception notification, which ends the
 * traversal for this run.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_17;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPortDef;

/**
 * This rule checks there is only one whitespace between type and member name in member declaration.<br/>
 * <br/>
 * <b>Check supports pre-waiving. <br/> *
 * </b><br/>
 * 
 * <pre>
 * Examples:
 * int a; // allowed
 * int    b; // not allowed
 * </pre>
 */
@CheckVersion("20.1.8")
@CheckID("SVTB.1.1.17")
@CheckName("SVTB.1.1.17")
@CheckLabel(labels = { RuleLabel.STYLING })
@CheckTitle("Member declaration spacing.")
@CheckDescription(""
		+ "This rule checks there is only one whitespace between type and member name in member declaration.\n\n"
		+ "Examples:\n"
		+ "int a; // allowed\n"
		+ "int    b; // not allowed\n\n"
		+ "Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_17.class)
public class Check_SVTB_1_1_17 extends AbstractFormattingDisabledCheck {

	public Check_SVTB_1_1_17(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		try {
			// The visitor returns true on every path, whether it skips or checks. Non-fields,
			// predefined, anonymous, scope-less and declaration-less elements, and those whose
			// declaration has reparse info, are dropped before checkTimeout runs.
			project.getRfProject().accept(element -> {
				if (!(element instanceof RfField)) {
					return true;
				}
				if (element.isPredefined()) {
					return true;
				}
				if (element.isAnonymous()) {
					return true;
				}
				if (element.getDeclaration() == null) {
					return true;
				}
				RfNamedElement scope = element.getEnclosingScope();
				if (scope == null) {
					return true;
				}

				if (element.getDeclaration().getReparseInfo() != null) {
					return true;
				}
				
				// The timeout is checked once per candidate field, after the cheap filters and
				// before any token lookup.
				checkTimeout();

				if (element.getFile() == null) {
					return true;
				}

				ParserPath filePath = element.getFile().getParserPath();
				if (isPathSkipped(filePath)) {
					return true;
				}

				// A field can have several declarations. Each one is checked with its own start
				// offset and start line, while the name and scope come from the element itself.
				for (RfDefElement declaration : element.getDeclarations()) {
					int offset = declaration.getStartOffset();
					String name = element.getName();

					// In a non-ANSI module, only the port's entry in the header port list is
					// skipped. For example, in module m(a); input a; the list entry a is skipped
					// but input a; is still checked.
					if (scope instanceof RfModule
							&& ((RfModule) scope).isNonAnsi()
							&& declaration instanceof RfPortDef
							&& ((RfPortDef) declaration).isInListOfPorts()) {
						continue;
					}

					LiteralToken token = getWhitespaceParser().getTokenAt(
							offset, filePath);
					if (token == null || !isCheckableToken(token)) {
						continue;
					}

					// The hit is placed on the declaration's start line, which is not necessarily
					// the token's own line.
					addHit(
							filePath,
							declaration.getStartLine(),
							"Member '" + name
									+ "' doesn't have exactly one whitespace between type and member!",
							null, new VerissimoAutofixAdditionalInfo(token));
				}
				return true;
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			project.notifyCheckException(this, e);
		}

	}

	// A null path counts as skipped; otherwise the project waivers decide for this check.
	public boolean isPathSkipped(ParserPath p) {
		if (p == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(p, this);
	}

	// Returns true only for a code-zone token on the same line whose leading whitespace is
	// anything other than one space with no tabs. For example, spacesBefore 4 gives true, one tab
	// gives true, and one space gives false.
	private boolean isCheckableToken(LiteralToken token) {

		if (token.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
			return false;
		}

		// Names placed on a new line are not checked.
		if (token.isOnNewLine()) {
			return false;
		}

		if (token.getSpacesBefore() == 1 && token.getTabsBefore() == 0) {
			return false;
		}

		return true;
	}

}
