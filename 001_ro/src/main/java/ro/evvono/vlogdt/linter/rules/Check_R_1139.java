/*
 * Enforces the multi-line statement layout rule on two sources of statements. The first pass takes
 * the issues of kind 114 that onProjectLoaded asks the project to track. It measures each
 * statement by walking whitespace-parser tokens from the issue offset up to a semicolon, a
 * non-code zone or the next issue's token. When the statement spans several lines and reaches
 * maxNofChars, its continuation lines are checked for tabs, indentation and leading operators. The
 * second pass does the same for each function and task declaration, starting at the declaration's
 * first line. All hits are added per line through addHit; onElement and messageFor contribute
 * nothing.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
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
import ro.evvono.vlogdt.linter.svtb.AbstractSVTBSimpleIssues;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("22.1.11")
@CheckID("R.1139")
@CheckName("R.1139")
@CheckLabel(labels = {RuleLabel.STYLING})
@CheckTitle("Multiline statement formatting")
@CheckDescription("When a statement is longer than <maxNofChars>, moving it to a new line should meet the following conditions:\n" +
			              "1) The new line should have <nofSpaces> space indentation w.r.t to the first line;\n" + 
			              "2) The operator should be placed at end of the line;\n" +
			              "3) If the statement is a function declaration, there shouldn't be any indentation before ');'\n" +
			              "\n" +
			              "Examples:\n" +
			              "if (\n" + 
			              "  (xx_has_a_lot_of_characters_exceeds_col_limit == yy) && // allowed\n" + 
			              "  (aa == bb) // allowed\n" + 
			              ") begin\n" +
			              "\n" + 
			              "if (\n" + 
			              "  (xx_has_a_lot_of_characters_exceeds_col_limit == yy)\n" + 
			              "  && (aa == bb) // not allowed\n" + 
			              "    (aa == cc) // not allowed\n" + 
			              ") begin\n" +
			              "\n" + 
			              "function void my_class::foo(\n" + 
			              "  int foo\n" + 
			              "  ); // not allowed\n" +
			              "\n" + 
			              "function void my_class::foo(\n" + 
			              "  int foo\n" + 
			              "); // allowed\n" +
			              "\n" + 
			              "Check supports pre-waiving."
			
)
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_R_1139 extends AbstractSVTBSimpleIssues implements IWhitespaceParserCheck {
	// The operator sets are split by length so findOperatorAtStart can try the longest candidates
	// first; a leading "<<=" is reported as "<<=" rather than as "<" or "<<".
	private static final Set<String> operatorsSingle = new HashSet<>();
	static { 
		operatorsSingle.add("=");
		operatorsSingle.add("+");
		operatorsSingle.add("-");
		operatorsSingle.add("*");
		operatorsSingle.add("/");
		operatorsSingle.add("<");
		operatorsSingle.add(">");
		operatorsSingle.add("&");
		operatorsSingle.add("|");
		operatorsSingle.add("^");
	}

	private static final Set<String> operatorsDouble = new HashSet<>();
	static {
		operatorsDouble.add("+=");
		operatorsDouble.add("-=");
		operatorsDouble.add("*=");
		operatorsDouble.add("/=");
		operatorsDouble.add("%=");
		operatorsDouble.add("&=");
		operatorsDouble.add("|=");
		operatorsDouble.add("^=");
		operatorsDouble.add("==");
		operatorsDouble.add("!=");
		operatorsDouble.add("&&");
		operatorsDouble.add("||");
		operatorsDouble.add("**");
		operatorsDouble.add("<=");
		operatorsDouble.add(">=");
		operatorsDouble.add("^~");
		operatorsDouble.add("~^");
		operatorsDouble.add(">>");
		operatorsDouble.add("<<");
		operatorsDouble.add("->");
	}
	
	private static final Set<String> operatorsTriple = new HashSet<>();
	static {
		operatorsTriple.add("<<=");
		operatorsTriple.add(">>=");
		operatorsTriple.add("===");
		operatorsTriple.add("!==");
		operatorsTriple.add("==?");
		operatorsTriple.add("!=?");
		operatorsTriple.add(">>>");
		operatorsTriple.add("<<<");
		operatorsTriple.add("<->");
	}
	
	private static final Set<String> operatorsQuad = new HashSet<>();
	static {
		operatorsQuad.add("<<<=");
		operatorsQuad.add(">>>=");
	}
	
	// In the first pass, issues whose info text is one of these keywords are skipped without being
	// measured.
	private static final Set<String> blockKeywords = new HashSet<>();
	static {
		blockKeywords.add("fork");
		blockKeywords.add("join");
		blockKeywords.add("join_any");
		blockKeywords.add("join_none");
		blockKeywords.add("begin");
	}
	
	// Compared with >=, so a statement whose measured width equals the threshold is already
	// checked.
	@CheckParameter(name = "maxNofChars", required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.INTEGER, description = "Threshold number of characters in a statement to be analyzed.", defaultValue = "100")
	private int maxNofChars;
	
	// Continuation lines must be indented by exactly this many spaces more than the statement's
	// first line; more or fewer is a hit.
	@CheckParameter(name = "nofSpaces", required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.INTEGER, description = "The number of spaces used for indentation of multi-line statements.", defaultValue = "2")
	private int nofSpaces;
	
	@Override
	public void onProjectLoaded(RfProject project) {
		// Tracks the same issue kind that runCheck later reads through getSVTBIssuesWithKind; the
		// two numbers have to stay equal.
		project.lintTrackP2LInfo(114);
	}
	
	public Check_R_1139(OVMProject project, OVMComplianceCategory issueCat) {
		super(project, issueCat);
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Returns null; findings are reported directly from runCheck.
		return null;
	}
	
	@Override
	public void runCheck() {
		// Issues are visited in iterator order with one issue of lookahead; the token holding the
		// next issue's offset bounds the walk for the current one.
		for (Map.Entry<ParserPath, List<SVTBIssues>> issuesPerFile : project.getSVTBIssuesWithKind(114).entrySet()) {
			ParserPath path = issuesPerFile.getKey();
			
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			
			checkTimeout();
			
			Iterator<SVTBIssues> iter = issuesPerFile.getValue().iterator();
			// A file the reflection model does not know is skipped, because isInWithClause needs
			// its RfFileDef.
			RfFileDef rfFile = project.getRfProject().getFile(path);
			if (rfFile == null) {
				continue;
			}
			
			SVTBIssues currentIssue = null;
			if (iter.hasNext()) {
				currentIssue = iter.next();
			}
			
			LiteralToken lastStatementToken;
			
			while (currentIssue != null) {
				int startOfLine;
				int lastLine;
				int maxCol;
				SVTBIssues nextIssue = null;
				LiteralToken nextStatementToken = null;
				
				// Read before the skip checks below, so every path ends with currentIssue =
				// nextIssue and each issue is visited once.
				if (iter.hasNext()) {
					nextIssue = iter.next();
					int offset = nextIssue.getOffset();
					nextStatementToken = getWhitespaceParser().getTokenContaining(offset, path);
				}
				
				if (currentIssue.getReparseInfo() != null) {
					currentIssue = nextIssue;
					continue;
				}
				
				int offset = currentIssue.getOffset();
				
				// check starting point
				lastStatementToken = getWhitespaceParser().getTokenContaining(offset, path);
				
				if (lastStatementToken == null) {
					currentIssue = nextIssue;
					continue;
				}
				
				if (blockKeywords.contains(currentIssue.getInfo())) {
					currentIssue = nextIssue;
					continue;
				}
				
				startOfLine = lastStatementToken.getLine();
				lastLine = startOfLine;
				// maxCol starts at the statement token's column and grows into an estimated
				// statement width.
				maxCol = lastStatementToken.getColumn();
				
				LiteralToken firstTokenOnLine = getWhitespaceParser().getFirstTokenOnLine(path, startOfLine);
				// get the starting indentation
				int startingIndent;
				// The statement may begin mid-line, so the indentation of the line's first token
				// is preferred as the reference.
				if (firstTokenOnLine != null) {
					startingIndent = firstTokenOnLine.getIndent(); // use indentation of line
				} else {
					startingIndent = lastStatementToken.getIndent(); // otherwise use indentation of the statement token
				}
				
				LiteralToken firstStatementToken = lastStatementToken;
				LiteralToken nextToken = lastStatementToken;
				// find max column
				while (isContinuation(lastStatementToken, nextToken, nextStatementToken)) {
					lastStatementToken = nextToken;
					// get the next token
					nextToken = getWhitespaceParser().getNextToken(lastStatementToken, path);
					if (nextToken == null) {
						break;
					}
					
					// if reaching new line the size is incremented with the length of the previous token
					if (lastStatementToken.getLine() == nextToken.getLine()) {
						maxCol += (nextToken.getColumn()-lastStatementToken.getColumn()); // if we are on same line increment only the difference
					} else {
						// on different lines add the length of the previous token
						maxCol += lastStatementToken.getLength();
					}
					
					// Records the line of the token just accepted, not of nextToken, so the
					// candidate that ends the walk does not extend lastLine.
					lastLine = lastStatementToken.getLine();
				}
				
				// Single-line statements are never reported, whatever their width.
				if (startOfLine != lastLine && maxCol >= maxNofChars) {
					// multi-line statement exceeding the character limit
					if (isTab(firstStatementToken)) {
						addHit(path, firstStatementToken.getLine(), "Tabs cannot be used for indentation!", null);
					} else {
						// check the line of the last statement token
						if (lastStatementToken.isFirstOnLine()) {
							if (isWrongIndent(lastStatementToken, startingIndent, true)) {
								addHit(path, lastStatementToken.getLine(), "Wrong indentation at the start of the line!", null);
							}
							
							if (startsWithClosingBracket(lastStatementToken)) {
								// the last line starts with a closing bracket, exclude it from the continuation lines
								lastLine--;
							}
							
						} else {
							maxCol += lastStatementToken.getLength();
						}
						// check continuation lines
						for (int i=startOfLine+1; i<=lastLine; i++) {
							LiteralToken firstContToken = getWhitespaceParser().getFirstTokenOnLine(path, i);
							if (firstContToken == null || isInWithClause(rfFile, firstContToken)) {
								continue;
							}
							
							if (isTab(firstContToken)) {
								addHit(path, firstContToken.getLine(), "Tabs cannot be used for indentation!", null);
								continue;
							}
							
							if (isWrongIndent(firstContToken, startingIndent, false)) {
								addHit(path, i, "Wrong indentation at the start of the line!", null);
							}
							// Operators must end a line, so an operator at the start of a
							// continuation line is a hit even when the indentation is correct.
							String operator = findOperatorAtStart(firstContToken);
							if (operator != null) {
								addHit(path, i, "The '" + operator + "' operator cannot be placed at the start of the line!", null);
							}
						}						
					}
				}
				currentIssue = nextIssue;
			}
		}
		
		// Second pass: each declaration of every function and task is measured from its start
		// line, with the same waiver, timeout and reparse skips as the first pass.
		NullProtectedList<RfNamedElement> children = new NullProtectedList<>();
		children.addAll(project.getAllFunctions());
		children.addAll(project.getAllTasks());
		for (RfNamedElement named : children) {
			for (RfDefElement func : named.getDeclarations()) {
				if (func == null || func.getReparseInfo() != null) {
					continue;
				}
				
				ParserPath path = func.getParserPath();
				
				if (project.getProjectWaivers().isPathWaived(path, this)) {
					continue;
				}
				
				checkTimeout();
				
				int startingLine = func.getStartLine();
				LiteralToken firstTokenOnLine = getWhitespaceParser().getFirstTokenOnLine(path, startingLine);
				if (firstTokenOnLine == null) {
					continue;
				}
				
				LiteralToken prevToken = firstTokenOnLine;
				// nofChars uses the same width estimate as maxCol in the first pass.
				int nofChars = firstTokenOnLine.getColumn();
				int startingIndent = firstTokenOnLine.getIndent();
				int startingLineNo = firstTokenOnLine.getLine();
				int lastLine = startingLineNo;
				
				LiteralToken curToken = firstTokenOnLine;
				while (curToken != null) {
					curToken = getWhitespaceParser().getNextToken(curToken, path);
					if (curToken == null) {
						break;
					}
					
					if (curToken.getLine() == prevToken.getLine()) {
						nofChars += curToken.getColumn()-prevToken.getColumn();
					} else {
						nofChars += prevToken.getLength();
						// Unlike the first pass, lastLine follows the new token, so the line
						// holding the stopping token, such as ');', is included in the checks.
						lastLine = curToken.getLine();
					}
					prevToken = curToken;
					
					if (!isCodeToken(curToken)) {
						break;
					}
				}
				
				// curToken is the non-code or semicolon token that stopped the walk, and its
				// length is added before the threshold test. If the walk runs out of tokens,
				// curToken is null and nothing is reported.
				if (curToken != null && nofChars+curToken.getLength() >= maxNofChars) {
					if (isTab(firstTokenOnLine)) {
						addHit(path, firstTokenOnLine.getLine(), "Tabs cannot be used for indentation!", null);
						continue;
					}
					
					for (int i=startingLineNo+1; i<=lastLine; i++) {
						curToken = getWhitespaceParser().getFirstTokenOnLine(path, i);
						if (curToken == null) {
							continue;
						}
						
						if (isTab(curToken)) {
							addHit(path, curToken.getLine(), "Tabs cannot be used for indentation!", null);
							continue;
						}
						
						// Only the final line may use the closing-bracket rule: with nofSpaces 2,
						// ');' at the starting indent passes, while '  );' is reported.
						if (isWrongIndent(curToken, startingIndent, i == lastLine)) {
							addHit(path, i, "Wrong indentation at the start of the line!", null);
						}
						
						String operator = findOperatorAtStart(curToken);
						if (operator != null) {
							addHit(path, i, "The '" + operator + "' operator cannot be placed at the start of the line!", null);
						}
					}
				}
			}
		}
	}
	
	private boolean isTab(LiteralToken token) {
		// Any non-zero tab count on the token is reported, however many spaces it also has.
		return token.getTabCount() != 0;
	}
	
	private boolean isCodeToken(LiteralToken token) {
		// Ends the declaration walk at the first token outside a code zone or containing a
		// semicolon.
		if (!token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)) {
			return false;
		}
		
		if (token.getText().contains(";")) {
			return false;
		}
		
		return true;
	}
	
	// token is the last accepted token and lastTok the candidate after it. The walk stops after
	// accepting a token containing ';', before the next issue's token, or before a candidate
	// outside a code zone; a null on either side also ends it.
	private boolean isContinuation(LiteralToken token, LiteralToken lastTok, LiteralToken nextNotToTraverse) {
		if (token == null || lastTok == null) {
			return false;
		}
		
		if (token.getText().contains(";")) {
			return false;
		}
		
		if (lastTok.equals(nextNotToTraverse)) {
			return false;
		}
		
		if (!lastTok.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)) {
			return false;
		}
		
		return true;
	}
	
	private boolean isWrongIndent(LiteralToken lineToken, int startingIndent, boolean lastLine) {
		// With startingIndent 4 and nofSpaces 2, a continuation line must be indented 6, while a
		// final line starting with ')', ']' or '}' must be indented 4.
		if (lastLine && startsWithClosingBracket(lineToken)) {
			if (lineToken.getIndent() != startingIndent) {
				// last line with closing bracket must have same indentation as the start of the statement
				return true;
			} else {
				return false;
			}
		} else {
			if (lineToken.getIndent() - nofSpaces != startingIndent) {
				// the indentation is not the starting indentation plus nofSpaces
				return true;
			} else {
				return false;
			}
		}
	}
	
	private boolean startsWithClosingBracket(LiteralToken token) {
		// Builds the bracket set on every call. Expects non-empty token text, because charAt(0)
		// throws on an empty string.
		Set<Character> brackets = new HashSet<>(Arrays.asList(')', ']', '}'));
		if (brackets.contains(token.getText().charAt(0))) {
			// a line starting with a closing bracket keeps the starting indentation
			return true;
		} else {
			return false;
		}
	}
	
	private String findOperatorAtStart(LiteralToken firstToken) {
		String firstTokenData = firstToken.getText();
		if (firstTokenData == null || firstTokenData.isEmpty()) {
			return null;
		}
		
		// Longer sets are tried first. Within one length the set order does not matter, because
		// two different operators of the same length cannot both prefix the same text. Example:
		// '&&' is too short for the quad and triple sets and matches in the double set.
		if (firstTokenData.length() >= 4) {
			for (String operator : operatorsQuad) {
				if (firstTokenData.startsWith(operator)) {
					return operator;
				}
			}
		}
		
		if (firstTokenData.length() >= 3) {
			for (String operator : operatorsTriple) {
				if (firstTokenData.startsWith(operator)) {
					return operator;
				}
			}
		}
		
		if (firstTokenData.length() >= 2) {
			for (String operator : operatorsDouble) {
				if (firstTokenData.startsWith(operator)) {
					return operator;
				}
			}
		}
		
		if (firstTokenData.length() >= 1) {
			for (String operator : operatorsSingle) {
				if (firstTokenData.startsWith(operator)) {
					return operator;
				}
			}
		}
		
		return null;
	}
	
	private boolean isInWithClause(RfFileDef file, LiteralToken token) {
		// check for 'with' clause
		RfDefElement enclosingDef = file.getScope(token.getOffset(), true);
		if (!(enclosingDef instanceof RfActionBlockDef)) {
			return false;
		}
		
		RfActionBlock actionBlock = (RfActionBlock) ((RfActionBlockDef) enclosingDef).getNamedElement();
		// The pattern variable fcall is bound only when the enclosing scope is an RfFunctionCall;
		// any other scope returns false.
		if (!(actionBlock.getEnclosingScope() instanceof RfFunctionCall fcall)) {
			return false;
		}
		
		return fcall.hasWith();
	}
	
	public boolean isWaived(ParserPath parserPath) {
		return this.project.getProjectWaivers().isPathWaived(parserPath, this);
	}
	
	@Override
	protected String messageFor(SVTBIssues issues) {
		// Returns null; each hit passes its own message to addHit.
		return null;
	}
}
