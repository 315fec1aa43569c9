/*
 * Represents a search target by a kind code and a name only, with no parent element, so it can be
 * used where a named reflection element is expected. Kind 0 is a type, 1 a method, 2 a field, 3 an
 * event and 5 a macro.
 */
package ro.evvono.edt.base.ui.search;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;

public class RfSearchQueryElement extends RfNamedElement implements ISearchQueryElement  {
	
	private int kind;
	
	public RfSearchQueryElement(int kind, String name) {
		super(null, name);
		this.kind = kind;
	}
	

	@Override
	public String getSignature() {
		return null;
	}

	protected boolean isMethod() {
		if (kind == 1) {
			return true;
		}
		return false;
	}

	protected boolean isField() {
		if (kind == 2) {
			return true;
		}
		return false;
	}

	protected boolean isEvent() {
		if (kind == 3) {
			return true;
		}
		return false;
	}

	protected boolean isType() {
		if (kind == 0) {
			return true;
		}
		return false;
	}


	protected boolean isMacro() {
		if (kind == 5) {
			return true;
		}
		return false;
	}


	@Override
	public RfProject getRfProject() {
		try {
			// Assert.isTrue(false, ...) always throws, so this only logs the failure and then
			// returns null.
			Assert.isTrue(false, "This call returns null, should not use.");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}


	@Override
	public String getFullNameLabel() {
		// Only methods get a call suffix: kind 1 named "run" gives "run()", and any other kind
		// gives "run".
		return getName() + (kind == 1 ? "()" : "");		
	}
}
