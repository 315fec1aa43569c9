/*
 * Models a search query as a named element whose integer type picks the kind of element it stands
 * for. ReferenceSearchVisitor asks isField, isType and isFunction to keep only matches whose model
 * class fits that kind.
 */
package ro.evvono.msdldt.ui.search;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 *  Class used to compute information 
 *  about search query
 */
public class RfSearchQueryElement extends RfNamedElement implements ISearchQueryElement {

	/**
	 * Codes: 0 type, 1 field, 2 function, 3 pool; any other value makes every kind check false.
	 */
	private int fType;

	public RfSearchQueryElement(int type, String name) {
		super(name);
		fType = type;
	}

	@Override
	public String getSignature() {
		return null;
	}

	protected boolean isFunction() {
		if (fType == 2) {
			return true;
		}
		return false;
	}

	protected boolean isField() {
		if (fType == 1) {
			return true;
		}
		return false;
	}

	protected boolean isType() {
		if (fType == 0) {
			return true;
		}
		return false;
	}

	protected boolean isPool() {
		if (fType == 3) {
			return true;
		}
		return false;
	}

	/**************************************************************
	 * IRfElement abstract methods
	 *************************************************************/

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public RfProject getRfProject() {
		try {
			// The failed assertion throws a runtime exception that the catch below logs, so
			// callers get null instead of an exception.
			Assert.isTrue(false, "This call returns null, should not use.");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getFullNameLabel() {
		// For a function query named foo, the label is foo().
		return getName() + ((fType == 2) ? "()" : "");
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}
}
