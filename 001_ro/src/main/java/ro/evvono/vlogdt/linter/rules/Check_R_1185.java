/*
 * Flags function and task declarations that have whitespace on either side of their parentheses.
 * runCheck takes each declaration of every function and task, asks the whitespace parser for the
 * token holding the declaration's start, and then steps token by token up to a code token ending
 * in ';'. Along the way it tracks parenthesis depth, so only the outermost pair is checked.
 * hasLeadingSpace and hasTrailingSpace decide what counts as whitespace. isExcludedPath drops
 * waived files before any token is read.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("22.1.36")
@CheckID("R.1185")
@CheckName("R.1185")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.METHOD, RuleLabel.PARENTHESIS } )
@CheckTitle("Never place spaces on either side of method declaration's parenthesis")
@CheckDescription(
	"Never place spaces on either side of method declaration's parenthesis\n"+
	"\n"+
	"Example:\n" +
	"function void foo();   // allowed\n" +
	"function void foo () ; // not allowed\n" +
	"\n"+
	"Check supports pre-waiving."
)
public class Check_R_1185 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	public Check_R_1185(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Spaces, tabs and a line break all count as whitespace, so a '(' that starts a new line is
	// reported just like one preceded by a blank.
	private boolean hasLeadingSpace(LiteralToken token) {
		if (token.getLeadingSpaces() > 0 ||
				token.getLeadingTabs() > 0 || token.hasLeadingLineBreak()) {
			return true;
		}
		return false;
	}

	// The mirror of hasLeadingSpace for whitespace after the token; it is applied to the '(' that
	// opens the parameter list and to the ')' that closes it.
	private boolean hasTrailingSpace(LiteralToken token) {
		if (token.getTrailingSpaces() > 0 ||
				token.getTrailingTabs() > 0 || token.hasTrailingLineBreak()) {
			return true;
		}
		return false;
	}

	@Override
	public void runCheck() {
		List<RfNamedElement> elements = new ArrayList<RfNamedElement>();
		elements.addAll(project.getAllFunctions());
		elements.addAll(project.getAllTasks());

		for (RfNamedElement element : elements) {
			final RfFileDef file = element.getFile();
			if (file == null)
				continue; // skip elements that do not originate from
			// included source code
			final ParserPath parserPath = file.getParserPath();
			
			if (isExcludedPath(parserPath))
				continue;

			for (RfDefElement declaration : element.getDeclarations()) {
				// Null declarations and declarations that carry reparse info are not scanned.
				if (declaration != null && declaration.getReparseInfo() == null) {
					// check method's declaration
					int currentPosition = declaration.getStartOffset();
					// The scan starts at the token that contains the declaration's start offset;
					// if there is no such token, the declaration is skipped.
					LiteralToken token = getWhitespaceParser()
							.getTokenContaining(currentPosition, parserPath);
					if (token == null) {
						continue;
					}
					String literalText = token.getText();
					// depth is the count of '(' minus ')' seen so far, so depth 1 means inside the
					// parameter list. Example: in foo(int a = f(1)) the '(' after f raises depth
					// to 2, so depth - 1 is 1 and that paren gets no space check.
					int depth = 0;
					if (token.getZone() == SVTBWhitespaceParser.ZoneType.CODE) {
						if (literalText.startsWith("(")) {
							if (depth == 0) {
								if (hasLeadingSpace(token)) {
									addHit(parserPath, token.getOffset(),
											"Do not place spaces on either side of '" + element.getName()
													+ "' method declaration's paranthesis!", null);
									// continue moves to the next declaration, so each declaration
									// gets at most one hit, for the first gap found.
									continue;
								}
							}
						}
						// Every '(' in the token is counted, because one token may hold several of
						// them; the leading-space test above runs before this increment.
						depth += literalText.chars().filter(ch -> ch == '(').count();
						if (literalText.endsWith("(") && depth - 1 == 0) {
							if (hasTrailingSpace(token)) {
								addHit(parserPath, token.getOffset(),
										"Do not place spaces on either side of '" + element.getName()
												+ "' method declaration's paranthesis!", null);
								continue;
							}
						}

						// A ')' seen while depth is 1 (before its own decrement) closes the
						// parameter list; whitespace before it, as in foo(int a ), is reported.
						if (literalText.startsWith(")") && depth - 1 == 0) {
							if (hasLeadingSpace(token)) {
								addHit(parserPath, token.getOffset(),
										"Do not place spaces on either side of '" + element.getName()
												+ "' method declaration's paranthesis!", null);
								continue;
							}
						}

						depth -= literalText.chars().filter(ch -> ch == ')').count();
						// After the decrement, depth 0 means the list is closed; whitespace after
						// it, as in foo() ;, is reported.
						if (literalText.endsWith(")")) {
							if (depth == 0) {
							if (hasTrailingSpace(token)) {
								addHit(parserPath, token.getOffset(),
										"Do not place spaces on either side of '" + element.getName()
												+ "' method declaration's paranthesis!", null);
								continue;
							}
							}
						}
						// A declaration that ends within its first token needs no further scan.
						if (literalText.endsWith(";")) {
							continue;
						}
					}
					// Each following token gets the same checks as above; break replaces continue
					// here and leaves only this loop. Tokens outside the CODE zone neither change
					// depth nor get checked.
					do {
						// step forward whithout skipping parameters
						token = getWhitespaceParser().getNextToken(token, parserPath);
						if (token == null)
							break;
						literalText = token.getText();
						if (token.getZone() == SVTBWhitespaceParser.ZoneType.CODE) {
							if (literalText.startsWith("(")) {
								if (depth == 0) {
									if (hasLeadingSpace(token)) {
										addHit(parserPath, token.getOffset(),
												"Do not place spaces on either side of '" + element.getName()
														+ "' method declaration's paranthesis!", null);
										break;
									}
								}
							}
							depth += literalText.chars().filter(ch -> ch == '(').count();
							if (literalText.endsWith("(")) {
								if (depth - 1 == 0) {
									if (hasTrailingSpace(token)) {
										addHit(parserPath, token.getOffset(),
												"Do not place spaces on either side of '" + element.getName()
														+ "' method declaration's paranthesis!", null);
										break;
									}
								}
							}
							if (literalText.startsWith(")")) {
								if (depth - 1 == 0) {
									if (hasLeadingSpace(token)) {
										addHit(parserPath, token.getOffset(),
												"Do not place spaces on either side of '" + element.getName()
														+ "' method declaration's paranthesis!", null);
										break;
									}
								}
							}
							
						
						depth -= literalText.chars().filter(ch -> ch == ')').count();
						if (literalText.endsWith(")")) {
							if (depth == 0) {
								if (hasTrailingSpace(token)) {
									addHit(parserPath, token.getOffset(),
											"Do not place spaces on either side of '" + element.getName()
													+ "' method declaration's paranthesis!", null);
									break;
								}
							}
						}
						// The first code token ending in ';' ends the declaration; the while
						// condition stops there as well.
						if (literalText.endsWith(";")) {
							break;
						}
					}
					} while (token.getZone() != SVTBWhitespaceParser.ZoneType.CODE || !literalText.endsWith(";"));
				}
			}
		}
	}
	// Asks the project waivers whether this check is waived for the path; runCheck uses it to skip
	// whole files.
	public boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
