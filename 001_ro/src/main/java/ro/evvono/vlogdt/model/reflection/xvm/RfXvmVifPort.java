package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * A specialized {@link RfXvmPort} element that wraps a virtual interface port.
 * <br><br>
 * The element holds {@link GoToInfo} that provides information about where
 * the creating call takes place and also about the declaration of the field.
 */
public class RfXvmVifPort extends RfXvmPort implements IRfVHBreadcrumbElement {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setGoToInfo is called; it is independent of the wrapped field's declaration
	 * location.
	 */
	private GoToInfo goToInfo;

	public RfXvmVifPort(RfField field) {
		super(field);
	}

	/**
	 * @return the {@link GoToInfo} that designates the declaration of the
	 * wrapped field, or null if there is no field
	 */
	public GoToInfo getDeclarationGoToInfo() {
		final RfField field = getRfField();
		// Computed on each call from the current field, so it turns null once the field has been
		// cleaned.
		return field != null ? GoToInfo.sourceOf(field) : null;
	}
	
	/**
	 * @return a {@link GoToInfo} that points to the location of the
	 * creating call.
	 */
	public GoToInfo getCreateCallGoToInfo() {
		return goToInfo;
	}
	
	/**
	 * Set the GoToInfo that points to the location of the creating call.
	 * 
	 * @param goToInfo the GoToInfo
	 */
	public void setGoToInfo(GoToInfo goToInfo) {
		this.goToInfo = goToInfo;
	}

}
