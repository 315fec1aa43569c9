package ro.evvono.dvt.diagrams.action.draw.obj;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;

/**
 * A diagram element that can be labelled and navigated to.
 */
public interface IDActionDiagramObject {
	
	
	/**
	 * Returns the navigation targets for this object; the collection may hold several entries.
	 */
	Collection<GoToInfo> getGoToInfos();

	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	String getLabel();
	
	/**
	 * Gets the element path.
	 *
	 * @return the element path
	 */
	RfElementPath getElementPath();
}
