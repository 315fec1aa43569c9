/*
 * Holds the scope a lookup runs in, plus walk flags and the member path. The copy constructor
 * takes scope, isNumber, disableTypeOverride and a fresh copy of path, leaving isWhen and
 * accessKind at their defaults; a null source copies nothing.
 */
package ro.evvono.msdldt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.msdldt.model.reflection.IRfScope;

public class R2LScopeContainer {

	public IRfScopeElement scope;

	public List<String> path;

	public boolean isNumber;

	public boolean isWhen;

	public int accessKind;

	public boolean disableTypeOverride;

	public R2LScopeContainer(final R2LScopeContainer pScopeContainer) {
		if (pScopeContainer == null) {
			return;
		}
		scope = pScopeContainer.scope;
		isNumber = pScopeContainer.isNumber;
		disableTypeOverride = pScopeContainer.disableTypeOverride;
		if (pScopeContainer.path != null) {
			path = new ArrayList<String>(pScopeContainer.path);
		}
	}

	public R2LScopeContainer(final IRfScope pInitialScope) {
		scope = pInitialScope;
	}

}
