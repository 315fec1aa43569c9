/*
 * Checks the layout of each module's parameter and port lists against the first line of the
 * declaration. runCheck takes the indentation of that line's first token. checkLinePerDeclaration
 * then reports parameters and ports that share a line and sets the inParameterList and inPortList
 * flags; checkListLayout reads those flags, so the two calls must stay in that order.
 * checkListLayout walks code tokens from the module start, counting parentheses to find each
 * list's opening and closing parenthesis. It reports misplaced parentheses, tabs, and list lines
 * not indented two spaces past the first line.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfPortElement;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Check: R.1202
 */
@CheckVersion("23.1.8")
@CheckID("R.1202")
@CheckName("R.1202")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.PARAMETER, RuleLabel.PARENTHESIS, RuleLabel.DESIGN})
@CheckTitle("Module declaration format")
@CheckDescription("This check verifies that the opening parenthesis are on the same line as the module declaration, and the first port is declared on the following line."
		+ "\nThe closing parenthesis should be on its own line, and have the same indentation as the first line in the module declaration."
		+ "\nDeclaration lines following the first should be indented relative to the first line with two spaces." 
		+ "\nParameters and ports must each be declared on their own line."
		+ "\n\nExamples:"
		+ "\nmodule foo"
		+ "\n( // not allowed"
		+ "\ninput var logic clk_i, // not allowed"
		+ "\n  input var logic rst_ni,"
		+ "\n\tinput var logic [7:0] d_i,\toutput var logic [7:0] q_o // not allowed"
		+ "\n   ); // not allowed"
		+ "\nendmodule"
		+ "\n"
		+ "\nmodule foo2#( parameter int unsigned Width = 8, // not allowed"
		+ "\n  parameter int unsigned Width2 = 8,"
		+ "\n    parameter int unsigned Width3 = 8, // not allowed"
		+ "\n  parameter int unsigned Width4 = 8"
		+ "\n) ( //allowed"
		+ "\n  input var logic clk_i,"
		+ "\n input var logic rst_ni, // not allowed"
		+ "\n  input var logic [Width-1:0] d_i,"
		+ "\n\toutput var logic [Width-1:0] q_o"
		+ "\n);"
		+ "\nendmodule"
		+ "\n\nCheck supports pre-waiving.")
public class Check_R_1202 extends OVMComplianceCheck implements IWhitespaceParserCheck {
	// Set by checkLinePerDeclaration and reset per module in runCheck; checkListLayout reads them
	// to choose which lists to scan and which message wording to use.
	private boolean inParameterList;
	private boolean inPortList;

	public Check_R_1202(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The flags are cleared first so a previous module's lists do not make checkListLayout
		// scan lists this module lacks.
		for (RfNamedElement element : project.getAllModules()) {
			inParameterList = false;
			inPortList = false;
			RfDefElement declaration = element.getDeclaration();
			if (declaration == null) continue;
			
			int line = declaration.getStartLine();
			
			ParserPath path = declaration.getParserPath();
			if (project.getProjectWaivers().isPathWaived(path, this)) continue;
			
			checkTimeout();
			
			LiteralToken token = getWhitespaceParser().getTokenAt(declaration.getStartOffset(), path);
			if (token == null)	continue;
			
			// Steps to the first token on the declaration's line, so the baseline is that line's
			// indentation.
			token = getWhitespaceParser().getLineStartToken(token, path);
			if (token == null)	continue;
			
			// Baseline: list lines must be indented i + 2 and closing parentheses exactly i; with
			// the module at 4 spaces, list lines need 6.
			short i = token.getIndentation();
			
			// Order matters: this call sets the list flags that checkListLayout depends on.
			checkLinePerDeclaration(element, path);
			checkListLayout(element, path, line, i);
		}

	}
	
	private void checkListLayout(RfNamedElement element, ParserPath path, int line, int i) {
		// A module with neither list has no parentheses to check.
		if (!inPortList && !inParameterList) return;
		
		LiteralToken token = getWhitespaceParser().getTokenAt(element.getStartOffset(), path);
		LiteralToken secondToken = null;
		// po is the parenthesis depth, pc the index of the list's closing ')' within its token (-1
		// until found), paramLine that parenthesis's line, and currentLine the last line whose
		// indentation was checked.
		int po = 0, pc = -1, paramLine = -1, currentLine = line;
		boolean found = false;
		while (token != null) {
			String text = token.getText();
			for (int j = 0; j < text.length(); j++) {
				if (text.charAt(j) == '(') {
					po++;
					// Only the outermost '(' is tested against the declaration line; a misplaced
					// one is remembered in secondToken so its line is exempt from the indentation
					// check below.
					if (po == 1 && token.getLine() != line) {
						if (inParameterList)
							addHit(path, token.getLine(), "The opening parenthesis for the parameters list must be on the same line as the module declaration!", null);
						else
							addHit(path, token.getLine(), "The opening parenthesis for the ports list must be on the same line as the module declaration!", null);
						secondToken = token;
					}
				}
				if (text.charAt(j) == ')') {
					po--;
					// Depth back at zero marks the list's closing parenthesis; inner pairs, such
					// as a parenthesized default value, raise and lower po without ending the
					// scan.
					if (po == 0) {
						paramLine = token.getLine();
						pc = j;
						found = true;
						break;
					}
				}
			}
			if (found) break;
			// Indentation is checked once per new line, on its first token: tabs are reported
			// first, and otherwise anything other than i + 2 spaces is reported.
			if (token.getLine() != currentLine) {
				currentLine = token.getLine();
				
				LiteralToken tk = getWhitespaceParser().getFirstTokenOnLine(path, token.getLine());
				if (tk == null) return;
				
				if (tk.getTabCount() != 0) {
					addHit(path, token.getLine(), "You should not use tabs for indentation!", null);
				} else if ((secondToken == null || !secondToken.equals(tk)) && (tk.getIndentation() != i + 2))
					addHit(path, currentLine, "Wrong indentation! You should use " + (i + 2) + " whitespaces!", null);
			}
			
			token = getWhitespaceParser().getNextToken(token, path);
			if (token == null) break;
			
			// Only CODE-zone tokens are scanned, so parentheses outside code do not change the
			// depth.
			while (token != null && token.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
				token = getWhitespaceParser().getNextToken(token, path);
			}
		}
		
		if (token == null) return;
		
		LiteralToken tk = getWhitespaceParser().getFirstTokenOnLine(path, token.getLine());
		if (tk == null) return;
		
		// pc == 0 with the token first on its line means the ')' starts the line, so it must be
		// indented exactly i; otherwise it shares its line with other code.
		if (pc == 0 && tk == token) {
			if (token.getTabCount() != 0) {
				addHit(path, token.getLine(), "You should not use tabs for indentation!", null);
			} else if (token.getIndentation() != i) {
				if (inParameterList)
					addHit(path, token.getLine(), "The closing paranthesis of the parameters list should have the same indentation as the module declaration!", null);
				else
					addHit(path, token.getLine(), "The closing paranthesis of the ports list should have the same indentation as the module declaration!", null);
			}
		} else {
			if (inParameterList)
				addHit(path, token.getLine(), "The closing paranthesis of the parameters list should be on its own line!", null);
			else
				addHit(path, token.getLine(), "The closing paranthesis of the ports list should be on its own line!", null);
		}
		// With both lists, the ports list follows the parameters list: scanning resumes in the
		// same token just after the ')' at pc, and the ports '(' must be on paramLine, as in ")
		// (".
		if (inParameterList && inPortList) {
			po = 0;
			found = false;
			currentLine = token.getLine();
			while (token != null) {
				String text = token.getText();
				for (int j = pc + 1; j < text.length(); j++) {
					if (text.charAt(j) == '(') {
						po++;
						if (po == 1 && token.getLine() != paramLine) {
							addHit(path, token.getLine(), "The opening parenthesis for the ports list must be on the same line as the closing paranthesis of the parameters list!", null);
						}
					}
					if (text.charAt(j) == ')') {
						po--;
						if (po == 0) {
							pc = j;
							found = true;
							break;
						}
					}
				}
				if (found) break;
				if (token.getLine() != currentLine) {
					currentLine = token.getLine();
					
					tk = getWhitespaceParser().getFirstTokenOnLine(path, token.getLine());
					if (tk == null) return;
					
					if (tk.getTabCount() != 0) {
						addHit(path, token.getLine(), "You should not use tabs for indentation!", null);
					} else if (tk.getIndentation() != i + 2) {
						addHit(path, currentLine, "Wrong indentation! You should use " + (i + 2) + " whitespaces!", null);
					}
				}
				
				token = getWhitespaceParser().getNextToken(token, path);
				if (token == null) break;
				
				while (token != null && token.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
					token = getWhitespaceParser().getNextToken(token, path);
				}
				
				// After the first token, later tokens are scanned again from index 0.
				if (pc != -1) {
					pc = -1;
				}
			}
			if (token == null) return;
			
			tk = getWhitespaceParser().getFirstTokenOnLine(path, token.getLine());
			if (tk == null) return;
			
			// Same closing test as above, now for the ports list's ')'.
			if (pc == 0 && tk == token) {
				if (token.getTabCount() != 0) {
					addHit(path, token.getLine(), "You should not use tabs for indentation!", null);
				} else if (token.getIndentation() != i) {
					addHit(path, token.getLine(), "The closing paranthesis of the ports list should have the same indentation as the module declaration!", null);
				}
			} else {
				addHit(path, token.getLine(), "The closing paranthesis of the ports list should be on its own line!", null);
			}
		}
	}
	
	// Reports parameters and ports that share a line, and sets the list flags; only RfModule
	// elements are checked.
	private void checkLinePerDeclaration(RfNamedElement element, ParserPath path) {
		int line = element.getLine();

		if (!(element instanceof RfModule)) return;
		
		int prevLine = line;
		for (RfField param : element.getLocalParameters()) {
			// Only parameters in the parameter port list count; other local parameters neither set
			// the flag nor are checked.
			if (!param.isInParameterPortList()) continue;
			inParameterList = true;
			
			// Compared against the module name's line and the previous declaration's line, so
			// declarations sharing the first line or any later line are flagged.
			if (param.getLine() == line || param.getLine() == prevLine) {
				addHit(path, param.getLine(), "Parameters must each be declared on their own line!", null);
			}
			prevLine = param.getLine();
		}
		
		prevLine = line;
		for (IRfPortElement port : ((RfModule) element).getLocalPorts()) {
			inPortList = true;
			
			if (port.getLine() == line || port.getLine() == prevLine) {
				addHit(path, port.getLine(), "Ports must each be declared on their own line!", null);
			}
			prevLine = port.getLine();
		}
	}
}
