/*
 * Labels verification hierarchy nodes: fields as instance name plus array range and type, structs
 * by type name, and recurrence markers by name with a loop icon. Anything it does not handle falls
 * back to the TypesViewLabelProvider image, and getText there turns a null label into "".
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfStruct;

public class VHLabelProvider extends TypesViewLabelProvider {
	protected String internalGetText(Object wrapper) {
		// The wrapper must be non-null, because equals is called on it.
		if (wrapper.equals(DummyElement.RECURRENCE_NODE)) {
			return DummyElement.RECURRENCE_NODE.getName();
		}
		
		Object element;
		if (wrapper instanceof IDVTElementWrapper) {
			if (((IDVTElementWrapper) wrapper).getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
				setBoldFont((IDVTElementWrapper) wrapper);
			}
			element = ((IDVTElementWrapper) wrapper).getRfElement();
		} else {
			element = wrapper;
		}

		if (element instanceof String) {
			return (String) element;
		} else
		if (element instanceof 	RfDummyElement) {
			return ((RfDummyElement) element).getName();
		}

		String instName = "";
		String typeName = "";
		String arrayDim = "";
		if (element instanceof RfNamedElement) {
			RfNamedElement namedElement = (RfNamedElement) element;
			if (namedElement instanceof RfField) {
				RfField field = ((RfField) namedElement);
				instName = field.getName();
				typeName = field.getAssociatedTypeName();
				arrayDim = field.getRange2();
				// The range text is appended with no separator, and empty or null ranges are
				// skipped.
				if (instName != null && arrayDim != null && !arrayDim.isEmpty()) {
					instName = instName + arrayDim;
				}
			} else
			if (namedElement instanceof RfStruct) {
				typeName = namedElement.getName();
			} 
		} else {
			// Unknown element types give null, which the inherited getText turns into "".
			return null;
		}
		
		// A field "a" with range "[4]" and type "T" gives "a[4] : T", while a struct "S" gives
		// just "S".
		return internalGetText(instName, typeName);
	}
	
	@Override
	public Image getImage(Object wrapper) {
		Object element;
		if (wrapper instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) wrapper).getRfElement();
		} else {
			element = wrapper;
		}
	
		Image result = null;
		// Recurrence nodes show the loop icon, whether they are the shared marker or a dummy
		// carrying the text that VHViewUtil inserts on a cycle.
		if (DummyElement.RECURRENCE_NODE.equals(element)) {
			return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
		} else
		if (element instanceof RfDummyElement) {
			if ("[...recurrence detected]".equals(((RfDummyElement) element).getName())) {
				return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
		} else
		if (element instanceof RfStruct) {
			// Structs take the inherited image, which is then passed to the decorator here when
			// one exists.
			result = super.getImage(wrapper);
		} else 
		if (element instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		if (result != null) {
			if (fDecorator != null) {
				return fDecorator.decorateImage(result, wrapper);
			}
		}
		// Fields, other elements, and structs with no decorator all fall back to the inherited
		// image logic.
		return super.getImage(wrapper);
	}
	
	/**
	 * Joins the two names with " : " only when both are non-empty. A name alone is returned by
	 * itself, and two empty names give "".
	 */
	private String internalGetText(String instName, String objName) {
		StringBuilder result = new StringBuilder("");
		boolean hasInstName = (instName != null && !instName.isEmpty()); 
		boolean hasObjName = (objName != null && !objName.isEmpty()); 
		if (hasInstName) {
			result.append(instName);
		
			if (hasObjName) {
				result.append(" : ");
			}
		}

		if (hasObjName) {
			result.append(objName);
		}
		return result.toString();
	}
}
