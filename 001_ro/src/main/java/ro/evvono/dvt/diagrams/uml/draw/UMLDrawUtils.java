/*
 * Resolves a drawn UML object to the model value it stands for: its ELEMENT property gives a graph
 * element, whose KLayWrapper data holds the value. Each step returns null when its input is null,
 * a link is missing, or the value has the wrong type.
 */
package ro.evvono.dvt.diagrams.uml.draw;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Class used to expose utility and conversion functions
 * 
 * 
 */
public class UMLDrawUtils {
	public static <T> T getElementAs(DUMLObject object, Class<T> type) {
		KGraphElement kGraphElement = getGraphElement(object);
		Object obj = getWrappedObject(kGraphElement);
		// isInstance is false for null, so a missing value also ends here as null.
		if (!type.isInstance(obj)) return null;

		// The unchecked cast is guarded by the isInstance test above.
		return (T) obj;
	}

	public static KGraphElement getGraphElement(DUMLObject object) {
		if (object == null) return null;
		return object.getProperty(DUMLObject.ELEMENT);
	}

	public static Object getWrappedObject(KGraphElement element) {
		if (element == null) return null;
		KLayWrapper wrapper = element.getData(KLayWrapper.class);
		if (wrapper == null) return null;
		return wrapper.getValue();
	}

	public static IUMLViewSelectable asViewSelectable(DSelectable selectable) {
		return castElement(selectable, IUMLViewSelectable.class);
	}

	public static IUMLViewSelectable2 asViewSelectable2(DSelectable selectable) {
		return castElement(selectable, IUMLViewSelectable2.class);
	}
	
	/**
	 * The value must be an IUMLElement and also of the requested type; non-DUMLObject selectables
	 * yield null.
	 */
	static <T> T castElement(DSelectable selectable, Class<T> type) {
	
		if (!(selectable instanceof DUMLObject)) return null;
		IUMLElement element = UMLDrawUtils.getElementAs((DUMLObject) selectable,
				IUMLElement.class);
	
		if (!type.isInstance(element)) {
			return null;
		}
	
		return (T) element;
	}
}
