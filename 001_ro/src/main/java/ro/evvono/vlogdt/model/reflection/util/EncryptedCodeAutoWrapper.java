package ro.evvono.vlogdt.model.reflection.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfEncryptedCodeAutoManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.DVTCustomToken;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogUtil;

/**
 * Automatically closes scopes opened within encrypted files and hierarchically 
 * closes all scopes open before encrypted ones.
 * */
public class EncryptedCodeAutoWrapper {
	
	/**
	 * Indicates if inside a DPI block of code 
	 * */
	private boolean inDpiBlock;
	/**
	 * Indicates if inside a class block of code 
	 * */
	private boolean inClassBlock;
	/**
	 * Indicates if inside a class body 
	 * */
	private boolean inClassBody;
	/**
	 * Indicates if inside a nested block with a non-closed scope 
	 * */
	private boolean inNestedBlock;
	/**
	 * Indicates if inside an extern scope 
	 * */
	private boolean inExternScope;
	/**
	 * Indicates if inside a preprocessor block of code 
	 * */
	private boolean inPreprocBlock;
	
	/**
	 * Utilities for retrieving info on tokens and files 
	 * */
	private VlogUtil vlogUtil;
	
	/**
	 * Stack of tokens that opened a scope
	 * */
	private Deque<DVTCustomToken> openTokens;
	
	/**
	 * Pending tokens collected while analyzing the encrypted file 
	 * */
	private Queue<DVTCustomToken> pendingTokens;
	
	
	/**
	 * Maps for finding end token types and end keywords 
	 * */
	private Map<Integer, Integer> endTokenTypes;
	private Map<Integer, String> endKeywords;
	
	
	/**
	 * Initializes the internal structures needed 
	 * */
	public EncryptedCodeAutoWrapper(VlogUtil vlogUtil) {
		this.vlogUtil = vlogUtil;
		openTokens = new ArrayDeque<>();
		pendingTokens = new LinkedList<>();
		
		endTokenTypes = RfEncryptedCodeAutoManager.getEndTokenTypes();
		endKeywords = RfEncryptedCodeAutoManager.getEndKeywords();
	}
	
	/**
	 * Updates the state of boolean flags used to detect current parser level 
	 * */
	public void updateState(DVTCustomToken token) {
		// The flags are recomputed on every token. Each flag is set by its opening token type and
		// usually cleared by the first token that is not part of that construct, so a flag only
		// stays set across a contiguous run of related tokens.
		try {
			//set or unset inDPI flag
			if ((!inDpiBlock && token.getType() == 99)
					|| token.getType() == 181) {
				inDpiBlock = true;
			}
			else if (!RfEncryptedCodeAutoManager.isDpiCToken(token)) {
				inDpiBlock = false;
			}
			
			//set or unset inPreproc flag
			if (!inPreprocBlock && token.getType() == 61) {
				inPreprocBlock = true;
			}
			else if (inPreprocBlock && token.getType() == 83) {
				inPreprocBlock = false;
			}

			//set or unset inExternScope flag
			if (!inExternScope && (token.getType() == 121
					|| token.getType() == 97)) {
				inExternScope = true;
			}
			else if (!RfEncryptedCodeAutoManager.isDeclarationToken(token)) {
				inExternScope = false;
			}
			
			//set or unset inClassBlock flag
			if (!inClassBlock && token.getType() == 240) {
				inClassBlock = true;
			}
			else if (!RfEncryptedCodeAutoManager.isClassKeywordToken(token)) {
				inClassBlock = false;
			}
			
			//set or unset inClassBody flag
			if (!inClassBody && token.getType() == 133) {
				inClassBody = true;
			}
			else if (!RfEncryptedCodeAutoManager.isClassKeywordToken(token)) {
				inClassBody = false;
			}
			
			//set or unset inNestedBlock flag
			if (!inNestedBlock && token.getType() == 249) {
				inNestedBlock = true;
			}
			else if (token.getType() != 133) {
				inNestedBlock = false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Determines the validity of a new open token based on current file and block states 
	 * */
	private boolean isTokenAllowed(DVTCustomToken token, Deque<DVTCustomToken> tokens) {
		//if inside a DPI, Preproc or Extern block, don't allow these scopes
		if ((token.getType() == 108
				|| token.getType() == 223)
				&& (inDpiBlock || inExternScope || inPreprocBlock)) {
			return false;
		}
		//if previous scope was a nested block, don't allow this token as a new scope
		if (token.getType() == 133 && inNestedBlock) {
			return false;
		}
		//if we are in a class block, don't allow the new scope; if we are in a class body
		//and the top of the stack is of type 133, pop it
		if (RfEncryptedCodeAutoManager.isClassKeywordToken(token) && inClassBlock) {
			return false;
		}
		else if (RfEncryptedCodeAutoManager.isClassKeywordToken(token) && inClassBody
				&& !tokens.isEmpty() && tokens.peek().getType() == 133) {
			tokens.pop();
		}
		return true;
	}
	
	
	/**
	 * Creates the report for automatically closed scopes 
	 * */
	private void reportAutoClose(DVTCustomToken token) {
		try {
			RfProject rfProject = vlogUtil.getProject8();
			if (rfProject == null) {
				return;
			}
			IProject project = rfProject.getProject();
			if (project == null) {
				return;
			}
			boolean debug = false;
			// When no stats object exists, nothing is logged or counted. In debug mode the closed
			// scope is printed instead of counted, so the counter then stays unchanged.
			if (vlogUtil.getEncryptedFilter() != null) {
				debug = vlogUtil.getEncryptedFilter().isDebug();
			}
			if (debug) {
				logAutoCloseDetails(token, project);
			} else {
				if (vlogUtil.getEncryptedFilter() != null) {
					vlogUtil.getEncryptedFilter().incrementClosedScopes();
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private void logAutoCloseDetails(DVTCustomToken token, IProject project) {
		int line = token.getLine();
		String kw = token.getText();
		VlogFileInstance fileInstance = token.getFileInstance();
		if (fileInstance == null) {
			return;
		}
		ParserPath path = fileInstance.getParserPath();
		if (path == null) {
			return;
		}
		DVTBuildConsoleRegistry.getConsole(project)
		.println("Encrypted code auto-close: " + kw + "\n\t" + " in file " + path.path + " at line " + line);
	}
	
	/**
	 * Creates a closing token used to replace automatically detected scope closings 
	 * */
	private DVTCustomToken createCloseToken(DVTCustomToken token, int type, String text, int offset, DVTCustomToken tokenToImplode) {
		DVTCustomToken closeToken = new DVTCustomToken(type, text);
		closeToken.setFileInstance(token.getFileInstance());
		closeToken.setFilename(token.getFilename());
		closeToken.setOffset(tokenToImplode != null ? tokenToImplode.getOffset() : offset);
		reportAutoClose(token);
		return closeToken;
	}
	
	/**
	 * Checks if a token should be excluded 
	 * */
	private boolean isExcludedToken(DVTCustomToken token) {
		if (token.getType() == 37) {
			return true;
		}
		return false;
	}
	
	/**
	 * Processes a token and determines if it should be replaced by a closing 
	 * token or pushed into the stack for further processing 
	 * */
	public DVTCustomToken processToken(DVTCustomToken t, DVTCustomToken nextToken, ParserPath lastPath) {
		// Returns a synthesized close token, or null when t needs no replacement. Any exception is
		// logged and null is returned, so a failure leaves the stack in whatever state it had
		// reached.
		try {
			//if this is an open-scope token (end token type), add to stack
			if (endTokenTypes.containsKey(t.getType())) {
				if (isTokenAllowed(t, openTokens)) {
					//if there is an open token on the stack
					if (!openTokens.isEmpty()) {
						//get the top
						DVTCustomToken openToken = openTokens.peek();
						//and if it is from a file that needs to be merged,
						if (vlogUtil.hasEncryptedAutoPath(openToken.getParserPath())
								//and it has the same type as the opened scope
								&& openToken.getType() == t.getType()
								//and this is not a token that should be excluded
								&& !isExcludedToken(t)) {
							//close it and push this instead
							if (lastPath != null && lastPath.equals(openToken.getParserPath())) {
								// The token that forced the auto-close is queued, so a later
								// flushPending call can emit it after the synthesized close token.
								pendingTokens.add(t);
								Integer endType = endTokenTypes.get(openToken.getType());
								openTokens.pop();
								openTokens.push(t);
								// The top scope is replaced by t rather than nested under it, so
								// two same-type scopes opened from a merged file never stack up.
								return createCloseToken(openToken, endType, endKeywords.get(endType), t.getOffset(), nextToken);
							} else {
								// When the merged-file scope was not opened from lastPath, nothing
								// is closed here and t is neither pushed nor queued.
								return null;
							}
						} else {
							//otherwise just add to stack
							openTokens.push(t);
						}
					} else {
						//no open token overlapping this, add to stack
						openTokens.push(t);
					}
				}
			}
			
			//if this is an open token (stack is not empty)
			if (!openTokens.isEmpty()
					//and is a close token
					&& endKeywords.containsKey(t.getType())) {
				//Note: This part has the assumption that when ending a scope, the end token is of the same
				//type with the open token. Ex: class - endclass, function - endfunction.
				
				//get the top
				DVTCustomToken openToken = openTokens.peek();
				//and the expected end token that will close that
				Integer endType = endTokenTypes.get(openToken.getType());
				
				//if it's the type of the end token, pop stack and don't add to list
				if (endType == null) {
					// The top token has no mapped end type, so no close token can be built for it.
					// The stack is left unchanged.
					return null;
				} else if (endType == t.getType()) {
					// A matching end keyword closes the top scope normally, and the caller keeps
					// the original token.
					openTokens.pop();
					return null;
				} else {
					//if the top is from a file to be merged
					if (vlogUtil.hasEncryptedAutoPath(openToken.getParserPath())) {
						//go through the stack
						for (DVTCustomToken oToken : openTokens) {
							//get the end type that could end that scope
							Integer scopeEndType = endTokenTypes.get(oToken.getType());
							// Scopes without a mapped end type are skipped so they cannot match
							// the current end token.
							if (scopeEndType == null) {
								continue;
							}
							//if the type of the current token is the end type
							if (scopeEndType == t.getType()) {
								// The search runs top to bottom; the first stack entry that t
								// could close triggers an auto-close of the top scope only. Deeper
								// scopes stay open, so repeated calls unwind them one at a time.
								if (lastPath != null && lastPath.equals(openToken.getParserPath())) {
									pendingTokens.add(t);
									//pop the top of the stack without replacing
									openTokens.pop();
									//create a close token for the scope on top of the stack
									//and return this instead of the current token
									return createCloseToken(openToken, endType, endKeywords.get(endType), t.getOffset() - 1, nextToken);
								} else {
									return null;
								}
							}
						}
					}
				}
			}
			
			//default return - no replacement token
			return null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * This is called repeatedly. Each call returns at most one token: a queued token, a
	 * synthesized close, or null. Pending tokens take priority over flushing the stack, and the
	 * stack is drained only when flushStack is true and the pending queue is empty.
	 */
	public DVTCustomToken flushPending(boolean flushStack, DVTCustomToken nextToken, ParserPath lastPath) {
		try {
			if (!pendingTokens.isEmpty()) {
				DVTCustomToken pendingToken = pendingTokens.peek();
				// The head of the queue blocks all processing until its path is tracked, so queue
				// order is always preserved.
				if (!vlogUtil.isTrackedPath(pendingToken.getParserPath())) {
					return null;
				}
				//if there are no open tokens, remove token
				if (openTokens.isEmpty()) {
					// With no open scope left, the queued token is released as-is.
					return pendingTokens.poll();
				}
				
				DVTCustomToken openToken = openTokens.peek();
				//and the expected end token that will close that 
				Integer endType = endTokenTypes.get(openToken.getType());
				
				//if it's the type of the end token, pop stack and remove token
				if (endType != null && endType == pendingToken.getType()) {
					openTokens.pop();
					return pendingTokens.poll();
				} else {
					//if the pending token is a keyword that closes the current scope
					if (endKeywords.containsKey(pendingToken.getType())) {
						//if the top is from a file to be merged
						if (vlogUtil.isTrackedPath(openToken.getParserPath()) && vlogUtil.hasEncryptedAutoPath(openToken.getParserPath())) {
							//get the end type that could end that scope
							endType = endTokenTypes.get(openToken.getType());
							if (endType == null) {
								return null;
							}
							// A scope is auto-closed only when the last parsed path is the one
							// that opened it. Otherwise the head of the queue stays put and null
							// is returned, so the caller can retry later.
							if (lastPath != null && lastPath.equals(openToken.getParserPath())) {
								String endKeyword = endKeywords.get(endType);
								openTokens.pop();
								// Offset 0 is passed, but createCloseToken uses nextToken's offset
								// instead whenever nextToken is not null.
								return endKeyword == null ? null : createCloseToken(openToken, endType, endKeyword, 0, nextToken);
							} else {
								return null;
							}
						}
					} else {
						//otherwise remove and return the pending token
						return pendingTokens.poll();
					}
				}
			} else if (flushStack){
				//if the stack is empty, no need to process
				if (openTokens.isEmpty()) {
					return null;
				}
				DVTCustomToken openToken = openTokens.peek();
				//check if the open token is from a file to merge
				if (vlogUtil.isTrackedPath(openToken.getParserPath()) && vlogUtil.hasEncryptedAutoPath(openToken.getParserPath())) {
					// Only one scope is closed per call, so the caller must repeat the call with
					// flushStack set until it returns null to unwind the whole stack.
					if (lastPath != null && lastPath.equals(openToken.getParserPath())) {
						int tokenType = openToken.getType();
						Integer endTokenType = endTokenTypes.get(tokenType);
						if (endTokenType == null) {
							return null;
						}
						//change the tokens
						String endKeyword = endKeywords.get(endTokenType);
						//pop the top of the stack without replacing
						openTokens.pop();
						return endKeyword == null ? null : createCloseToken(openToken, endTokenType, endKeyword, 0, nextToken);
					} else {
						return null;
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}


    private boolean inCommentLike;
    private boolean inBlock;
    private boolean inCase;
    private boolean inFork;
    private boolean inAlwaysBlock;
    private boolean inParenthesis;
    private Deque<DVTCustomToken> tokenStack = new ArrayDeque<>();
    private Map<Integer, Integer> closerTypes = RfEncryptedCodeAutoManager.getEndTokenTypes();
    private Map<Integer, String> closerTexts = RfEncryptedCodeAutoManager.getEndKeywords();

    public void trackState(DVTCustomToken token) {
        try {
            // The && binds tighter than ||, so type 181 sets the flag even while already inside.
            if (!inCommentLike && token.getType() == 99 || token.getType() == 181) {
                inCommentLike = true;
            } else if (!RfEncryptedCodeAutoManager.isDpiCToken(token)) {
                inCommentLike = false;
            }
            if (!inParenthesis && token.getType() == 61) {
                inParenthesis = true;
            } else if (inParenthesis && token.getType() == 83) {
                inParenthesis = false;
            }
            if (!inAlwaysBlock && (token.getType() == 121 || token.getType() == 97)) {
                inAlwaysBlock = true;
            } else if (!RfEncryptedCodeAutoManager.isDeclarationToken(token)) {
                inAlwaysBlock = false;
            }
            if (!inBlock && token.getType() == 240) {
                inBlock = true;
            } else if (!RfEncryptedCodeAutoManager.isClassKeywordToken(token)) {
                inBlock = false;
            }
            if (!inCase && token.getType() == 133) {
                inCase = true;
            } else if (!RfEncryptedCodeAutoManager.isClassKeywordToken(token)) {
                inCase = false;
            }
            if (!inFork && token.getType() == 249) {
                // Only a token of type 133 right after 249 keeps the fork state.
                inFork = true;
            } else if (token.getType() != 133) {
                inFork = false;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Returns false for openers that must not be tracked in the current context. In a case context
     * a continuation token also pops a pending 133 opener.
     */
    private boolean isSuppressed(DVTCustomToken token, Deque<DVTCustomToken> tokenStack2) {
        if ((token.getType() == 108 || token.getType() == 223) && (inCommentLike || inAlwaysBlock || inParenthesis)) {
            return false;
        }
        if (token.getType() == 133 && inFork) {
            return false;
        }
        if (RfEncryptedCodeAutoManager.isClassKeywordToken(token) && inBlock) {
            return false;
        }
        if (RfEncryptedCodeAutoManager.isClassKeywordToken(token) && inCase) {
            if (!tokenStack2.isEmpty() && tokenStack2.peek().getType() == 133) {
                tokenStack2.pop();
            }
        }
        return true;
    }

    private void reportClosedScope(DVTCustomToken token) {
        try {
            RfProject project = vlogUtil.getProject8();
            if (project == null)
                return;
            IProject iProject = project.getProject();
            if (iProject == null)
                return;
            // Debug builds log each auto-close to the console; otherwise only a counter is
            // increased.
            boolean isDebug = vlogUtil.getEncryptedFilter() != null ? vlogUtil.getEncryptedFilter().isDebug() : false;
            if (isDebug) {
                logAutoClose(token, iProject);
            } else {
                if (vlogUtil.getEncryptedFilter() != null) {
                    vlogUtil.getEncryptedFilter().incrementClosedScopes();
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private void logAutoClose(DVTCustomToken token, IProject iProject) {
        final int line = token.getLine();
        String text = token.getText();
        VlogFileInstance ownerFileInstance = token.getFileInstance();
        if (ownerFileInstance == null)
            return;
        ParserPath parserPath = ownerFileInstance.getParserPath();
        if (parserPath == null)
            return;
        DVTBuildConsoleRegistry.getConsole(iProject).log(
                "Encrypted code auto-close: " + text + "\n\t in file " + parserPath.path + " at line " + line);
    }

    private DVTCustomToken createCloser(DVTCustomToken token, int closer, String closerText, int off, DVTCustomToken originalToken) {
        DVTCustomToken closerToken = new DVTCustomToken(closer, closerText);
        closerToken.setFileInstance(token.getFileInstance());
        closerToken.setFilename(token.getFilename());
        // The closer takes the offset of the original token when one is given, otherwise the
        // supplied offset.
        closerToken.setOffset(originalToken != null ? originalToken.getOffset() : off);
        reportClosedScope(token);
        return closerToken;
    }

    private boolean isTerminator(DVTCustomToken token) {

        if (token.getType() == 37) {
            return true;
        }
        return false;
    }

    /**
     * Returns a synthetic closer or null. When a closer is returned the triggering token is queued
     * in pendingTokens, so pollCloser must be drained before the next token.
     */
    public DVTCustomToken autoClose(DVTCustomToken token, DVTCustomToken originalToken, ParserPath ppath) {
        try {
            if (closerTypes.containsKey(token.getType()) && isSuppressed(token, tokenStack)) {
                if (!tokenStack.isEmpty()) {
                    DVTCustomToken potentialExpectedToken = tokenStack.peek();
                    // A repeated opener of the same type, e.g. a second one before the first is
                    // closed, closes the first and replaces it on the stack.
                    if (vlogUtil.hasEncryptedAutoPath(potentialExpectedToken.getParserPath())
                            && potentialExpectedToken.getType() == token.getType() && !isTerminator(token)) {
                        // no auto-token without a current path
                        if (ppath == null)
                            return null;
                        // no auto-token when the current path differs from the path of the expected token
                        if (!ppath.equals(potentialExpectedToken.getParserPath()))
                            return null;
                        pendingTokens.add(token);
                        Integer closer = closerTypes.get(potentialExpectedToken.getType());
                        tokenStack.pop();
                        tokenStack.push(token);
                        return createCloser(potentialExpectedToken, closer, closerTexts.get(closer), token.getOffset(), originalToken);
                    }
                    tokenStack.push(token);
                } else {
                    tokenStack.push(token);
                }
            }
            if (!tokenStack.isEmpty() && closerTexts.containsKey(token.getType())) {
                DVTCustomToken potentialExpectedToken = tokenStack.peek();
                Integer closer = closerTypes.get(potentialExpectedToken.getType());
                if (closer == null)
                    return null;
                // The expected closer arrived, so the scope ends normally with no synthetic token.
                if (closer.intValue() == token.getType()) {
                    tokenStack.pop();
                    return null;
                }
                if (vlogUtil.hasEncryptedAutoPath(potentialExpectedToken.getParserPath())) {
                    // Some deeper scope expects this closer, so the top scope is closed first; the
                    // offset is placed one before the token.
                    for (DVTCustomToken altExpToken : tokenStack) {
                        Integer altExp = closerTypes.get(altExpToken.getType());
                        if (altExp != null && altExp == token.getType()) {
                            // no auto-token without a current path
                            if (ppath == null)
                                return null;
                            // no auto-token when the current path differs from the path of the expected token
                            if (!ppath.equals(potentialExpectedToken.getParserPath())) {
                                return null;
                            }
                            pendingTokens.add(token);
                            tokenStack.pop();
                            return createCloser(potentialExpectedToken, closer.intValue(), closerTexts.get(closer), token.getOffset() - 1, originalToken);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Call after each token; returns pending or synthetic closers one at a time until null. At EOF
     * it unwinds remaining scopes one per call.
     */
    public DVTCustomToken pollCloser(boolean isEOF, DVTCustomToken token, ParserPath ppath) {
        try {
            if (!pendingTokens.isEmpty()) {
                DVTCustomToken expectedToken = pendingTokens.peek();
                if (!vlogUtil.isTrackedPath(expectedToken.getParserPath()))
                    return null;
                if (tokenStack.isEmpty()) {
                    return pendingTokens.poll();
                }
                DVTCustomToken other = tokenStack.peek();
                Integer closer = closerTypes.get(other.getType());
                // The queued token closes the current top scope, so the scope is popped as the
                // token is released.
                if (closer != null && closer.intValue() == expectedToken.getType()) {
                    tokenStack.pop();
                    return pendingTokens.poll();
                }
                // The queued token is itself a closer for a deeper scope; the top scope gets
                // another synthetic closer first and the token stays queued.
                if (closerTexts.containsKey(expectedToken.getType())) {
                    boolean canReturnThePendingToken = (vlogUtil.isTrackedPath(other.getParserPath()) && vlogUtil.hasEncryptedAutoPath(other.getParserPath()));
                    if (!canReturnThePendingToken)
                        return null;
                    closer = closerTypes.get(other.getType());
                    if (closer == null)
                        return null;
                    // no auto-token when the current path is missing or differs from the path of the expected token
                    if (ppath == null || !ppath.equals(other.getParserPath())) {
                        return null;
                    }
                    String closerText = closerTexts.get(closer);
                    tokenStack.pop();
                    return closerText == null ? null : createCloser(other, closer.intValue(), closerText, 0, token);
                } else {
                    return pendingTokens.poll();
                }
            } else if (isEOF) {
                if (tokenStack.isEmpty()) {
                    return null;
                } else {
                    DVTCustomToken other = tokenStack.peek();
                    boolean canReturnThePendingToken = (vlogUtil.isTrackedPath(other.getParserPath()) && vlogUtil.hasEncryptedAutoPath(other.getParserPath()));
                    if (!canReturnThePendingToken)
                        return null;
                    // no auto-token when the current path is missing or differs from the path of the expected token
                    if (ppath == null || !ppath.equals(other.getParserPath())) {
                        return null;
                    }
                    int type = other.getType();
                    Integer closer = closerTypes.get(type);
                    if (closer == null)
                        return null;
                    String closerText = closerTexts.get(closer);
                    tokenStack.pop();
                    return closerText == null ? null : createCloser(other, closer.intValue(), closerText, 0, token);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }
}
