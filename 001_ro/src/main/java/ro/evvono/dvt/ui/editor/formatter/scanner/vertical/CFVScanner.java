package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * Collects alignable tokens, such as the language's vertical-align tokens and end-of-line
 * comments, grouped by scope. alignTokens then pads each group so they share one column.
 */
public class CFVScanner extends CFScopeScanner {

	private ICFVTokenScannerImpl tokenScannerImpl;

	private int topId = 0;
	private int topLevel = 0;
	private Map<CFVScope, List<CFVToken>> tokensByScope;
	private CFVScope topScope;

	private List<CFVToken> pendingTokens;

	public CFVScanner(CFModel model, ICFVTokenScannerImpl tokenScannerImpl) {
		super(model, tokenScannerImpl);
		this.tokenScannerImpl = tokenScannerImpl;

		tokensByScope = new HashMap<>();
		// Tokens outside any scope fall back to this TOP scope. Because CFVScope equality uses
		// only id and level, it also matches any other scope with id 0 and level 0.
		topScope = new CFVScope(null, "TOP", CFScope.FLAG_OFF, CFScope.NONE, topId, topLevel, 0);
	}

	public int getTopId() {
		return topId;
	}

	public void setTopId(int topId) {
		this.topId = topId;
	}

	public int getTopLevel() {
		return topLevel;
	}

	public void setTopLevel(int topLevel) {
		this.topLevel = topLevel;
	}

	/**
	 * Must be paired with endChunk. Tokens found here are held as pending so onToken3 can correct
	 * their scope before endChunk registers them.
	 */
	public void beginChunk(CFChunk chunk) {
		super.processChunk(chunk);

		// Reset before the early returns, so endChunk never iterates a previous chunk's list.
		pendingTokens = new ArrayList<>();

		if (chunk == null) {
			return;
		}
		CFLineInfo info = chunk.getLineInfo();
		if (info == null) {
			return;
		}
		if (info.isJoined()) {
			// no tokens in macro expansion can be aligned
			return;
		}

		if (info.isFinished()) {
			// we have moved to a different chunk
			return;
		}

		// search for 'v' tokens that are on the rhs of this chunk
		String text = chunk.getText();
		if (text == null) {
			return;
		}

		CFVScope currentScope = currentScope();

		List<String> tokens = prefs.getVerticalAlignTokens();
		if ( (tokens == null) || tokens.isEmpty()) {
			return;
		}

		for (int k = 0; k < text.length(); k++) {
			for (String token : tokens) {
				// A symbol token is skipped when the previous character can't sit next to it,
				// because together they would form a different operator.
				if ( (!strategy.isWordToken(token)) && (k != 0) && (!strategy.canBeAdjacent(token, text.charAt(k - 1), true))) {
					// we have two tokens of lower/higher rank
					continue;
				}
				if ( (k > 0) && (!strategy.isTokenBoundary(text.charAt(k - 1), token))) {
					// this is part of another expression.
					continue;
				}
				if (text.startsWith(token, k)) {
					// A colon is skipped when CFUtils says the chunk's colons are ignored, for
					// example in a case label or a ternary.
					if (":".equals(token) && CFUtils.getInstance().isColonIgnored(text, strategy)) {
						// a case statement or a ternary expression
						continue;
					}
					// found the token
					// check if the next token is part of this token
					if (strategy.isWordToken(token)) {
						// word tokens must be delimited by a space
					} else {
						// ok. possible, but not yet accepted
						if ( (k + token.length() <= text.length() - 1)
								&& (!strategy.canBeAdjacent(token, text.charAt(k + token.length()), false))) {
							// we have another word character next
							continue;
						}
					}
					CFSyso.logMessage("VALIGN", new StringBuilder().append("new V token").append(token).append(" line: ")
							.append(info.getLineNumber()).append(" offset: ").append(k).toString());
					// The depth is the line's token count at the time, so tokens on one line are
					// numbered in order from left to right.
					CFVToken vToken = new CFVToken(token, chunk, k, info.getTokenCount());
					vToken.setScope(currentScope);
					pendingTokens.add(vToken);
					info.addToken(vToken);
					// ensure it won't catch a substring from the token (eg. > when processing '>=')
					k = k + token.length() - 1;
					break;
				}
			}
		}
	}


	public void endChunk(CFChunk chunk) {
		super.chunkAdded(chunk);
		for (CFVToken vToken : pendingTokens) {
			if (vToken != null) {
				registerToken(vToken);
			}
		}
	}

	/**
	 * Called for each real token while a chunk is scanned. It records end-of-line comments
	 * directly and corrects the scope of pending tokens from the current chunk.
	 */
	public void onToken3(CFToken token) {
		if (token.isInExpansion()) {
			// tokens in macro expansion are not aligned
			return;
		}
		CFVScope currentScope = currentScope();
		if (currentScope == null) {
			return;
		}

		if (token.getType() == 30) {
			if (!this.prefs.isSlCommentsAligned()) {
				// end of line comment not aligned
				return;
			}
			if (token.isFirstOnLine()) {
				return;
			}
			if (shouldSkipAlign()) {
				// tokens in skipped scopes should not be aligned
				return;
			}
			CFChunk chunk = token.getChunk();
			if (chunk == null) {
				return;
			}
			CFLineInfo info = chunk.getLineInfo();
			if (info == null) {
				return;
			}

			if (info.isFinished()) {
				// we have moved to a different chunk
				return;
			}

			// Comments get depth 1000 so they are handled after regular tokens, and alignTokens
			// treats that depth as special.
			CFVToken vToken = new CFVToken("//", chunk, token.getOffset(), 1000);
			vToken.setScope(currentScope);
			CFSyso.logMessage("VALIGN", new StringBuilder("// line: ").append(info.getLineNumber()).append(" offset: ")
					.append(token.getOffset()).toString());
			info.addToken(vToken);
			registerToken(vToken);

			return;
		}

		for (CFVToken vToken : pendingTokens) {
			if (vToken != null) {
				// A pending token at or after this token's start belongs to the scope that is open
				// at this token.
				if (token.getDocStart() <= vToken.getColumn()) {
					// revise the V-token belongs to the current scope
					vToken.setScope(currentScope);
				}
				// A closing bracket in the same column as the token is put into the next outer
				// scope, so it lines up with its siblings rather than its contents.
				if ( ("]".equals(vToken.getText()) && (token.getDocStart() == vToken.getColumn()))
						|| ((")".equals(vToken.getText()) && (token.getDocStart() == vToken.getColumn())))
						|| ((("}".equals(vToken.getText())) && (token.getDocStart() == vToken.getColumn())))) {
					// a closing scope token belongs to the enclosing scope
					CFScope scope = peekSecondScope();
					if (scope != null) {
						vToken.setScope((CFVScope) scope);
					}
				}
			}
		}

	}

	private boolean shouldSkipAlign() {
		DVTSourceViewerConfiguration config = strategy.getSourceViewerConfiguration();
		if (config == null) {
			return false;
		}
		DVTBaseCodeFormattingStrategy strategy = config.getCodeFormattingStrategy();
		if (strategy == null) {
			return false;
		}
		String outerId = tokenScannerImpl.getName();
		// count the enclosing '(' scopes
		int parenDepth = countScopesUntil(new HashSet<String>(), "(");
		if (strategy.isAlignDisabledOutsideParens(outerId) && parenDepth == 0) {
			return true;
		}
		if (strategy.isAlignDisabled(outerId)) {
			return true;
		}
		return false;
	}

	public void onTokenEnd(CFToken token) {

	}

	@Override
	protected CFScope createScope(CFToken token, String editorStateId, boolean curly, int gotColSup) {
		return tokenScannerImpl.createScope(token, editorStateId, curly, gotColSup);
	}

	public CFVScope currentScope() {
		CFScope scope = peekScope();
		if (scope == null) {
			return topScope;
		}

		return (CFVScope) scope;
	}

	private void registerToken(CFVToken vToken) {
		if (vToken == null) {
			return;
		}
		CFVScope scope = vToken.getScope();
		if (scope == null) {
			return;
		}
		List<CFVToken> scopedTokens = tokensByScope.get(scope);
		if (scopedTokens == null) {
			scopedTokens = new ArrayList<>();
			tokensByScope.put(scope, scopedTokens);
		}
		scopedTokens.add(vToken);
	}

	/**
	 * Scopes are processed by id and then by level. Inside each scope, tokens are aligned in
	 * passes by depth, and each pass brings one group of matching tokens to the largest column in
	 * it.
	 */
	public void alignTokens() {
		// sort by scopeId and by scope Level
		ArrayList<CFVScope> scopes = new ArrayList<>(tokensByScope.keySet());
		Collections.sort(scopes, new Comparator() {
			public int compareScopes(CFVScope o1, CFVScope o2) {
				if (o1.getScopeId() > o2.getScopeId()) {
					return 1;
				}
				if (o1.getScopeId() < o2.getScopeId()) {
					return -1;
				}

				if (o1.getScopeLevel() > o2.getScopeLevel()) {
					return 1;
				}
				if (o1.getScopeLevel() < o2.getScopeLevel()) {
					return -1;
				}
				return 0;
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareScopes((CFVScope) o1, (CFVScope) o2);
			}
		});

		// iterate scopes
		for (CFVScope scope : scopes) {
			List<CFVToken> allTokens = tokensByScope.get(scope);
			List<CFVToken> scopedTokens = new ArrayList<>();
			for (CFVToken vToken : allTokens) {
				if (vToken == null) {
					continue;
				}
				// Only tokens on wrapped lines take part, and tokens marked moved by an earlier
				// pass are dropped.
				if (!vToken.getLineInfo().isWrapped()) {
					// only multiline token can take part in vertical alignement
					continue;
				}

				if (vToken.isMoved()) {
					// only non-moved tokens can be aligned
					continue;
				}

				scopedTokens.add(vToken);
			}
			List<CFVToken> pendingTokens = scopedTokens;

			// ensure we identify tokens with similar depth
			int vDepth = 0;

			// iterate
			while (!pendingTokens.isEmpty()) {
				ArrayList<CFVToken> tokensToAlign = new ArrayList<>();
				int nextVDepth = -1000;
				int max = 0;
				boolean skipTokenAlignement = false;
				String refText = null;
				for (CFVToken vToken : pendingTokens) {
					if (vToken == null) {
						continue;
					}
					// tokens before this one on the same line that belong to a deeper scope are marked as moved
					int depth = vToken.getDepth();
					List<CFVToken> tokensBefore = vToken.getLineInfo().getLeadingTokens(vToken.getDepth());
					for (CFVToken tokenBefore : tokensBefore) {
						// A token to the left of this one on the same line that belongs to a
						// deeper scope stops it from aligning again. Each such token lowers this
						// token's depth, so it can still match tokens on lines without that nested
						// token.
						if (tokenBefore.getScope().getScopeId() > vToken.getScope().getScopeId()) {
							tokenBefore.markMoved();
							if (depth != 1000) {
								// skip end of line comments
								// adjust depth so we can run next scope
								depth--;
							}
						}
					}

					// tokens of another depth are left for a later pass
					if (vDepth != depth) {
						// The next pass uses the smallest depth not handled in this pass. If
						// nothing else remains, nextVDepth stays -1000 and the pass simply finds
						// no tokens.
						if (nextVDepth == -1000) {
							nextVDepth = depth;
						} else if (depth < nextVDepth) {
							nextVDepth = depth;
						}
						continue;
					}
					// Only tokens with the same text as the first one are grouped. A differing
					// token waits, and the depth is kept so it can be handled in a later pass.
					if ( (refText != null) && (!refText.equals(vToken.getText()))) {
						// should align on next level
						skipTokenAlignement = true;
						continue;
					}
					// only align consistent tokens
					refText = vToken.getText();

					// tokens separated by blank or unrelated lines are not aligned together
					boolean isFar = false;
					if (prefs.isConsecutiveLinesAligned() && !tokensToAlign.isEmpty()) {
						int lineNumber = vToken.getLineInfo().getLineNumber();
						int lastLine = tokensToAlign.get(tokensToAlign.size() - 1).getLineInfo().getLineNumber();
						// Treats lines in between as a break unless a non-blank line is the third
						// line of a backslash continuation. A blank line always ends the group.
						if (lineNumber > lastLine + 1) {
							// check the lines in between
							for (int i = lastLine + 1; i < lineNumber; i++) {
								CFLineInfo lineInfo = model.getLineInfo(i);
								String lineText = lineInfo.getText();
								if (lineText != null) {
									if (lineText.trim().isEmpty()) {
										// this is a blank line
										isFar = true;
										break;
									}
									if (lineInfo.hasContent()) {
										boolean isOnThreeLines = false;
										if (i > 2) {
											// look one more line up
											CFLineInfo lineAbove = model.getLineInfo(i - 1);
											if (lineAbove != null) {
												CFChunk lastChunk = lineAbove.getLastChunk();
												if (lastChunk != null) {
													if ( (1 == lastChunk.getPosition())
															|| (2 == lastChunk.getPosition())) {
														String lastChunkText = lastChunk.getText();
														if (lastChunkText.trim().endsWith("\\")) { // continued line
															isOnThreeLines = true;
														}
													}
												}
											}
										}
										if (!isOnThreeLines) {
											isFar = true;
											break;
										}
									}
								}
							}
						}
					}
					if (isFar) {
						skipTokenAlignement = true;
						// The rest of this pass is left for the next iteration at the same depth.
						// Tokens already grouped are aligned first and removed.
						break;
					}

					// this token will require alignment
					tokensToAlign.add(vToken);
					if (vToken.getColumn() > max) {
						// this is current maximum
						max = vToken.getColumn();
					}

				}


				// now align tokens on current depth
				if (!tokensToAlign.isEmpty()) {

					if (prefs.isLineWrapEnabled()) {
						// calculate if current current tokens fits in the max allowed line length
						for (CFVToken vToken : tokensToAlign) {
							// Tokens are removed from pending even if they end up not aligned, so
							// the loop always moves forward.
							pendingTokens.remove(vToken);
						}
						// determine the max width
						DVTSourceViewerConfiguration config = strategy.getSourceViewerConfiguration();
						int maxWidth = prefs.getLineWrapThreshold(false);

						// sort by significance
						Collections.sort(tokensToAlign, new Comparator() {
							public int compareTokens(CFVToken o1, CFVToken o2) {
								if (o1.getColumn() > o2.getColumn()) {
									// most significant token go first
									return -1;
								}
								if (o1.getColumn() < o2.getColumn()) {
									return 1;
								}
								return 0;
							}

							@Override
							public int compare(Object o1, Object o2) {
								return compareTokens((CFVToken) o1, (CFVToken) o2);
							}
						});

						// try to align remaining tokens by reducing their number
						// start with all tokens, then try one by one
						boolean canFit = false;
						int j = 0;
						// Drops the rightmost tokens one at a time until the rest fit under
						// maxWidth when aligned to the first kept one. For example, columns 50,
						// 30, 20 with the 30-to-50 move too long are tried first at 50 and then at
						// 30. With fewer than two tokens, canFit stays false and nothing is
						// aligned.
						while (!canFit && (j < tokensToAlign.size() - 1)) {
							canFit = true;
							max = tokensToAlign.get(j).getColumn();
							for (int k = j + 1; k < tokensToAlign.size(); k++) {
								if (!tokensToAlign.get(k).fitsWithin(max, maxWidth)) {
									canFit = false;
									break;
								}
							}
							j++;
						}
						if (canFit) {
							CFSyso.logBlockStart("VALIGN",
									new StringBuilder().append("Vertical Align ").append(scope).append(" vDepth: ")
											.append(vDepth).append(" max: ").append(max).toString());
							for (int k = j; k < tokensToAlign.size(); k++) {
								CFVToken curent = tokensToAlign.get(k);
								if (curent != null) {
									CFSyso.logMessage("VALIGN", new StringBuilder().append(curent).toString());
									curent.realign(max);
								}
							}
							CFSyso.logBlockEnd("VALIGN", new StringBuilder().append("Vertical Align ").append(scope)
									.append(" vDepth: ").append(vDepth).append(" max: ").append(max).toString());
						}
					} else {
						// align all tokens found
						CFSyso.logBlockStart("VALIGN", new StringBuilder().append("Vertical Align ").append(scope)
								.append(" vDepth: ").append(vDepth).append(" max: ").append(max).toString());
						for (CFVToken vToken : tokensToAlign) {
							if (vToken != null) {
								CFSyso.logMessage("VALIGN", new StringBuilder().append(vToken).toString());
								vToken.realign(max);
								pendingTokens.remove(vToken);
							}
						}

						CFSyso.logBlockEnd("VALIGN", new StringBuilder().append("Vertical Align ").append(scope)
								.append(" vDepth: ").append(vDepth).append(" max: ").append(max).toString());
					}
				}
				if (skipTokenAlignement) {
					// keep current depth level
				} else {
					vDepth = nextVDepth;
				}
			}
		}
	}

	public void reset2() {
	}

}
