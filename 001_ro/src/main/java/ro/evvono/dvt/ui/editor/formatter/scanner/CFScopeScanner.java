package ro.evvono.dvt.ui.editor.formatter.scanner;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Scans tokens and adds scopes
 * 
 * CFScopeScanner
 */
public class CFScopeScanner extends CFTokenScanner {

    protected CFPreferences prefs;
    
    /**
     * Used to keep track of block structure depth. It is reset to 0 when a chunk with a
     * code formatting marker is encountered.
     */
    protected int nestingDepth;
    
    /**
     * Used to keep track of pending depth for block structures. It is reset to 0 when a
     * chunk with a code formatting marker is encountered.
     */
    protected int pendingDepth;
    
    /* The stack of scopes */
    private Deque<CFScope> scopeStack = new ArrayDeque<CFScope>();

    /* Code strategy */
    private DVTBaseCodeFormattingStrategy codeStrategy;

    /**
     * Constructor
     * 
     * @param model Formatter model 
     * @param impl Implementation of the code strategy scanner
     */
    public CFScopeScanner(CFModel model, ICFScopeScannerImpl impl) {
        // The impl argument is not stored, so the scanner's behaviour does not depend on it.
        super(model);
        
        nestingDepth = 0;
        pendingDepth = 0;
    }

    @Override
    public void setStrategy(DVTBaseFormattingStrategy strategy) {
        super.setStrategy(strategy);
        
        // prefs is only set here, so peekCodeScopeExcept, peekSecondCodeScope, closeStatement and
        // openBrace need setStrategy to have been called first.
        prefs = strategy.getPreferences();
    }
    
    /**
     * If flag is true nesting depth is increased with this method.
     * 
     * @param flag Increment flag 
     */
    public void incrementNestingDepth(boolean flag) {
        if (flag) {
            nestingDepth++;
        }
    }
    
    /**
     * If flag is true nesting depth is decreased with this method.
     * 
     * @param flag Decrement flag
     */
    public void decrementNestingDepth(boolean flag) {
        if (flag) {
            nestingDepth--;
        }
    }
    
    /**
     * Gets the pending depth value
     * 
     * @return Depth value
     */
    public int getPendingDepth() {
        return pendingDepth;
    }
    
    /**
     * Increments the pending depth 
     */
    public void incrementPendingDepth() {
        pendingDepth++;
    }
    
    /**
     * Decrements the pending depth, and the nesting depth if the flag is set
     * 
     * @param flag Flag
     */
    public void decrementPendingDepth(boolean flag) {
        // Nesting depth is lowered only when the flag is set, but pending depth is always lowered,
        // so the two counters can drift apart by design.
        decrementNestingDepth(flag);
        pendingDepth--;
    }
    
    /**
     * Creates a CFScope instance
     * 
     * @param token A token
     * @param name A name
     * @param braced Flag 
     * @param indent Indentation 
     * @return CFScope instance
     */
    protected CFScope createScope(CFToken token, String name, boolean braced, int indent) {
        if (token == null) {
            return null;
        }
        return new CFScope(token, name, braced, indent);
    }

    /**
     * Checks if the the scope stack is empty or not
     * 
     * @return True if stack is not empty, false otherwise
     */
    public boolean hasScopes() {
        return !scopeStack.isEmpty();
    }
    
    /**
     * Gets the top scope from the scope stack. If no such scope exists null is returned.
     * 
     * @return Scope or null
     */
    public CFScope peekScope() {
        if (scopeStack.isEmpty()) {
            return null;
        }
        return scopeStack.peek();
    }
    
    /**
     * Gets the second highest scope from the scope stack. If it doesn't exist null is returned.
     * 
     * @return Scope
     */
    public CFScope peekSecondScope() {
        // Pop, peek and push back are used because a Deque has no direct second-element peek; the
        // stack is left unchanged afterwards.
        if (scopeStack.size() < 2) {
            return null;
        }
        
        CFScope scope = scopeStack.pop();
        CFScope scopepeek = scopeStack.peek();
        scopeStack.push(scope);
        
        return scopepeek;
    }
    
    /**
     * Checks if the scope stack contains the named scope or not
     * 
     * @param str Name of the scope
     * @return True if scope is on the scope stack, false otherwise
     */
    public boolean containsScope(String str) {
        if (scopeStack.isEmpty()) {
            return false;
        }
        for (CFScope item : scopeStack) {
            // The scope name must not be null here, because the comparison is called on it.
            if (item.getName().equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a scope on the stack was started by an 'inside' token, or by a conditional
     * or loop keyword while inside a constraint block.
     * 
     * @return True if the context is 'inside', false otherwise
     */
    public boolean isInsideContext() {
        if (scopeStack.isEmpty()) {
            return false;
        }
        // Iterating an ArrayDeque used as a stack goes from the top down, so the scopes nearest
        // the current position are checked first.
        for (CFScope scope : scopeStack) {
            if (scope == null) {
                continue;
            }
            CFToken token = scope.getToken();
            if (token == null) {
                continue;
            }
            String str = token.getText();
            if (str == null) {
                continue;
            }
            
            if (isInsideToken(token)) {
                return true;
            }
            // A conditional or loop keyword counts as 'inside' only when both a "constraint" scope
            // and a "{" scope are somewhere on the stack, in any order.
            if (strategy.isConditionalKeyword(str)) {
                if (containsScope("constraint") && containsScope("{")) {
                    return true;
                }
            }
            if (strategy.isLoopKeyword(str)) {
                if (containsScope("constraint") && containsScope("{")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If the scope is on the scope stack it will return it or null otherwise
     * 
     * @param name Name of the scope
     * @return Scope instance or null
     */
    public CFScope findScope(String name) {
        if (scopeStack.isEmpty()) {
            return null;
        }
        for (CFScope score : scopeStack) {
            if (score.getName().equals(name)) {
                return score;
            }
        }
        return null;
    }
    
    /**
     * Counts the scopes with the given name from the top of the stack down to the first
     * scope whose name is in the given set.
     * 
     * @param topos Names at which counting stops
     * @param name Name of the scopes to count
     * @return Number of matching scopes
     */
    public int countScopesUntil(Set<String> topos, String name) {
        if (scopeStack.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (CFScope scopeItem : scopeStack) {
            if (scopeItem == null) {
                continue;
            }
            String sname = scopeItem.getName();
            // The name argument must not be null. The scope that stops the count is itself counted
            // if its name matches.
            if(name.equals(sname)) {
                count++;
            }
            if (topos.contains(sname)) {
                break;
            }
        }
        return count;
    }
    
    /**
     * Returns the most recent scope on the stack that was not started by an 'inside' token.
     * If no code strategy or no such scope exists null is returned.
     * 
     * @return Scope
     */
    public CFScope peekNonInsideScope() {
        if (getCodeStrategy() == null) {
            return null;
        }
        
        CFScope result = null;
        // The scan stops at the first null scope or scope without a token rather than skipping it,
        // so entries below that one are never reached.
        for (CFScope score : scopeStack) {
            if (score == null) {
                break;
            }
            CFToken t = score.getToken();
            if (t == null) {
                break;
            }
            if (isInsideToken(t)) {
                continue;
            }
            result = score;
            break;
        }
        return result;
    }
    
    /**
     * Returns the second most recent scope on the stack that was not started by an 'inside'
     * token. If no such scope exists null is returned. If no code strategy exists method
     * {@link #peekSecondScope} is invoked.
     * 
     * @return Scope
     */
    public CFScope peekSecondNonInsideScope() {
        if (getCodeStrategy() == null) {
            return peekSecondScope();
        }
        
        boolean foundFirst = false;
        CFScope result = null;
        for (CFScope score : scopeStack) {
            if (score == null) {
                break;
            }
            CFToken t = score.getToken();
            if (t == null) {
                break;
            }
            if (isInsideToken(t)) {
                continue;
            } else {
                if (foundFirst) {
                    result = score;
                    break;
                } else {
                    foundFirst = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the most recent scope on the stack whose scope type is not 1.
     * 
     * @return Scope
     */
    public CFScope peekCodeScope() {
        // The cast picks out this overload; a null set means nothing is skipped.
        return peekCodeScopeExcept((Set<String>) null);
    }
        
    /**
     * Returns the most recent scope on the stack whose scope type is not 1. Scope names,
     * which are to be ignored, are passed as arguments to this method in a set. If no such
     * scope exists null is returned.
     * 
     * @return Scope
     */
    public CFScope peekCodeScopeExcept(Set<String> set) {
        // When the strategy is disabled, the code strategy is never consulted and only the plain
        // top scope or the set filter applies.
        if (!strategy.isEnabled()) {
            return (set == null) ? peekScope() : peekScopeExcept(set);
        }
        
        DVTBaseCodeFormattingStrategy strategy = getCodeStrategy();
        if (strategy == null) {
            // Can't use strategy, do it manually
            return (set == null) ? peekScope() : peekScopeExcept(set);
        }

        CFScope result = null;
        for (CFScope score : scopeStack) {
            if (score == null) {
                break;
            }
            CFToken t = score.getToken();
            if (t == null) {
                break;
            }
            String str = t.getText();
            if (str == null) {
                break;
            }
            // The set is checked against the token text, not the scope name, even though openBrace
            // and openBracket push scopes named "(" and "[".
            if (set != null && set.contains(str)) {
                // Skip scopes named in the set
                continue;
            }
            // Scope type 1 is passed over; the first scope whose type differs is returned.
            int type = strategy.getScopeType(str);
            if (type != 1) {
                result = score;
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns the most recent scope on the stack whose token text is not in the given set.
     * 
     * @return Scope
     */
    public CFScope peekScopeExcept(Set<String> set) {
        if (set == null) {
            return peekScope();
        }
        
        if (scopeStack.isEmpty()) {
            return null;
        }
        
        CFScope result = null;
        for (CFScope score : scopeStack) {
            if (score == null) {
                break;
            }
            CFToken t = score.getToken();
            if (t == null) {
                break;
            }
            String str = t.getText();
            if (str == null) {
                break;
            }
            if (set.contains(str)) {
                // Skip scopes named in the set
                continue;
            }
            // We got the scope
            result = score;
            break;
       }
        
       return result;
    }
    /**
     * Returns the second most recent scope on the stack whose scope type is not 1. If no
     * such scope exists null is returned.
     * 
     * @return Scope
     */
    public CFScope peekSecondCodeScope() {
        if (!strategy.isEnabled()) {
            return peekSecondScope();
        }
        
        DVTBaseCodeFormattingStrategy strategy = getCodeStrategy();
        if (strategy == null) {
            return peekSecondScope();
        }
        
        boolean foundFirst = false;
        CFScope result = null;
        for (CFScope score : scopeStack) {
            if (score == null) {
                break;
            }
            CFToken t = score.getToken();
            if (t == null) {
                break;
            }
            String str = t.getText();
            if (str == null) {
                break;
            }
            // A type-1 scope is skipped and does not count toward the first match.
            int type = strategy.getScopeType(str);
            if (type == 1) {
                continue;
            } else {
                if (foundFirst) {
                    result = score;
                    break;
                } else {
                    foundFirst = true;
                }
             }
        }
        return result;
    }
    
    /**
     * Returns the most recent scope on the stack whose scope type is not 1 and that was not
     * started by an 'inside' token. If no code strategy or no such scope exists null is
     * returned.
     * 
     * @return Scope
     */
    public CFScope peekNonInsideCodeScope() {
        DVTBaseCodeFormattingStrategy strategy = getCodeStrategy();
        if (strategy == null) {
            return null;
        }
        
        CFScope result = null;
        for (CFScope score : scopeStack) {
            if (score == null) {
                break;
            }
            CFToken t = score.getToken();
            if (t == null) {
                break;
            }
            String str = t.getText();
            if (str == null) {
                break;
            }
            // The type is computed before the 'inside' check, so getScopeType runs even for scopes
            // that end up skipped.
            int type = strategy.getScopeType(str);
            if (isInsideToken(t)) {
                continue;
            }
            if (type != 1) {
                result = score;
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns the second most recent scope on the stack whose scope type is not 1 and that
     * was not started by an 'inside' token. If no such scope exists null is returned. If no
     * code strategy exists the method {@link #peekSecondScope} is invoked.
     * 
     * @return Scope
     */
    public CFScope peekSecondNonInsideCodeScope() {
        DVTBaseCodeFormattingStrategy strategy = getCodeStrategy();
        if (strategy == null) {
            return peekSecondScope();
        }
        
        boolean foundFirst = false;
        CFScope result = null;
        for (CFScope score : scopeStack) {
            if (score == null) {
                break;
            }
            CFToken t = score.getToken();
            if (t == null) {
                break;
            }
            String str = t.getText();
            if (str == null) {
                break;
            }
            int type = strategy.getScopeType(str);
            if (isInsideToken(t)) {
                continue;
            }
            if (type != 1) {
                if (foundFirst) {
                    result = score;
                    break;
                } else {
                    foundFirst = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the code formatting strategy implementation. The implementation is retrieved
     * from the viewer configuration when this method is first invoked and it is then cached.
     * 
     * @return Strategy 
     */
    public DVTBaseCodeFormattingStrategy getCodeStrategy() {
        // The first non-null result is cached. While the lookup returns null it is repeated on
        // every call, and a strategy set later does not replace a strategy already cached.
        if (codeStrategy == null) {
            if (strategy instanceof DVTBaseCodeFormattingStrategy) {
                codeStrategy = (DVTBaseCodeFormattingStrategy) strategy;
            } else {
                DVTSourceViewerConfiguration cfg = strategy.getSourceViewerConfiguration();
                if (cfg != null) {
                    codeStrategy = cfg.getCodeFormattingStrategy();
                }
            }
        }
        return codeStrategy;
    }

    @Override
    public void chunkAdded(CFChunk chunk) {
        if (chunk == null) {
            return;
        }
        if (chunk.hasMarker()) {
            // Each chunk carrying a marker resets both depths, so an indentation mismatch earlier
            // in the file does not carry past the marker.
            resetDepths(chunk.getLineNumber());
        }
    }
    
    /**
     * Gets called when a chunk is found that contains a code formatting marker. At that point
     * 'nestingDepth' and 'pendingDepth' are reset to 0. If a derived class needs to reset its
     * own data in case a code marker is found in the current chunk, this is the place where it
     * should do it.
     * 
     * @param line Line number 
     */
    protected void resetDepths(int line) {
        nestingDepth = 0;
        pendingDepth = 0;
    }
    
    /**
     * Adds a scope to the scope stack
     * 
     * @param token Token to be added on scope stack
     * @param scopeName Scope name
     * @param braced Flag
     * @param indent How much should indent
     */
    public void pushScope(CFToken token, String scopeName, boolean braced, int indent) {
        if (token == null) {
            return;
        }
        // Adjust the depths according to the indent kind.
        if (CFScope.INDENT == indent) {
            incrementPendingDepth();
        }
        if (CFScope.OUTDENT == indent) {
            decrementNestingDepth(token.isFirstOnLine());
        }
        if (CFScope.INDENT_BOTH == indent) {
            incrementPendingDepth();
            incrementNestingDepth(token.isFirstOnLine());
        }
        
        CFScope scope = createScope(token, scopeName, braced, indent);
        if (scope != null) {
            scopeStack.push(scope);
        }
    }
    
    /**
     * Pops a scope from the stack
     * 
     * @param isFirst Flag
     */
    public void popScope(boolean isFirst) {
        if (scopeStack == null) {
            return;
        }
        
        if (scopeStack.isEmpty()) {
            return;
        }
        
        // The depth adjustment is read from the scope before it is removed; reversing these steps
        // would check the wrong scope.
        if (peekScope().isIndenting()) {
            decrementPendingDepth(isFirst);
        }
        scopeStack.pop();
    }
    
    /**
     * Pops scopes from the top of the stack while they are marked.
     * 
     * @param isFirst Flag
     */
    public void popMarkedScopes(boolean isFirst) {
        // Popping stops at the first unmarked scope, so marked scopes lying under an unmarked one
        // stay on the stack.
        while (hasScopes() && peekScope().isMarked()) {
            popScope(isFirst);
        }
    }

    /**
     * Marks the short (non-braced) scopes from the top of the stack down, stopping at the first
     * braced scope or the first scope whose name is in the given set; popMarkedScopes closes them
     * later.
     * 
     * @param exceptions Names of scopes at which marking stops
     */
    public void setShouldCloseShortScopeAndRecurseUntilMultiConstructOrExceptions(Set<String> exceptions) {
        for (CFScope scope : scopeStack) {
            if (scope.isBraced() || exceptions.contains(scope.getName())) {
                break;
            }
            scope.mark();
        }
    }

    /**
     * Handles the end of a statement: pops the top scope and marks the open scopes below it.
     * 
     * @param token A token
     * @param indentKeywords Set of indentation keywords
     */
    public void closeStatement(CFToken token, Set<String> indentKeywords) {
        if (token == null) {
            return;
        }
        
        boolean isFirst = token.isFirstOnLine();
        if (!hasScopes()) {
            // There are (apparently) no scopes begining here.
            return;
        }
        
        popAndMarkScopes(isFirst, indentKeywords);
        
        // After the pop, if the new top is a braced indenting scope, nesting depth goes down by
        // one more, unless the preferences say brace indent is ignored.
        if (hasScopes() && peekScope().isBraced() && peekScope().isIndenting()
                && !prefs.isBraceIndentIgnored()) {
            decrementNestingDepth(isFirst);
        }
    }
    
    /**
     * Pops the top scope and marks the open scopes below it.
     * 
     * @param isFirst Flag
     * @param topos Set of tokens
     */
    public void popAndMarkScopes(boolean isFirst, Set<String> topos) {
        popScope(isFirst);
        markOpenScopes(topos);
    }
    
    /**
     * Marks the top scope if braced, then marks the scopes below it down to the first closed
     * scope or the first scope whose name is in the given set.
     * 
     * @param topos Set of scope names at which marking stops
     */
    public void markOpenScopes(Set<String> topos) {
        if (!hasScopes()) {
            // There are (apparently) no scopes begining here.
            return;
        }
        
        CFScope scope = peekScope();
        // A braced top is marked and the walk continues down. A non-braced top is always closed,
        // so the walk ends here.
        if (scope.isBraced()) {
            scope.mark();
        } else {
            // All non braced scopes are closed.
            if (scope.isClosed()) {
                // No need to look further, we wouldn't delete anything lower in the stack
                return;
            }
        }

        Iterator<CFScope> si = scopeStack.iterator();
        // Skip the top scope, handled above
        si.next();
        scan :
        while (si.hasNext()) {
            scope = si.next();
            String name = scope.getName();
            // Stop if we find a scope that is closed
            if (scope.isClosed()) {
                break scan;
            }
            if (topos != null) {
                if (topos.contains(name)) {
                    break scan;
                }
            }
            scope.mark();
        }
    }
    
    /**
     * Used when brace detected: pushes a new scope for it.
     * 
     * @param token A token
     */
    public void openBrace(CFToken token) {
        if (token == null) {
            return;
        }
        
        // The brace depth is raised before the hook and the scope push, so onOpenBrace sees the
        // new depth.
        model.incrementBraceDepth();
        // Handle special cases in subclasses.
        onOpenBrace(token);
        
        CFScope scope = peekScope();
        // On an empty stack the brace gets an indenting scope. Every brace scope is pushed with
        // the name "(" and FLAG_OFF, so it is non-braced and closed from the start.
        if (scope == null) {
            pushScope(token, "(", CFScope.FLAG_OFF, CFScope.INDENT);
            return;
        }
        
        if (isInsideToken(scope.getToken())) {
            int ind = CFScope.NONE;
            // Is it being indented?
            if (scope.isIndenting()) {
                // Outdent when the brace is on the same line as the indenting scope.
                if (scope.getLine() != token.getLine()) {
                    ind = CFScope.INDENT;
                } else {
                    ind = CFScope.OUTDENT;
                }
            } else {
                ind = CFScope.INDENT;
            }
            
            CFLineInfo li = model.getLineInfo(token.getLine());
            if (li == null) {
                // If the line has no info, no scope is pushed for this brace, yet the brace depth
                // has already been raised.
                return;
            }
            
            if (prefs.isLineWrapEnabled()) {
                boolean flag = isWrappedAt(token.getLineEnd(), li);
                int docOffset = li.getBlockOffset();
                // An indent is forced when the line wraps at the token, or when the line's block
                // offset is non-zero and comes before the token; && binds tighter than ||.
                if (flag || docOffset != 0 && docOffset < token.getDocStart()) {
                    ind = CFScope.INDENT;
                }
            }
            pushScope(token, "(", CFScope.FLAG_OFF, ind);
        } else {
            // A brace directly under a "constraint" scope outdents, so on a new line it lowers
            // nesting depth instead of raising pending depth.
            if ("constraint".equals(scope.getName())) {
                pushScope(token, "(", CFScope.FLAG_OFF, CFScope.OUTDENT);
            } else {
                pushScope(token, "(", CFScope.FLAG_OFF, CFScope.INDENT);
            }
        }
    }
    
    /**
     * Method to be overridden if special steps must be taken when encountering
     * the closing brace.
     */
    protected void onCloseBrace() {
    }
    
    /**
     * Method to be overridden if special steps must be taken when encountering
     * the open brace.
     * 
     * @param token A token
     */
    public void onOpenBrace(CFToken token) {
    }
    
    /**
     * Clean up scope structure.
     * 
     * @param token Token
     */
    public void closeBrace(CFToken token) {
        if (token == null) {
            return;
        }
        
        model.decrementBraceDepth();
        onCloseBrace();
        // At most one scope is popped per closing brace; any further cleanup is left to
        // afterCloseBrace.
        popScope(token.isFirstOnLine());
        afterCloseBrace(token);
    }
    
    /**
     * Method to do additional scope deletion on close brace
     * 
     * @param token A token
     */
    protected void afterCloseBrace(CFToken token) {
    }

    /**
     * Increments bracket depth and calls {@link #pushScope} method.
     * 
     * @param token A token
     */
    public void openBracket(CFToken token) {
        // No null check is made here; a null token still raises the bracket depth but pushes
        // nothing.
        model.incrementBracketDepth();
        pushScope(token, "[", CFScope.FLAG_OFF, CFScope.INDENT);
    }

    /**
     * Cleans up scopes created since last open bracket. Called at ']'
     * 
     * @param token A token
     */
    public void closeBracket(CFToken token) {
        model.decrementBracketDepth();
        // A null token throws here after the bracket depth has already been lowered.
        popScope(token.isFirstOnLine());
    }
    
    /**
     * Cleans up scopes created since last open parathesis. Called at ')',
     * 
     * @param token A token
     */
    public void closeParenthesis(CFToken token) {
        if (token == null) {
            return;
        }
        
        onCloseParenthesis(token);
        CFScope scope = peekScope();
        if (scope == null) {
            return;
        }
        
        // Only a scope started by an 'inside' token is closed by ')'; any other top scope stays on
        // the stack.
        if (isInsideToken(scope.getToken())) {
            popScope(token.isFirstOnLine());
        }
    }
    
    /**
     * Called when a statement ends inside the current scope, as at a comma of a list. The scopes
     * stay as they are; scanners that lay out lists override this.
     * 
     * @param token A token
     */
    public void onStatementEnd(CFToken token) {
    }

    /**
     * Override this method to handle special cases when scope scanner encounters
     * a close parenthesis
     * 
     * @param token
     */
    protected void onCloseParenthesis(CFToken token) {
    }

    /**
     * Determines if the token is on the same line as the top scope
     * 
     * @param token Token
     * @return True if token and current scope are on the same line, false otherwise
     */
    public boolean isOnScopeLine(CFToken token) {
        CFScope scope = peekScope();
        if (scope == null || token == null) {
            return false;
        }
        
        if (scope.getLine() == token.getLine()) {
            return true;
        }
        return false;
    }
    
    /**
     * Hook used by {@link #openBrace} when line wrapping is enabled. The base implementation
     * returns false.
     * 
     * @param offset Line end offset of the token
     * @param lineInfo Line info
     * @return True if an indent must be forced
     */
    public boolean isWrappedAt(int offset, CFLineInfo lineInfo) {
        return false;
    }

    /**
     * Whether code follows on the line from the given position of its text on: a character
     * there that is not whitespace.
     * 
     * @param position Position in the line's text
     * @param lineInfo Line info
     * @return True if a non-whitespace character stands at or after the position
     */
    public boolean hasCodeAfter(int position, CFLineInfo lineInfo) {
        if (lineInfo == null) {
            return false;
        }
        String text = lineInfo.getText();
        for (int i = Math.max(position, 0); i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
