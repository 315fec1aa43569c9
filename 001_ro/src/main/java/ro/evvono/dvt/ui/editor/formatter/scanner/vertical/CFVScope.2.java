package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

/**
 * Equality and the hash use only scopeId and scopeLevel. Token groups are keyed by scope, so two
 * scopes with the same pair share one group.
 */
public class CFVScope extends CFScope {

    private int scopeId;
    // nested level
    private int scopeLevel;
    private int index;

    /**
     * The index is stored but plays no part in equality or sorting.
     */
    public CFVScope(CFToken token, String editorStateId, boolean curly, int gotColSup, int scopeId, int scopeLevel,
            int index) {
        super(token, editorStateId, curly, gotColSup);
        this.scopeId = scopeId;
        this.scopeLevel = scopeLevel;
        this.index = index;
    }

    public int getScopeId() {
        return scopeId;
    }

    public int getScopeLevel() {
        return scopeLevel;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("scopeId:").append(scopeId).append(" scopeLevel:").append(scopeLevel)
                .append(" ").append(super.toString()).toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + scopeId;
        result = prime * result + scopeLevel;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CFVScope) {
            CFVScope scope = (CFVScope) obj;
            if (this.scopeId == scope.scopeId && this.scopeLevel == scope.scopeLevel) {
                return true;
            }
        }
        return false;
    }
}
