/*
 * Holds a scope with an id, a nesting level and an index on top of what CFScope stores. Equality
 * and hashing use only the id and the level. Two instances that agree on both are therefore the
 * same key in hash-based collections, even when their index or inherited fields differ.
 * CFVRegExScanner relies on this when it groups tokens by scope.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class CFVScope extends CFScope {
	private int scopeId;
	private int scopeLevel;
	private int scopeIndex;

	public CFVScope(CFToken token, String text, boolean openTag, int chunkIndex, int scopeId, int scopeLevel, int scopeIndex) {
		super(token, text, openTag, chunkIndex);
		this.scopeId = scopeId;
		this.scopeLevel = scopeLevel;
		this.scopeIndex = scopeIndex;
	}
	
	/**
	 * Get the scope id.
	 * @return scope id.
	 */
	public int getScopeId() {
		return scopeId;
	}
	
	/**
	 * Get the current scope level.
	 * @return scope level of this scope
	 */
	public int getScopeLevel() {
		return scopeLevel;
	}
	
	public int getScopeIndex() {
		return scopeIndex;
	}

	@Override
	public String toString() {
		return "scopeId:"+scopeId+" scopeLevel:"+scopeLevel+" "+super.toString();
	}

	/**
	 * Uses the same two fields as equals, so equal scopes always hash alike; scopeIndex is left
	 * out of both.
	 */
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
			CFVScope s2 = (CFVScope) obj;
			if (scopeId == s2.scopeId && scopeLevel == s2.scopeLevel) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

    private int index;

    public int getIndex() {
        return index;
    }
}
