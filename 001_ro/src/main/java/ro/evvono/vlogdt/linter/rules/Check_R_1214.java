/*
 * Reports formatting faults in multiline macro definitions by comparing whitespace-parser tokens
 * on each body line with those on the define line. runCheck walks every macro in the project and
 * skips any macro that has no file instance, sits in a waived path or fits on one line. It takes
 * the end column of the first line-continuation token on the define line as the reference column.
 * Each later line up to the end line is then scanned token by token for comment tokens and
 * continuation tokens.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.1.18")
@CheckID("R.1214")
@CheckName("R.1214")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.MACRO })
@CheckTitle("Multiline macro definition formatting")
@CheckDescription(//
		"Multiline macro definitions must be formatted as follows:\n" + //
				"- each line must be indented with 4 spaces except for the line containing the define statement;\n" + //
				"- the line continuation characters \\ must be vertically aligned.\n\n" + //
				"Examples:\n" + //
				"\n" + //
				"`define macro(a, b) \\\n" + //
				"    foo(a, b);      \\  // allowed\n" + //
				"foo(a, b);          \\  // not allowed\n" + //
				"    foo(a, b);  \\      // not allowed\n" + //
				"\n" + //
				"Check supports pre-waiving." //
)
public class Check_R_1214 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	public Check_R_1214(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		for(VlogMacroInfo macroInfo: project.getAllMacros()) {			

			VlogFileInstance collectedData = macroInfo.getFileInstance();
			if (collectedData == null) {
				continue;
			}
			
			ParserPath path = collectedData.getParserPath();		
			if(project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			
			checkTimeout();
			
			// A macro whose define line is also its end line has no continuation lines to compare.
			if (macroInfo.getLine() == macroInfo.getEndLine()) {
				continue;
			}

			List<LiteralToken> tokens = getWhitespaceParser().getTokensOnLine(path, macroInfo.getLine());
			if (tokens.isEmpty()) {
				continue;
			}
			
			LiteralToken token = null;
			for(LiteralToken tok: tokens) {
				if (tok.isLineContinuation()) {
					token = tok;
					break;
				}
			}
			
			// Without a continuation token on the define line there is no reference column, so the
			// macro body is not checked at all.
			if (token != null) {
				// Reference column is the offset just past the backslash, e.g. a backslash at
				// offset 20 with text length 1 gives 21.
				int index = token.getOffset() + token.getText().length();
				
				for (int line = macroInfo.getLine() + 1; line <= macroInfo.getEndLine(); ++line) {
					List<LiteralToken> lineTokens = getWhitespaceParser().getTokensOnLine(path, line);
					
					if (lineTokens.isEmpty()) {
						continue;
					}
					
					// On the end line only the first token is examined: the loop below breaks
					// after it, reporting indentation only when that token set directiveFound.
					boolean createTwoHits = (line == macroInfo.getEndLine()); 
					boolean directiveFound = false;
					
					for (LiteralToken tok: lineTokens) {
						
						// A comment token whose type is not 4 sets the flag, and it stays set for
						// the rest of this line's tokens.
						if(tok.isComment() && tok.getType() != 4) {
							directiveFound = true;							
						} 
						
						if(createTwoHits) {
							if(directiveFound) {
								addHit(path, line, "Wrong indentation for multiline macro definition!", null);
							}
							break;
						}
						
						// A continuation ending elsewhere than the reference column is misaligned,
						// e.g. ending at 17 against 21. When directiveFound is already set, one
						// hit is reported and the line stops. Otherwise the loop goes on, so a
						// later continuation token on the same line can add another hit.
						if (tok.isLineContinuation()) {
							
							int currentIndex = tok.getOffset() + tok.getText().length();
							
							if(directiveFound) {
								if(currentIndex != index) {
									addHit(path, line, "Wrong indentation for multiline macro definition and vertical alignment for '\\' character in multiline macro definition!", null);
									break;
								} else {
									addHit(path, line, "Wrong indentation for multiline macro definition!", null);
									break;
								}
							} else {
								if(currentIndex != index) {
									addHit(path, line, "Wrong vertical alignment for '\\' character in multiline macro definition!", null);
								}
							}							
						}						
					}
				}
			}
			
			
		}
	}
	

}
