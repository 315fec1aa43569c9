package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * Virtual-interface port that also remembers where its create call is, next to its declaration.
 */
public class RfXvmVifPort extends RfXvmPort implements IRfVHBreadcrumbElement {

	private static final long serialVersionUID = 1L;

	private GoToInfo goToInfo;

	public RfXvmVifPort(RfField rfField) {
		super(rfField);
	}

	public GoToInfo getDeclarationGoToInfo() {
		RfField rfField = getRfField();
		// Declaration location comes from the field, so it is null only after deepClean.
		return (rfField != null) ? GoToInfo.sourceOf(rfField) : null;
	}

	/**
	 * Null until setGoToInfo is called.
	 */
	public GoToInfo getCreateCallGoToInfo() {
		return goToInfo;
	}

	public void setGoToInfo(GoToInfo info) {
		this.goToInfo = info;
	}
}
