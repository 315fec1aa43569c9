/*
 * Computes tree labels and images for reflection elements, unwrapping IDVTElementWrapper rows to
 * the element they hold. Fields show as name plus array dimension, then their type name; structs
 * show their type name; strings and dummy elements show as they are. Recurrence markers made while
 * expanding instance trees get a loop icon.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;

public class VHLabelProvider extends TypesViewLabelProvider{

	@Override
	protected String internalGetText(Object element) {
		Object rfElement = element;
		if (rfElement.equals(DummyElement.RECURRENCE_NODE))
			return DummyElement.RECURRENCE_NODE.getName();
		if (element instanceof IDVTElementWrapper) {
			Object match = ((IDVTElementWrapper) element)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
			// Bolding is a side effect of asking for text: a wrapper carrying a MATCH attribute is
			// drawn bold.
			if( match != null )
				setBoldFont((RfTreeElementWrapper) element);
			rfElement = ((IDVTElementWrapper) element).getRfElement();
		}
		if (rfElement instanceof String)
			return (String) rfElement;
		if(rfElement instanceof RfDummyElement)
			return ((RfDummyElement)rfElement).getName();
		String instName = "";
		String typeName = "";
		String instDim = "";
		if (rfElement instanceof RfNamedElement) {
			RfNamedElement obj = (RfNamedElement) rfElement;
			if (obj instanceof RfField) {
				instName = ((RfField) obj).getName();
				typeName = ((RfField) obj).getAssociatedTypeName();
				 
				instDim = ((RfField) obj).getAssociatedTypeArrayDim();
				// The dimension is appended directly: a field named data with dimension [4] and
				// type bit becomes data[4] : bit.
				if (instName != null && instDim != null && !instDim.isEmpty()) {
					instName = instName + instDim;
				}
			} else if (obj instanceof RfStruct)
				typeName = obj.getName();
			// A named element that is neither a field nor a struct arrives here with both parts
			// empty and gets an empty label.
			return internalGetText(instName, typeName);
		}
		return null;
	}
	
	@Override
	public Image getImage(Object element) {
		Image image = null;
		Object rfElement;
		if (element instanceof RfTreeElementWrapper)
			rfElement = ((RfTreeElementWrapper) element).getRfElement();
		else
			rfElement = element;
		if (DummyElement.RECURRENCE_NODE.equals(rfElement))
			return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
		if (rfElement instanceof RfDummyElement) {
			// This matches the marker name VHViewUtil gives recurrent instances, so those dummies
			// get the loop icon.
			if ("[...recurrence detected]".equals(((RfDummyElement) rfElement)
					.getName()))
				return DVTImages.imageCache
						.getImage(DVTImages.INSTANCE_LOOP);
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		if (rfElement instanceof RfStruct) {
			image = super.getImage(element);
		} else if (rfElement instanceof String)
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		// Only a struct sets image, so only structs are decorated; every other case falls through
		// to the plain superclass image.
		if (image != null && fDecorator != null)
			return fDecorator.decorateImage(image, element);
		return super.getImage(element);
	}
	/**
	 * The parts are joined with " : " only when both are non-empty; an empty or null part is
	 * simply dropped.
	 */
	private String internalGetText(String instName, String objName) {
		StringBuilder result = new StringBuilder("");

		boolean hasInstName = (instName != null && !instName.isEmpty());
		boolean hasObjName = (objName != null && !objName.isEmpty());

		if (hasInstName) {
			result.append(instName);
			if (hasObjName) {
				result.append(" : "); //$NON-NLS-1$
			}
		}
		if (hasObjName) {
			result.append(objName);
		}

		return result.toString();
	}
}
