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

/**
 * Regex based vertical scanner.
 * */
public class CFVRegExScanner extends CFVScanner {

	/**
	 * Stored tokens grouped by scope, then by the definition that matched them; alignment only
	 * happens among tokens that share both.
	 */
	private Map< CFVScope, Map< CFVRegExBaseDefinition, List< CFVRegExToken > > > tokensByScope = 
			new HashMap< CFVScope, Map< CFVRegExBaseDefinition, List< CFVRegExToken > > >();

	public CFVRegExScanner( CFModel model, ICFVTokenScannerImpl host ) {
		super( model, host );
	}
	
	@Override
	public void onChunkBegin( CFChunk currentChunk ) {
	}

	@Override
	public void onTokenReset( CFToken comment ) {
	}
	
	/**
	 * Compact whitespace: a type 3 token that is neither at the start of the line nor spanning the
	 * line start is shrunk to one character. This happens only if the whole line fully matches an
	 * applicable definition, and at most once per token.
	 */
	@Override
	public void scanToken(CFToken comment) {
		super.scanToken(comment);
		if (lintContext.isFormattingDisabled()) {
			return;
		}
		if(lintContext.isCompactWhitespaceEnabled())
		{
			if (comment == null)
			{
				return;
			}
			if (comment.getType() != 3)
			{
				return;
			}
			String str = comment.getText();
			if (str == null)
			{
				return;
			}
			CFChunk chunk = comment.getChunk();
			if(chunk == null)
			{
				return;
			}
			if(chunk.isFirstInLine() && comment.getOffsetInChunk() == 0)
			{
				return;
			}
			CFLineInfo lineInfo = chunk.getLineInfo();
			if (lineInfo == null) {
				return;
			}
			int n = lineInfo.getOffset();
			if(n >= comment.getStartOffset() && n <= comment.getEndOffset()){
				return;
			}
			String lineContent = lineInfo.getContent();
			if (lineContent == null) {
				return;
			}
			List< CFVRegExBaseDefinition > defs = host.getDefinitions();
			if (defs == null) {
				return;
			}

			boolean found = false;
			for (CFVRegExBaseDefinition def : defs) {
				if (def == null) {
					continue;
				}

				if(!def.isApplicable(this)) {
					continue;
				}
				List< CFVRegExPattern > patterns = def.getPatterns();
				if (patterns == null) {
					continue;
				}
				for (CFVRegExPattern pattern : patterns) {
					if (pattern == null) {
						continue;
					}

					NamedPattern np = pattern.getNamedPattern();
					if (np == null) {
						continue;
					}

					NamedMatcher m = np.matcher( lineContent );
					if (m.matches() && def.acceptsMatch( m )) {
						found = true;
						break;
					}
				}
				if (found) {
					// Keeps one character. A 4-character token gives 3 to remove; a 1-character
					// token gives 0 and no action.
					int compactWhiteSpaces = str.length() - 1;

					if(compactWhiteSpaces != 0)
					{
					CFAction cfAction = new CFAction(comment.getOffsetInChunk(), compactWhiteSpaces, "", "compact whitespace");
					chunk.addAction(cfAction);
					}
					
					break;
				}
			}
			
			return;
		}
	}
	
	/**
	 * Every definition is applied in the host's list order, with no applicability check.
	 */
	@Override
	public void applyDefinitionsToToken(CFToken comment)
	{
		List< CFVRegExBaseDefinition > defs = host.getDefinitions();
		if (defs == null) {
			return;
		}
		
		for (CFVRegExBaseDefinition def : defs) {
			def.applyDefinition(comment, this);
		}
	}
	
	private boolean hasVariableSignalConstantDeclarations(List<CFVRegExBaseDefinition> defs) {
		for (CFVRegExBaseDefinition baseDef : defs) {
			if ("VhdlVariableSignalConstantDeclarations".equals(baseDef.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list; the argument is left unchanged.
	 */
	private List<CFVRegExBaseDefinition> withoutDeclarationDefinitions(List<CFVRegExBaseDefinition> all) {
		List<CFVRegExBaseDefinition> res = new ArrayList<CFVRegExBaseDefinition>();
		for (CFVRegExBaseDefinition baseDef : all) {
			if ("VhdlSignalDeclarations".equals(baseDef.getName())) {
				continue;
			}
			if ("VhdlConstantDeclarations".equals(baseDef.getName())) {
				continue;
			}
			if ("VhdlVariableDeclarations".equals(baseDef.getName())) {
				continue;
			}
			res.add(baseDef);
		}
		return res;
	}

	/**
	 * The whole line of each alignment candidate is matched against the definitions. The first
	 * definition and pattern whose full match is accepted yields one token, stored under that
	 * definition.
	 */
	@Override
	public void scanChunk( CFChunk currentChunk ) {
		List< CFVRegExBaseDefinition > defs = host.getDefinitions();
		if (defs == null) {
			return;
		}
		if (currentChunk == null) {
			return;
		}
		int chunkType = currentChunk.getType();
		boolean isDirective = currentChunk.isFirstInLine() && (chunkType == 4 || chunkType == 3);

		if (isDirective) {
			return;
		}

		if (!currentChunk.isAlignmentCandidate()) {
			return;
		}

		CFLineInfo lineInfo = currentChunk.getLineInfo();
		if (lineInfo == null) {
			return;
		}
		String lineContent = lineInfo.getContent();

		CFVScope currentScope = getCurrentScope();
		CFSyso.logMessage("VALIGN", "\n\n---\nlineContent:"+lineContent );
		boolean found = false;
		// When the combined declaration definition is present, the three separate ones are removed
		// so that only it can claim such lines, whatever the list order.
		if (hasVariableSignalConstantDeclarations(defs)) {
			defs = withoutDeclarationDefinitions(defs);
		}
		
		for (CFVRegExBaseDefinition def : defs) {

			if(!def.isApplicable(this)) {
				continue;
			}
			List< CFVRegExPattern > patterns = def.getPatterns();
			if (patterns == null) {
				continue;
			}
			for (CFVRegExPattern pattern : patterns) {
				if (pattern == null) {
					continue;
				}

				NamedPattern np = pattern.getNamedPattern();
				if (np == null) {
					continue;
				}
				CFSyso.logMessage("VALIGN", "pattern:"+np );

				NamedMatcher m = np.matcher( lineContent );
				if (m.matches() && def.acceptsMatch( m )) {
					found = true;
					CFSyso.logMessage("VALIGN", "matched:"+np );

					// The scope is updated before the token is built, so the token is stored under
					// the scope the definition returns.
					currentScope = def.updateScope( currentScope, this );
					CFVRegExToken token = createRegExToken( lineInfo, currentScope, def, pattern, m );
					if (token == null) {
						found = false;
						continue;
					}
					storeToken( def, token );
					break;
				}
			}
			if (found) {
				break;
			}
		}
	}
	

	/**
	 * Group positions are offsets in the line content. Regular groups come first, then aligner
	 * groups. Groups the pattern lacks or that took no part in the match are left out. Lookups by
	 * name return the first hit, so a name in both lists resolves to the regular entry.
	 */
	private CFVRegExToken createRegExToken( CFLineInfo lineInfo, CFVScope currentScope, CFVRegExBaseDefinition def,
			CFVRegExPattern pattern, NamedMatcher matcher) {
		List<CFVRegExGroup> groups = new ArrayList< CFVRegExGroup >();
		
		List< String > tmpGroups = def.getGroupNames();
		for (String groupName : tmpGroups) {
			if (!pattern.hasGroup(groupName)) {
				continue;
			}
			String group = matcher.group( groupName );
			if (group == null) {
				continue;
			}
			CFSyso.logMessage("VALIGN", groupName+":'"+group+"'" );
			groups.add( new CFVRegExGroup(groupName, group, matcher.start( groupName ), matcher
					.end( groupName ) ) );
		}

		if (def.getAlignerGroupNames() == null) {
			CFVRegExToken token = new CFVRegExToken( lineInfo, currentScope, groups );
			return token;
		}

		List< String > alignerGroups = def.getAlignerGroupNames();
		for (String alignerGroup : alignerGroups) {
			if (!pattern.hasGroup(alignerGroup)) {
				continue;
			}
			String group = matcher.group( alignerGroup );
			if (group == null) {
				continue;
			}
			groups.add( new CFVRegExGroup(alignerGroup, group, matcher.start( alignerGroup ), matcher
					.end( alignerGroup ) ) );
		}
		CFVRegExToken token = new CFVRegExToken( lineInfo, currentScope, groups );
		return token;
	}

	@Override
	public void onScanEnd() {
	}
	
	/**
	 * For each scope, definition and group name, tokens are padded to a common column. Each pass
	 * takes the leading run of tokens, finds the rightmost start and aligns the run; aligned
	 * tokens are removed and the rest form the next pass. contentLimit stays -1, meaning no limit,
	 * unless the option is on.
	 */
	@Override
	public void resolveTokenGroups() {
		int contentLimit = -1;
		//Line length limit, only when the option is set
		if (lintContext.isLineLengthLimitEnabled()) {
			DVTSourceViewerConfiguration sourceViewerConfigutation = host
					.getSourceViewerConfiguration();
			contentLimit = lintContext.getLineLengthLimit(sourceViewerConfigutation.isFoldingEnabled());
		}
		for (Map<CFVRegExBaseDefinition, List<CFVRegExToken>> curSet : tokensByScope.values()) {
			for (Map.Entry<CFVRegExBaseDefinition, List<CFVRegExToken>> curDefToToken : curSet.entrySet()) {
				CFVRegExBaseDefinition curDef = curDefToToken.getKey();
			    if (curDef == null) {
			        continue;
			    }
				List<String> groups = curDef.getGroupNames();
				if (groups == null) {
					continue;
				}
				
				boolean usePreviousLinesCheck = lintContext.isPreviousLinesCheckEnabled() || curDef.checksPreviousLines();
				for (final String groupName : groups) {
					// A fresh copy per group, so removals never touch the stored list and every
					// group starts from all tokens.
					List<CFVRegExToken> cur = new ArrayList<CFVRegExToken>(curDefToToken.getValue());
					List<CFVRegExToken> filtered = new ArrayList<CFVRegExToken>();
					for (CFVRegExToken token : cur) {
						if (token == null) {
							continue;
						}
						if(!token.getLineInfo().isAlignable()) {
							continue;
						}
						filtered.add(token);
					}
					cur = filtered;
					// The first token of a pass is always accepted, so a pass without a limit hit
					// removes at least one token.
					while (!cur.isEmpty()) {
				        //Resolve the current group for all the found tokens
						int curMax = 0;
				        CFVRegExToken maxToken = null;
				        List<CFVRegExToken> validTokens = new ArrayList<CFVRegExToken>();
				        boolean limitHit = false;

				        boolean allTokens = true;
				        int lastLineIndex = -2;
						for (final CFVRegExToken curToken : cur) {
							if (curToken == null) {
								continue;
							}
							if (usePreviousLinesCheck) {
								int newLineIndex = curToken.getLineNumber();
								//A blank line or a comment line between this token and the previous one ends the
								//current alignment block.
								//lastLineIndex starts at -2, meaning that no line was stored yet.
								if(lastLineIndex != -2) {
									//When we actually know the line
									if((lastLineIndex+1) != newLineIndex) {
										boolean foundNonBlankLine = false;
										// Walks the skipped lines upward. The first boundary stops
										// the walk, and the outer break leaves this token and the
										// ones after it for a later pass.
										for(int curLine = newLineIndex - 1; curLine > lastLineIndex; curLine--) {
											CFLineInfo curLineInfo = model.getLineInfo(curLine);
											if(curLineInfo == null) {
												continue;
											}
											String lineContent = curLineInfo.getContent();
											if(lineContent == null) {
												continue;
											}

											if(lineContent.trim().isEmpty()) {
												foundNonBlankLine |= true;
												break;
											}

											//Comment lines end the block unless the previous line ends with a backslash
											if(curLineInfo.isCommentLine()) {
												boolean prevLineHasSlash = false;
												// Only runs past line index 2, and only looks at the
												// last chunk of the line above when its type is 1 or
												// 2.
												if(curLine > 2) {
													CFLineInfo prevLineInfo = model.getLineInfo(curLine - 1);
													if(prevLineInfo != null) {
														CFChunk prevLineChunk = prevLineInfo.getLastChunk();
														if(prevLineChunk != null
																&& (1 == prevLineChunk.getType() || 2 == prevLineChunk.getType())) {
															String prevLineText = prevLineChunk.getText();
															if(prevLineText.trim().endsWith("\\")) {
																prevLineHasSlash = true;
															}
														}
													}
												}

												if(!prevLineHasSlash) {
													foundNonBlankLine |= true;
													break;
												}
											}
										}

										if(foundNonBlankLine) {
											break;									
										}
									}
								}

								lastLineIndex = newLineIndex;
								validTokens.add(curToken);

							} else {
								validTokens.add(curToken);
							}
							
							CFVRegExGroup currentGroup = curToken.getGroup(groupName);
							int tokenMax = 0;
							if (currentGroup == null) {
								currentGroup = curToken.getLastGroup();
								if (currentGroup != null) {
									// A token missing the group still pushes the column one past
									// its last recorded group (a group ending at 10 gives 11), but
									// is not padded itself.
									tokenMax = curToken.groupEnd(currentGroup) + 1;
								} else {
									CFVRegExGroup startGroup = curToken.getGroup("start_group");
									if (startGroup != null) {
										// With no recorded group, the end of start_group is used,
										// with no extra column.
										tokenMax = curToken.groupEnd(startGroup);
									} else {
										continue;
									}
								}
							} else {
								String lastGroupValue = currentGroup.getValue();
								if (lastGroupValue != null && !lastGroupValue.isEmpty()) {
									tokenMax = curToken.groupStart(currentGroup);
									// Recorded so that a later group missing on this token falls
									// back to this one's end.
									curToken.setLastGroup(currentGroup);
								} else {
									continue;
								}
							}
							if (curMax < tokenMax) {
								curMax = tokenMax;
								maxToken = curToken;
							}
							
						}
						if (lintContext.isLineLengthLimitEnabled()) {
							//Check the line length limits
							for (CFVRegExToken curToken : validTokens) {
								if (curToken == null) {
									continue;
								}
								CFVRegExGroup group = curToken.getGroup(groupName);
								if (group == null) {
									continue;
								}
								if (!curToken.isWithinLimit(group, curMax, contentLimit)) {
									//Limit hit: drop the token holding the maximum position and retry
									limitHit = true;
									break;
								}
							}
						}
						
						if (limitHit) {
							cur.remove(maxToken);
						} else {
							//Align the groups of the valid tokens
							allTokens = cur.size() == validTokens.size();
							for (CFVRegExToken curToken : validTokens) {
								if(!allTokens) {
									cur.remove(curToken);
								}
								if (curToken == null) {
									continue;
								}
								CFVRegExGroup group = curToken.getGroup(groupName);
								if (group == null) {
									continue;
								}
								String lastGroupValue = group.getValue();
								if (lastGroupValue != null && !lastGroupValue.isEmpty()) {
									curToken.alignGroup(group, curMax);	
								} else {
									continue;
								}
							}
					        if(allTokens) {
					        	cur.clear();
					        }
						}
					}
					
				}
				
			}
			
		}
	}

	/**
	 * Tokens without a scope are dropped. Tokens are appended, so each list keeps storing order,
	 * which the line-gap check compares token by token.
	 */
	private void storeToken( CFVRegExBaseDefinition def, CFVRegExToken token ) {
		if (token == null) {
			return;
		}
		
		CFVScope scope = token.getScope();
		if (scope == null) {
			return;
		}
		
		Map< CFVRegExBaseDefinition, List< CFVRegExToken > > tmpMap = tokensByScope.get( scope );
		if (tmpMap == null) {
			tmpMap = new HashMap< CFVRegExBaseDefinition, List< CFVRegExToken > >();
			tokensByScope.put( scope, tmpMap );
		}
		
		List< CFVRegExToken > tokens = tmpMap.get( def );
		if (tokens == null) {
			tokens = new ArrayList< CFVRegExToken >();
			tmpMap.put( def, tokens );
		}
		
		tokens.add( token );
	}

}
