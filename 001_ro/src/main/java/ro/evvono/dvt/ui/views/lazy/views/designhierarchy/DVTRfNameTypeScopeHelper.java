package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.io.Serializable;

/**
 * One segment of an element's scope (its kind and name), kept by the design hierarchy history and
 * the views' XML save config; each language's RfNameTypeScopeHelper implements it.
 */
public interface DVTRfNameTypeScopeHelper extends Serializable {

	String getElementName();

	/**
	 * The interface extends Serializable, so every field an implementation holds has to be
	 * serializable too.
	 */
	int getElementKind();
}
