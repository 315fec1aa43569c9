/*
 * Aligns text vertically across lines using regex definitions from the preferences. endChunk
 * matches each line against the definitions in order and builds a token from the first accepted
 * match. That token is filed in tokensByScope under its scope and definition. alignTokens later
 * reads that map, splits each definition's tokens into runs of nearby lines, and shifts every
 * token's group to the run's largest start column. processToken can also shrink a type-3 token to
 * one character on lines that a definition matches, and onTokenEnd passes each token to every
 * definition.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

public class CFVRegExScanner extends CFVScanner {

	/**
	 * Filled only by storeToken and read only by alignTokens, so lines must be scanned through
	 * endChunk before alignTokens runs. Keys use CFVScope equality, which compares scope id and
	 * level.
	 */
	private Map<CFVScope, Map<CFVRegExBaseDefinition, List<CFVRegExToken>>> tokensByScope = 
             new HashMap<CFVScope, Map<CFVRegExBaseDefinition, List<CFVRegExToken>>>();

	public CFVRegExScanner(CFModel model, ICFVTokenScannerImpl impl) {
		super(model, impl);
	}

	/**
	 * Does nothing per chunk; matching waits for endChunk, when the chunk's line info is
	 * available.
	 */
	@Override
	public void beginChunk(CFChunk chunk) {
	}

	@Override
	public void onToken3(CFToken token) {
	}

	@Override
	public void processToken(CFToken token) {
		super.processToken(token);
		// Compaction runs only when compact mode is off and vregex whitespace compaction is on.
		if (prefs.isCompact()) {
			return;
		}
		if (!prefs.isVregexCompactWhitespace()) {
			return;
		}
	
		if (token == null) {
			return;
		}
	
		if (token.getType() != 3) {
			return;
		}
		String tokenText = token.getText();
		if (tokenText == null) {
			return;
		}
		CFChunk chunk = token.getChunk();
		if (chunk == null) {
			return;
		}
		// A token at offset 0 of a line's first chunk is never shortened.
		if (chunk.isFirstInLine()) {
			if(token.getOffset()==0) return;
		}
		
		CFLineInfo currentLineInfo = chunk.getLineInfo();
		if (currentLineInfo == null) {
			return;
		}

		// skip tokens that span the current line
		int lineNumber = currentLineInfo.getLineNumber();
		// The two comparisons reduce to equality, so the method returns whenever the token's line
		// equals the chunk's line number.
		if (lineNumber >= token.getLine() && lineNumber <= token.getLine()) return;

		String lineText = currentLineInfo.getText();
		if (lineText == null) {
			return;
		}
		
		List<CFVRegExBaseDefinition> bundles = prefs.getVRegExDefinitions();
		if (bundles == null) {
			return;
		}
		// Definitions are tried in preference order, and the first one with an accepted pattern
		// match decides the outcome.
		for (CFVRegExBaseDefinition definition : bundles) {
			if(definition==null) continue;
			if (!definition.acceptScanner(this)) {
				continue; // scanner said to not apply this definition
			}
			boolean hasMatch = false;
	
			List<CFVRegExPattern> definitionPatterns = definition.getPatterns();
			if(definitionPatterns==null) continue;
			for (CFVRegExPattern pattern : definitionPatterns) {
				if(pattern==null) continue;
				NamedPattern compiledPattern = pattern.getPattern();
				if(compiledPattern==null) continue;
				NamedMatcher m = compiledPattern.matcher((CharSequence) lineText);
				
				if(m.find() && definition.acceptMatch(m)) {
					hasMatch=true;
					break;
				}
			}
			
			if(hasMatch) {
				// keep a single whitespace character
				int changeLength = tokenText.length() - 1;
				if (changeLength != 0) {
					CFAction action = new CFAction(token.getOffset(), changeLength, "", "compact whitespace");
					chunk.addAction(action);
				}
				return; // just match the first pattern and quit
			}
		}
	}
	
	@Override
	public void onTokenEnd(CFToken token) {
		// Every definition receives the token; unlike the matching loops, acceptScanner is not
		// consulted here.
		List<CFVRegExBaseDefinition> bundles = prefs.getVRegExDefinitions();
		if (bundles == null) {
			return;
		}
		for (CFVRegExBaseDefinition definition : bundles) {
			definition.onToken(token, this);
		}
	}

	/**
	 * True when any definition's start text names the combined variable, signal and constant
	 * declarations.
	 */
	private boolean hasVariableSignalConstantDeclarations(List<CFVRegExBaseDefinition> bundles) {
		for (CFVRegExBaseDefinition definition : bundles) {
			if("VhdlVariableSignalConstantDeclarations".equals(definition.getStartText())) {
				return true;
			}
		}
		return false;
	}

	// drops the separate signal, constant and variable declaration definitions
	private List<CFVRegExBaseDefinition> withoutDeclarationDefinitions(
			List<CFVRegExBaseDefinition> bundles) {
		// Builds a new list and leaves the preference list untouched.
		List<CFVRegExBaseDefinition> ret = new ArrayList<CFVRegExBaseDefinition>();
		for (CFVRegExBaseDefinition definition : bundles) {
			if("VhdlSignalDeclarations".equals(definition.getStartText())) {
				continue;
			}
			if("VhdlConstantDeclarations".equals(definition.getStartText())) {
				continue;
			}
			if("VhdlVariableDeclarations".equals(definition.getStartText())) {
				continue;
			}
			ret.add(definition);
		}
		return ret;
	}
	
	@Override
	public void endChunk(CFChunk chunk) {
		List<CFVRegExBaseDefinition> bundles = prefs.getVRegExDefinitions();
		if (bundles == null) {
			return;
		}
		if (chunk == null) {
			return;
		}
		
		int type = chunk.getPosition();
		// A chunk that starts its line and has position 3 or 4 produces no alignment token.
		if (chunk.isFirstInLine()
				&& (type == 4 || type == 3)) {
			return;
		}
		if(!chunk.getLineInfo().hasContent()) return; // there is nothing to align on a blank line
		CFLineInfo currentLineInfo = chunk.getLineInfo();
		if (currentLineInfo == null) {
			return;
		}

		String lineText = currentLineInfo.getText();

		// A matching definition may replace this scope through processScope, and the token is then
		// stored under the returned scope.
		CFVScope mainScope = this.currentScope();

		CFSyso.logMessage("VALIGN", "\n\n---\nlineContent:" + lineText);
		boolean hasMatch = false;
		
		// With the combined declarations definition present, the three separate declaration
		// definitions are never tried.
		if (hasVariableSignalConstantDeclarations(bundles)){
			bundles = withoutDeclarationDefinitions(bundles);
		}
		for (CFVRegExBaseDefinition definition : bundles) {
			if (!definition.acceptScanner(this)) {
				continue; // scanner said to not apply this definition
			}
			List<CFVRegExPattern> definitionPatterns = definition.getPatterns();
			if(definitionPatterns==null) continue;
			for (CFVRegExPattern pattern : definitionPatterns) {
				if(pattern==null) continue;
				NamedPattern compiledPattern = pattern.getPattern();
				if(compiledPattern==null) continue;
				CFSyso.logMessage("VALIGN", "pattern:" + compiledPattern);
				NamedMatcher m = compiledPattern.matcher((CharSequence) lineText);
				if(m.find() && definition.acceptMatch(m)) {
					CFSyso.logMessage("VALIGN", "matched:" + compiledPattern);
					mainScope = definition.processScope(mainScope, this);
					CFVRegExToken regExToken = createRegExToken(currentLineInfo, mainScope, definition, pattern, m);
					// createRegExToken always returns a token, so the first accepted match ends
					// both loops. Each line therefore stores at most one token.
					if (regExToken != null) {
						storeToken(definition, regExToken);
						hasMatch = true;
						break;
					}
				}
			}
			if (hasMatch) {
				break;
			}
		}
	}

	private CFVRegExToken createRegExToken(CFLineInfo currentLineInfo, CFVScope mainScope, CFVRegExBaseDefinition definition,
			CFVRegExPattern pattern, NamedMatcher m) {
		// Align groups are added in the definition's key order, then the extra groups. A group is
		// skipped if the pattern lacks it or it did not take part in the match, which leaves group
		// null. Start and end are offsets into the line text.
		List<CFVRegExGroup> groups = new ArrayList<CFVRegExGroup>();
		List<String> alignGroupNames = definition.getKeys();
		for (String groupName : alignGroupNames) {
			if (!pattern.hasGroup(groupName)) {
				continue;
			}
			String content = m.group(groupName);
			if (content != null) {
				CFSyso.logMessage("VALIGN", groupName + ":'" + content + "'");
				CFVRegExGroup vreg = new CFVRegExGroup(groupName, content, m.start(groupName),
						m.end(groupName));
				groups.add(vreg);
			}
		}
		// Without extra keys the token carries only the align groups.
		if (definition.getExtraKeys() == null) {
			// no shifting defs defined
			return new CFVRegExToken(currentLineInfo, mainScope, groups);
		}
		// groups to shift and group to align on
		List<String> shifGroupNames = definition.getExtraKeys();
		for (String groupName : shifGroupNames) {
			if (!pattern.hasGroup(groupName)) {
				continue;
			}
			String content = m.group(groupName);
			if (content == null) {
				continue;
			}
			CFVRegExGroup vreg = new CFVRegExGroup(groupName, content, m.start(groupName),
					m.end(groupName));
			groups.add(vreg);
		}
		return new CFVRegExToken(currentLineInfo, mainScope, groups);
	}

	@Override
	public void alignTokens() {
		// -1 means no column limit; a real limit is read only when line wrapping is on.
		int defaultCharPosition = -1;
		if (prefs.isLineWrapEnabled()) {
			DVTSourceViewerConfiguration sc = strategy.getSourceViewerConfiguration();
			defaultCharPosition = prefs.getLineWrapThreshold(sc.isFoldingEnabled());
		}
	
		for (Map<CFVRegExBaseDefinition, List<CFVRegExToken>> byDefinition 
					: tokensByScope.values()) {
			for (Map.Entry<CFVRegExBaseDefinition, List<CFVRegExToken>> definitionWithTokens 
						: byDefinition.entrySet()) {
	
				CFVRegExBaseDefinition definition = definitionWithTokens.getKey();
				if (definition == null) {
					continue;
				}
				List<String> alignGroupNames = definition.getKeys();
				if (alignGroupNames == null) {
					continue;
				}
				// When true, tokens are gathered into runs that break at separator lines; when
				// false, every remaining token joins a single group.
				boolean multiLine = 
						(!prefs.isConsecutiveLinesAligned() || definition.isMultiline());
				for (String alignGroupName : alignGroupNames) {
					// A fresh list per group name, so tokens removed while handling one name are
					// still present for the next.
					List<CFVRegExToken> copy = new ArrayList<CFVRegExToken>(definitionWithTokens.getValue());
					List<CFVRegExToken> newTokens = new ArrayList<CFVRegExToken>();
					for(CFVRegExToken token: copy){
						if(token==null) continue;
						if(token.getLineInfo().isWrapped()==false) continue; //will not be aligned
						newTokens.add(token);
					}
					// Each pass collects a run from the front of newTokens and takes its largest
					// position. It then either aligns the run and removes it, or drops the
					// dominating token and tries again.
					while (!newTokens.isEmpty()) {
						boolean skip = false;
						// -2 marks that no token has joined the run yet; lastLineNumber+1 is then
						// -1, which cannot equal a real line number.
						int lastLineNumber = -2;
						int maxCharSequencePosition = 0;
						CFVRegExToken dominatingToken = null;
						List<CFVRegExToken> groupTokens = new ArrayList<CFVRegExToken>();
						for (CFVRegExToken token : newTokens) {
							if(token==null) continue;
							int tokenSmallestSequence=0;
							if(multiLine) {
								int currentLineNumber = token.getLineNumber();
								// Leaving this block normally adds the token to the run. The break
								// at the separator check instead leaves the for loop, ending the
								// run before this token.
								adding_lines: {
									if (lastLineNumber == -2) {
										break adding_lines;
									}
									if(lastLineNumber+1==currentLineNumber) {
										break adding_lines;
									}
									boolean separatorFound = false;
									for(int i=currentLineNumber-1;i>lastLineNumber;i--) {
										CFLineInfo lineInfo = model.getLineInfo(i);
										if(lineInfo==null) continue;
										String lineText = lineInfo.getText();
										if(lineText==null) continue;
										//find separator (blank line or line with at least one chunk)
										if(lineText.trim().isEmpty()) {
											separatorFound = true;
											break;
										}
										if(lineInfo.hasNonBlankChunk()) {
											//one line with chunk is not considered a separator
											//if it is preceded by a line escape char
											boolean lineEscapeFound = false;
											if(i>2) {
												CFLineInfo previousLineInfo = model.getLineInfo(i-1);
												if(previousLineInfo!=null) {
													CFChunk lastChunk = previousLineInfo.getLastChunk();
													if(lastChunk!=null) {
														if((1==lastChunk.getPosition() ||
																2==lastChunk.getPosition())) {
															String lastChunkContent = lastChunk.getText();
															if(lastChunkContent.trim().endsWith("\\")) {
																lineEscapeFound= true;
															}
														}
													}
												}
											}
											if(!lineEscapeFound) {
												separatorFound = true;
												break;
											}
										}
									}
									if(separatorFound) {
										break;
									}
								}
								lastLineNumber = currentLineNumber;
								groupTokens.add(token);
							} else {
								groupTokens.add(token);
							}
							// get token position
							CFVRegExGroup tokenGroup = token.getGroup(alignGroupName);
							// Position is the start of the align group when it has text, and that
							// group is remembered as the last group. Without the group it is one
							// past the end of the last group, or the end of start_group. Otherwise
							// it stays 0. For example, if the last group ended at 12, the position
							// is 13.
							if(tokenGroup!=null) {
								if(tokenGroup.getValue()!=null && tokenGroup.getValue().isEmpty()==false) {
									int tokenPosition = token.groupStart(tokenGroup);
									token.setLastGroup(tokenGroup);
									tokenSmallestSequence = tokenPosition;
								}
							} else {
								CFVRegExGroup lastGroup = token.getLastGroup();
								if(lastGroup!=null) {
									tokenSmallestSequence = 1+token.groupEnd(lastGroup);
								} else {
									CFVRegExGroup firstGroup = token.getGroup("start_group");
									if(firstGroup!=null) {
										tokenSmallestSequence = token.groupEnd(firstGroup);
									}
								}
							}
							
							// A strict comparison, so the earliest token keeps a tie, and tokens
							// at position 0 never dominate.
							if (maxCharSequencePosition < tokenSmallestSequence) {
								// find dominant token
								maxCharSequencePosition = tokenSmallestSequence;
								dominatingToken = token;
							}
						}
						// check if there are alignments that can't be fixed
	
						if (prefs.isLineWrapEnabled()) {
							// If any token in the run cannot move its group to the maximum within
							// defaultCharPosition, the whole run is left unaligned for this pass.
							for (CFVRegExToken token : groupTokens) {
								if(token==null) continue;
								CFVRegExGroup tokenGroup = token.getGroup(alignGroupName);
								if (tokenGroup == null) {
									continue;
								}
								boolean greddy = token.isWithinLimit(tokenGroup, maxCharSequencePosition,
										defaultCharPosition);
								if (!greddy) {
									skip = true;
									break;
								}
							}
						}
						// call dominant to shift all others if possible
						if (!skip) {
	
							// When the run holds every remaining token, the list is cleared once
							// after the loop instead of removing tokens one at a time.
							boolean allAreGroupTokens = (newTokens.size() == groupTokens.size());
							for (CFVRegExToken token : groupTokens) {
								if (!allAreGroupTokens) {
									newTokens.remove(token);
								}
								if(token==null) continue;
								CFVRegExGroup tokenGroup = token
										.getGroup(alignGroupName);
								if (tokenGroup == null) {
									continue;
								}
	
								if(tokenGroup.getValue()==null || tokenGroup.getValue().isEmpty()) {
									continue;
								}
	
								token.alignGroup(tokenGroup, maxCharSequencePosition);
							}
							if(allAreGroupTokens) newTokens.clear();
						} else {
							// Dropping the token that set the maximum lets the next pass compute a
							// smaller target from the rest.
							newTokens.remove(dominatingToken);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates the per-scope map and per-definition list on first use. Tokens are appended in the
	 * order endChunk stores them, and alignTokens reads the line adjacency of runs from that
	 * order.
	 */
	private void storeToken(CFVRegExBaseDefinition definition, CFVRegExToken token) {
		if (token == null) {
			return;
		}

		CFVScope scope = token.getScope();
		if (scope == null) {
			return;
		}

		Map<CFVRegExBaseDefinition, List<CFVRegExToken>> byDefinition = 
				tokensByScope.get(scope);
		if (byDefinition == null) {
			byDefinition = new HashMap<CFVRegExBaseDefinition, List<CFVRegExToken>>();
			tokensByScope.put(scope, byDefinition);
		}

		List<CFVRegExToken> tokens = byDefinition.get(definition);
		if (tokens == null) {
			tokens = new ArrayList<CFVRegExToken>();
			byDefinition.put(definition, tokens);
		}

		tokens.add(token);
	}

	/**
	 * @return whether the scope opened at the token is the body of a struct or union: the token is
	 *         the struct or union keyword, or the text before it on its line ends with one
	 */
	public boolean isStructScope(CFToken token) {
		if (token == null || token.getChunk() == null) {
			return false;
		}
		// The bare keywords struct and union count directly.
		if ("struct".equals(token.getText()) || "union".equals(token.getText())) {
			return true;
		}
		// Takes the chunk text before the token's offset. For example, "typedef struct packed "
		// before "{" matches STRUCT_HEAD.
		String before = token.getChunk().getText().substring(0, token.getOffset());
		return STRUCT_HEAD.matcher(before).find();
	}

	/**
	 * Matches struct or union, optionally followed by packed or tagged, then optionally signed or
	 * unsigned, with only whitespace before the end of the text.
	 */
	private static final java.util.regex.Pattern STRUCT_HEAD = java.util.regex.Pattern
			.compile("\\b(?:struct|union)(?:\\s+(?:packed|tagged))?(?:\\s+(?:signed|unsigned))?\\s*$");

	/**
	 * @return whether the scope opened at the token is nested in a construct: a parenthesis, a
	 *         brace or a begin block
	 */
	public boolean isNestedScope(CFToken token) {
		if (token == null) {
			return false;
		}
		String text = token.getText();
		// Only the exact texts "(", "{" and "begin" count as nesting openers.
		return "(".equals(text) || "{".equals(text) || "begin".equals(text);
	}

	@Override
	public void reset2() {
	}

}
