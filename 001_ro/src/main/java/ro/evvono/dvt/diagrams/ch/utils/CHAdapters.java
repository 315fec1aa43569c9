package ro.evvono.dvt.diagrams.ch.utils;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * Finds the component hierarchy model element behind a graph element or a drawn object: the
 * importer wraps each model element into the data of its graph element, and each drawn object
 * keeps its graph element.
 */
public final class CHAdapters {

	private CHAdapters() {
	}

	/**
	 * @return the model element wrapped into the graph element, or null
	 */
	public static Object adapt(KGraphElement element) {
		// A null element has no model, and neither does an element whose data holds no wrapper or
		// whose wrapper holds null.
		if (element == null) {
			return null;
		}
		KLayWrapper wrapper = element.getData(KLayWrapper.class);
		return wrapper == null ? null : wrapper.getValue();
	}

	/**
	 * @return the model element wrapped into the graph element when it is of the given type, else null
	 */
	public static <T> T adapt(KGraphElement element, Class<T> type) {
		// The type must not be null. A model of another type gives null rather than a
		// ClassCastException.
		Object model = adapt(element);
		return type.isInstance(model) ? type.cast(model) : null;
	}

	/**
	 * @return the model element behind the drawn object when it is of the given type, else null
	 */
	public static <T> T adaptTo(CHDObject object, Class<T> type) {
		return object == null ? null : adapt(object.getProperty(CHDObject.kElement), type);
	}

	/**
	 * @return the text of the model element behind the drawn object, or null when there is none
	 */
	public static String getTitle(CHDObject object) {
		Object model = object == null ? null : adapt(object.getProperty(CHDObject.kElement));
		return model == null ? null : model.toString();
	}

	/**
	 * @return the first drawn object of the scene (depth first) whose model element equals the given
	 *         one, or null
	 */
	public static CHDObject findDrawObject(CHDScene scene, Object model) {
		// A null model matches nothing. A null scene also gives null, because find fails both
		// instanceof tests on it.
		return model == null ? null : find(scene, model);
	}

	private static CHDObject find(DObject object, Object model) {
		// The model's equals decides the match. A matching group is returned before any of its
		// children is searched.
		if (object instanceof CHDObject && model.equals(adapt(((CHDObject) object).getProperty(CHDObject.kElement)))) {
			return (CHDObject) object;
		}
		// A group whose child list is null is treated as a leaf.
		if (object instanceof DGroup && ((DGroup) object).getChildren() != null) {
			for (DObject child : ((DGroup) object).getChildren()) {
				CHDObject found = find(child, model);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
