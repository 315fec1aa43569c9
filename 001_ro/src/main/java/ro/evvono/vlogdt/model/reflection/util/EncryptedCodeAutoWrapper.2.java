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
 * Tracks nesting of opener tokens and injects synthetic closer tokens when a scope is left
 * unclosed, queueing the token that triggered the closure to be emitted afterwards.
 */
public class EncryptedCodeAutoWrapper {

    private boolean inCommentLike;
    private boolean inBlock;
    private boolean inCase;
    private boolean inFork;
    private boolean inAlwaysBlock;
    private boolean inParenthesis;
    private VlogUtil vlogUtil;
    private Deque<DVTCustomToken> tokenStack;
    private Queue<DVTCustomToken> pendingTokens;
    private Map<Integer, Integer> closerTypes;
    private Map<Integer, String> closerTexts;

    public EncryptedCodeAutoWrapper(VlogUtil vlogUtil) {
        super();
        this.vlogUtil = vlogUtil;
        this.tokenStack = new ArrayDeque<DVTCustomToken>();
        this.pendingTokens = new LinkedList<DVTCustomToken>();
        this.closerTypes = RfEncryptedCodeAutoManager.getCloserTypes();
        this.closerTexts = RfEncryptedCodeAutoManager.getCloserTexts();
    }

    public void trackState(DVTCustomToken token) {
        try {
            // The && binds tighter than ||, so type 181 sets the flag even while already inside.
            if (!inCommentLike && token.getType() == 99 || token.getType() == 181) {
                inCommentLike = true;
            } else if (!RfEncryptedCodeAutoManager.isCommentLikeContinuation(token)) {
                inCommentLike = false;
            }
            if (!inParenthesis && token.getType() == 61) {
                inParenthesis = true;
            } else if (inParenthesis && token.getType() == 83) {
                inParenthesis = false;
            }
            if (!inAlwaysBlock && (token.getType() == 121 || token.getType() == 97)) {
                inAlwaysBlock = true;
            } else if (!RfEncryptedCodeAutoManager.isAlwaysBlockContinuation(token)) {
                inAlwaysBlock = false;
            }
            if (!inBlock && token.getType() == 240) {
                inBlock = true;
            } else if (!RfEncryptedCodeAutoManager.isBlockContinuation(token)) {
                inBlock = false;
            }
            if (!inCase && token.getType() == 133) {
                inCase = true;
            } else if (!RfEncryptedCodeAutoManager.isBlockContinuation(token)) {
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
        if (RfEncryptedCodeAutoManager.isBlockContinuation(token) && inBlock) {
            return false;
        }
        if (RfEncryptedCodeAutoManager.isBlockContinuation(token) && inCase) {
            if (!tokenStack2.isEmpty() && tokenStack2.peek().getType() == 133) {
                tokenStack2.pop();
            }
        }
        return true;
    }

    private void reportClosedScope(DVTCustomToken token) {
        try {
            RfProject project = vlogUtil.getRfProject();
            if (project == null)
                return;
            IProject iProject = project.getProject();
            if (iProject == null)
                return;
            // Debug builds log each auto-close to the console; otherwise only a counter is
            // increased.
            boolean isDebug = vlogUtil.getBuildContext() != null ? vlogUtil.getBuildContext().isDebug() : false;
            if (isDebug) {
                logAutoClose(token, iProject);
            } else {
                if (vlogUtil.getBuildContext() != null) {
                    vlogUtil.getBuildContext().incrementClosedScopes();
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
                    if (vlogUtil.canAutoClose(potentialExpectedToken.getParserPath())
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
                if (vlogUtil.canAutoClose(potentialExpectedToken.getParserPath())) {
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
                if (!vlogUtil.canEmitPending(expectedToken.getParserPath()))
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
                    boolean canReturnThePendingToken = (vlogUtil.canEmitPending(other.getParserPath()) && vlogUtil.canAutoClose(other.getParserPath()));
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
                    boolean canReturnThePendingToken = (vlogUtil.canEmitPending(other.getParserPath()) && vlogUtil.canAutoClose(other.getParserPath()));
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
