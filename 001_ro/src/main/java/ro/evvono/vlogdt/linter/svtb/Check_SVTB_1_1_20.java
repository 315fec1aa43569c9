/*
 * Checks that a name is separated by whitespace from a following '#' or '{'. It runs two passes:
 * first over typedef aliases, then over declarations of the element kinds listed in elementKind.
 * Each pass starts at the whitespace-parser token found at the element's offset and moves forward
 * through code-zone tokens until a '#', a '{' (typedefs only) or a ';'. With
 * checkNumberSignCharacterOnNewLine set, a '#' that starts on a later line than the first token is
 * also reported. Each hit carries the offending token's offset for the autofix. Both passes read
 * elementKind and the new-line flag, which validateParameters screens for unknown kinds.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_20;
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
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * This rule checks there are spaces between <elementKind>/union/enum/struct name and '#' or '{' in typedef or declaration.<br/>
 * <br/>
 * <b>Check supports pre-waiving. <br/> *
 * </b><br/>
 *
 * <pre>
 * Examples:
 * typedef struct packed { // allowed
 *   bit unused;
 * } packed_struct;
 *
 * typedef union tagged{ // not allowed
 *   bit unused;
 * } tagged_union;
 * </pre>
 */
@CheckVersion("20.1.11")
@CheckID("SVTB.1.1.20")
@CheckName("SVTB.1.1.20")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.TYPEDEF })
@CheckTitle("Spacing for typedefs and declarations")
@CheckDescription("" +
		"This rule checks there are spaces between <elementKind>/union/enum/struct name and '#' or '{' in typedef or declaration.\n\n" +
		"Examples:\n" +
		"typedef struct packed { // allowed\n" +
		"  bit unused;\n" +
		"} packed_struct;\n\n" +
		"typedef union tagged{ // not allowed\n" +
		"  bit unused;\n" +
		"} tagged_union;\n\n" +
		"Check supports pre-waiving.\n" +
		"Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_1_1_20.class)
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
public class Check_SVTB_1_1_20 extends AbstractFormattingDisabledCheck {

	private static final String KIND_INTERFACE = "interface";
	private static final String KIND_MODULE = "module";
	private static final String KIND_CLASS = "class";
	private static final String KIND_PROGRAM = "program";
	private static final String KIND_INSTANCE = "instance";

	// The only accepted elementKind values; validateParameters reports any other entry as a
	// configuration error.
	private static final Set<String> VALID_KINDS = new HashSet<>(Arrays.asList(KIND_INTERFACE,
			KIND_MODULE,
			KIND_CLASS,
			KIND_PROGRAM,
			KIND_INSTANCE));

	// Entries are matched by exact string equality against VALID_KINDS and the kind constants.
	// Instance declarations are checked only when "instance" is added, since it is not in the
	// default.
	@CheckParameter(name = "elementKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "class, module, interface, program", description = "Comma separated list of element kinds for which the declaration must have spaces between the element name and '#'. Possible values: class, module, interface, program, instance.")
	private Set<String> elementKind;

	// Makes both passes walk forward to the first '#'. It also turns a '#' on a line after the
	// start into a hit.
	@CheckParameter(name = "checkNumberSignCharacterOnNewLine", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, does not allow <elementKind>/union/enum/struct name and '#' to be on different lines.")
	private boolean checkNumberSignCharacterOnNewLine;

	public Check_SVTB_1_1_20(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void validateParameters() {
		super.validateParameters();

		// Each unknown entry adds its own configuration error, so two bad values give two errors.
		for (String s : elementKind) {
			if (!VALID_KINDS.contains(s)) {
				addConfigError("'" + s + "' is not a valid value for parameter!",
						true);
			}
		}
	}

	@Override
	public void runCheck() {
		// The typedef pass runs before the element pass, so typedef hits are added first.
		reportTimeouts();
		onElement();
	}

	// Each enabled kind fetches its own project list; the same checkElements logic applies to all
	// of them.
	private void onElement() {
		if (elementKind.contains(KIND_CLASS)) {
			checkElements(project.getAllClasses());
		}

		if (elementKind.contains(KIND_MODULE)) {
			checkElements(project.getAllModules());
		}

		if (elementKind.contains(KIND_INTERFACE)) {
			checkElements(project.getAllInterfaces());
		}

		if (elementKind.contains(KIND_PROGRAM)) {
			checkElements(project.getAllPrograms());
		}

		if (elementKind.contains(KIND_INSTANCE)) {
			checkElements(project.getAllInstances());
		}
	}

	private void checkElements(NullProtectedList<? extends RfNamedElement> elements) {
		for (RfNamedElement element : elements) {
			ParserPath fp = element.getFile().getParserPath();

			if (isPathSkipped(fp)) {
				continue;
			}

			checkTimeout();

			RfDefElement declaration = element.getDeclaration();
			// Elements without a declaration, or whose declaration has reparse info, are not
			// checked.
			if (declaration == null || declaration.getReparseInfo() != null) {
				continue;
			}

			LiteralToken lit = getWhitespaceParser().getTokenAt(declaration.getStartOffset(), fp);
			if (lit == null) {
				continue;
			}

			LiteralToken prevLit = null;
			// The start line of the first token is passed to needsSpacing so it can tell when a
			// '#' has moved onto a later line.
			int declStartLine = lit.getLine();

			// In this mode the loop skips non-code tokens without updating prevLit. As a result,
			// prevLit is always the last code token before the one being tested.
			if (checkNumberSignCharacterOnNewLine) {
				while (lit != null) {
					if (lit.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
						lit = getWhitespaceParser().getNextToken(lit, fp);
						continue;
					}

					if (lit.getText().indexOf("#") != -1) {
						if (needsSpacing(lit, false, true, declStartLine)) {
							// A leading '#' with an earlier code token means the line-split case,
							// so the message names that token. Otherwise the token has the name
							// glued to '#'.
							if (lit.getText().charAt(0) == '#' && prevLit != null) {
								addHit(fp, lit.getLine(), buildMessage(lit, prevLit, false, true), null, new VerissimoAutofixAdditionalInfo(lit.getOffset()));
							} else {
								addHit(fp, lit.getLine(), buildMessage(lit, null, false, true), null, new VerissimoAutofixAdditionalInfo(lit.getOffset()));
							}
						}
						// The walk stops at the first token that contains '#', whether or not it
						// was reported.
						break;
					}

					if (lit.getText().indexOf(";") != -1) {
						break;
					}

					prevLit = lit;
					lit = getWhitespaceParser().getNextToken(lit, fp);
				}
			} else {
				// Without the flag only the first token is tested. Here needsSpacing is true when
				// the text contains '#' but does not start with it, so "c#(" is reported and "#("
				// is not.
				if (needsSpacing(lit, false, true, declStartLine)) {
					addHit(fp, lit.getLine(), buildMessage(lit, null, false, true), null, new VerissimoAutofixAdditionalInfo(lit.getOffset()));
				}
			}
		}
	}

	private void reportTimeouts() {
		for (RfNamedElement type : project.getAllTypedefs()) {
			ParserPath fp = type.getFile().getParserPath();
			if (isPathSkipped(fp)) {
				continue;
			}

			if (!(type instanceof RfTypeAlias)) {
				continue;
			}

			if (type.getDeclaration() != null && type.getDeclaration().getReparseInfo() != null) {
				continue;
			}

			checkTimeout();

			RfTypeAlias typedefType = (RfTypeAlias) type;
			IRfNamedElement resolvedType = typedefType.getTranslatedType(RfTypesResolver
					.forProject(
							typedefType.getEnclosingScope(),
							project.getRfProject(), 30));
			// The offset stays -1 when the alias has no data type. When resolution yields
			// unresolved type info, the offset of the unresolved type inside the data type is
			// used. Otherwise the data type's own offset is used.
			int offset = -1;
			if (typedefType != null) {
				if (typedefType.getDataType() != null) {
					if (resolvedType instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
						offset = typedefType.getDataType()
								.getOffsetOf(
										(RfAssociatedType.RfUnresolvedTypeInfo) typedefType
												.getUnresolvedType());
					} else {
						offset = typedefType.getDataType().getOffset();
					}
				}
			}

			LiteralToken lit = getWhitespaceParser().getTokenAt(offset, fp);
			LiteralToken prevLit = null;

			if (lit == null) {
				continue;
			}

			// The start line of the first token is what needsSpacing compares against for the '#'
			// new-line rule.
			int typedefStartLine = lit.getLine();

			while (lit != null) {
				if (lit.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
					lit = getWhitespaceParser().getNextToken(lit, fp);
					continue;
				}

				// A token with '#' that does not need spacing, such as "#(8)" on the start line,
				// does not stop the walk. The loop then goes on to the '{' and ';' tests.
				if (lit.getText().indexOf("#") != -1 && needsSpacing(lit, true, true, typedefStartLine)) {
					if (lit.getText().charAt(0) == '#' && prevLit != null) {
						addHit(fp, lit.getLine(), buildMessage(lit, prevLit, true, true), null, new VerissimoAutofixAdditionalInfo(lit.getOffset()));
					} else {
						addHit(fp, lit.getLine(), buildMessage(lit, null, true, true), null, new VerissimoAutofixAdditionalInfo(lit.getOffset()));
					}
					break;
				}

				// With isNumberSign false, needsSpacing is true unless the text starts with '{'.
				// So "tagged{" is reported and "{" is not, and the walk stops either way.
				if (lit.getText().indexOf("{") != -1) {
					if (needsSpacing(lit, true, false, typedefStartLine)) {
						addHit(fp, lit.getLine(), buildMessage(lit, null, true, false), null, new VerissimoAutofixAdditionalInfo(lit.getOffset()));
					}
					break;
				}

				if (lit.getText().indexOf(";") != -1) {
					break;
				}

				prevLit = lit;
				lit = getWhitespaceParser().getNextToken(lit, fp);
			}
		}
	}

	// With prevLit set, it builds the same-line message from prevLit. Otherwise it cuts the
	// token's string form before its last '#' or '{', so that string must contain that character.
	// If the form is "tagged{", the message names 'tagged' and '{' in typedef. The declaration
	// form always names '#'.
	private String buildMessage(LiteralToken lit, LiteralToken prevLit, boolean isTypedef, boolean isNumberSign) {
		if (prevLit != null) {
			return prevLit.toString() + " and '#' should be on the same line";
		}

		int c = isNumberSign ? '#' : '{';
		String str = lit.toString();
		str = str.substring(0, str.lastIndexOf(c));
		str = "There are no spaces between '" + str + "'";
		return (isTypedef ? str + " and '" + (char) c + "' in typedef"
				: str + " and '#' in declaration") + " at line offset " + lit.getLineOffset() + "!";
	}

	// The new-line rule is tested before the exemption for text starting with '#' or '{'. This is
	// why a '#' on a later line is reported only when checkNumberSignCharacterOnNewLine is set.
	// For typedefs, any token not starting with '{' or '#' needs spacing. For declarations, it
	// needs spacing only when it contains '#'.
	private boolean needsSpacing(LiteralToken lit, boolean isTypedef, boolean isNumberSign, int typedefStartLine) {
		if (lit == null) {
			return false;
		}

		String str = lit.getText();
		
		if (isNumberSign && checkNumberSignCharacterOnNewLine && str.charAt(0) == '#' && lit.getLine() != typedefStartLine) {
			return true;
		}
		
		if (str.isEmpty() || str.charAt(0) == '{' || str.charAt(0) == '#') {
			return false;
		}

		if (isTypedef) {
			return true;
		}

		if (str.indexOf("#") != -1) {
			return true;
		}

		return false;
	}

	public boolean isPathSkipped(ParserPath filePath) {
		if (filePath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(filePath, this);
	}
}
