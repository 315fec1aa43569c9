/*
 * Holds the scope a name lookup works in, the names gathered so far and flags about that scope,
 * with a copy constructor that duplicates the lookup state so the copy's name list can grow
 * without touching the original's.
 */
package ro.evvono.vlogdt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class R2LScopeContainer {
	public IRfScopeElement scopeElement;
	public List<String> names;

	public boolean isSelf;
	public boolean isBindInstance;
	public RfNamedElement type;
	public boolean randomized;
	
	public boolean isLocal;

	// flags of the proposal manager's searches; not copied
	public boolean exhausted;
	public boolean skipWith;
	public boolean preferContainer;
	
	// Copies the given container; isLocal is not carried over.
	public R2LScopeContainer(R2LScopeContainer old) {
		// A null source leaves every field at its default.
		if (old == null) {
			return;
		}
		this.scopeElement = old.scopeElement;
		this.isSelf = old.isSelf;
		this.isBindInstance = old.isBindInstance;
		this.type = old.type;
		this.randomized = old.randomized;
		if (old.names != null) {
			this.names = new ArrayList<String>(old.names);
		}
	}
	
	public R2LScopeContainer(IRfScopeElement scopeElement) {
		this.scopeElement = scopeElement;
	}
}
