package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import org.apache.commons.lang.RandomStringUtils;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroParameter;
import ro.evvono.vlogdt.parser.VlogMacroText;

/**
 * 
 * Macro arguments should be enclosed in parentheses in arithmetical expression
 *
 */

/**
 * The rule will iterate through the list of defined macros and search for the
 * arguments usages in the macro definition. For each argument it will check
 * if it's near an arithmetical operator - that is, if there is at least one
 * operator on at least one side of the analyzed token.
 * 
 * If it is, the rule checks if the argument is enclosed in parentheses.
 *
 */
@CheckVersion("25.1.9")
@CheckID("R.1395")
@CheckName("R.1395")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.MACRO, RuleLabel.ARGUMENT })
@CheckTitle("Macro arguments in arithmetical expression should be enclosed in parentheses")
@CheckDescription("Macro arguments used in arithmetic expressions must be enclosed in parentheses in order to ensure that the intended order of operations is preserved when the macro is pre-processed and the argument value is replaced in the source file as it is.\n"
		+ "If parentheses are missing the order of operations might change the end result of the expression.\n\n"
		+ "Related check: SVTB.10.1.1 Macros used in arithmetic expressions must be enclosed in parenthesis\n\n"
		+ "Implementation notes:\n" 
		+ "Since a macro definition has no syntactic or semantic meaning until it's actually used, the rule analyses the macro literal definition by searching for the argument usages and, for each usage, it checks if that argument is either a left hand side or right hand side operand of an arithmetical expression (addition, subtraction, multiplication and division).\n"
		+ "If the argument is an operand without being enclosed in parentheses, the check will report an error.\n\n"
		+ "Examples:\n\n"
		+ "`define diff(a, b) a - b        // not allowed\n"
		+ "`define diff2(a, b) (a) - (b)   // allowed\n\n"
		+ "class my_class;\n"
		+ "\tinteger result, a, b, c, d;\n\n"
		+ "\tfunction void foo()\n"
		+ "\t\tresult = `diff(a + b, c + d);     // after pre-processing, this actually becomes a + b - c + d, which might not be the intended result.\n"
		+ "\t\tresult = `diff2(a + b, c + d);    // after pre-processing, this actually becomes (a + b) - (c + d), which is the expected result.\n"
		+ "\tendfunction\n"
		+ "endclass\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1395 extends OVMComplianceCheck {
	
	public Check_R_1395(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for(final VlogMacroInfo macroInfo : project.getAllMacros()) {
			final VlogFileInstance fileInstance = macroInfo.getFileInstance();
			if(fileInstance == null) {
				continue;
			}
			
			if(fileInstance.getShortFileName().startsWith("__vlog__")) {
				// Skip macros declared in __vlog__ files
				continue;
			}
			
			checkTimeout();
			
			if(isIgnoredPath(fileInstance.getParserPath())) {
				continue;
			}
			
			if(!macroInfo.isReplacementMacro()) {
				continue;
			}
			
			final List<VlogMacroInfo> macroZones = macroInfo.getMacroZoneLayers();
			try {
				for(final VlogMacroInfo curMacroInfo : macroZones) {
					final VlogMacroText macroText = curMacroInfo.getMacroText();
					if(macroText == null) {
						continue;
					}
					
					final List<VlogMacroParameter> params = macroText.getMacroParameters();
					if(params == null || params.isEmpty()) {
						continue;
					}
					
					// The macro is expanded with random 16-letter actual arguments so each
					// argument's substituted text can be found in the expansion by a plain
					// substring search.
					final String[] replacementArgs = new String[params.size()];
					for(int i = 0; i < params.size(); i++) {
						// Use random args
						replacementArgs[i] = RandomStringUtils.randomAlphabetic(16);
					}
					
					// Analyse each argument's usage inside the macro text
					final String replacement = macroText.getReplacement(fileInstance, replacementArgs);
					for(int argIndex = 0; argIndex < params.size(); argIndex++) {
						int macroTokenStart = -1;
						// Searching from one past the last match finds every occurrence of the
						// argument, including overlapping ones.
						while((macroTokenStart = replacement.indexOf(replacementArgs[argIndex], macroTokenStart + 1)) >= 0) {
							// This argument's usage is at macroTokenStart, so we check if it's near an operator (+, -, *, /)
							
							final int macroTokenEnd = macroTokenStart + replacementArgs[argIndex].length();
							
							final String replacementSegment = replacement.substring(0, macroTokenStart);
							final String replacementEndSegment = replacement.substring(macroTokenEnd, replacement.length());
							
							// Backslashes right before the argument's usage are skipped
							int backslashLevel = DVTStringUtil.countTrailing(replacementSegment, '\\');
							
							boolean ok = false;
							char leftChar = 0;		// The character before the argument's usage
							char rightChar = 0;		// The character after the argument's usage
							
							// For example, with "\\X+1" and X starting at 2, two trailing
							// backslashes give leftPos -1, so leftChar stays 0 and counts as no
							// operator.
							int leftPos = macroTokenStart - backslashLevel - 1;		// Position of the leftChar (negative if the argument is at the beginning)
							int rightPos = macroTokenEnd + DVTStringUtil.countLeading(replacementEndSegment, '\\');		// Position of the rightChar (past the end if the argument is at the end)
							while(leftPos >= 0 && Character.isWhitespace(replacement.charAt(leftPos))) {
								leftPos--;
							}
							while(rightPos < replacement.length() && Character.isWhitespace(replacement.charAt(rightPos))) {
								rightPos++;
							}
							if(leftPos >= 0) {
								leftChar = replacement.charAt(leftPos);
							}

							if(rightPos < replacement.length()) {
								rightChar = replacement.charAt(rightPos);
							}
							
							// Parentheses on both sides, ignoring whitespace between them and the
							// argument, count as enclosed.
							if(leftChar == '(' && rightChar == ')') {
								// Enclosed in ()
								ok = true;
							}
							
							// Whitespace around the argument is skipped, so the operator in "a +
							// X" is detected as well.
							if(ok || !isOperatorChar(leftChar) && !isOperatorChar(rightChar)) {
								// Enclosed or not part of an operation
								continue; // Go to next match
							}
							
							// Each unprotected use yields its own hit at the macro's line, so one
							// argument can be reported several times.
							addHit(fileInstance.getParserPath(), curMacroInfo.getLine(), "Argument '" + params.get(argIndex).getName() + "' of macro '" + curMacroInfo.getName() + "' is used without parentheses in arithmetical expression!", null);
						}
					}
				}
			} catch (VlogException e) {
				// A failed expansion skips the remaining zones of this macro only; checking goes
				// on with the next macro.
				project.notifyCheckException(this, e);
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	private boolean isOperatorChar(final char ch) {
		if(ch == '+' || ch == '-' || ch == '*' || ch == '/') {
			return true;
		}
		
		return false;
	}
	
	private boolean isIgnoredPath(final ParserPath parserPath) {
		if(parserPath == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
