/*
 * Lightweight named element that stands for a search query rather than a real model element,
 * holding only a name and a numeric kind code. The kind checks map the code to a label and to a
 * display name, and the element has no signature and no project.
 */
package ro.evvono.vlogdt.ui.search;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class RfSearchQueryElement extends RfNamedElement implements ISearchQueryElement {
	
	private static final long serialVersionUID = 1L;
	
	private int fType;
	
	public RfSearchQueryElement(int type, String name) {
		// The second argument is passed as false to the parent constructor.
		super(name, false);
		fType = type;
	}

	@Override
	public String getSignature(RfTypesResolver typesResolver) {
		return null;
	}

	protected boolean isFunction() {
		if (fType == 1)
			return true;
		return false;
	}
	
	protected boolean isTask() {
		if (fType == 5)
			return true;
		return false;
	}
	
	protected boolean isField() {
		if (fType == 2)
			return true;
		return false;
	}
	
	protected boolean isEvent() {
		if (fType == 3)
			return true;
		return false;
	}
	
	protected boolean isType() {
		if (fType == 0)
			return true;
		return false;
	}
	
	protected boolean isCovergroup() {
		if (fType == 4)
			return true;
		return false;
	}
	
	public boolean isMacro() {
		if (fType == 7)
			return true;
		return false;
	}
	
	@Override
	public RfProject getRfProject() {
		try {
			// The assertion always fails, so each call logs the assertion's stack trace and then
			// returns null.
			Assert.isTrue(false, "This call returns null, should not use.");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public int getType() {
		return fType;
	}

	/**
	 * Each kind check is tried in turn; a code with no check, for example 6, gives an empty
	 * string.
	 */
	public String getStringType() {
		if (isFunction())
			return "function";
		if (isTask())
			return "task";
		if (isField())
			return "field";
		if (isEvent())
			return "event";
		if (isType())
			return "type";
		if (isCovergroup())
			return "covergroup";
		if (isMacro())
			return "macro";
		return "";
	}

	/**
	 * For a name "run", kind 5 or 1 gives "run()", kind 7 gives "`run", and any other kind gives
	 * just "run".
	 */
	@Override
	public String getFullNameLabel(RfTypesResolver resolver) {
		// tasks and functions
		if (fType == 5 || fType == 1) {
			return getName() + "()";
		}
		// macros
		if (fType == 7)
			return "`" + getName();
		return getName();
	}

}
