/*
 * Maps reflection elements to breadcrumb entries for the VH breadcrumb. toBreadcrumbElement picks
 * the layer of a struct or field whose determinant matches the element's own determinant.
 * Predefined elements, and elements without a determinant, resolve to their declaration instead.
 * findChildByDeterminant starts from the last breadcrumb input and searches the children reported
 * by the subclass's element wrapper for one whose associated-type determinant matches. Subclasses
 * supply getElementWrapper and getStructLayer.
 */
package ro.evvono.edt.base.ui.editor;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.IVHUtilsContributor;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

/**
 * Contributor for common methods used when preparing the input for the VH
 * breadcrumb
 * 
 * 
 */
public abstract class AbstractEVHBreadcrumbUtils extends VHBreadcrumbUtils
		implements IVHUtilsContributor {

	public IRfBreadcrumbElement toBreadcrumbElement(IRfNamedElement element) {

		// Predefined structs and fields are handled first, so their declaration is returned
		// without reading any layers.
		if (element instanceof RfPredefinedStruct
				|| element instanceof RfPredefinedField) {
			return (IRfBreadcrumbElement) element.getDeclaration();
		}
		// Only RfStruct, through its own determinant, and RfField, through its associated type's
		// determinant, provide a value; for any other element it stays null.
		Determinant determinant = null;
		if (element instanceof RfStruct) {
			determinant = ((RfStruct) element).getDeterminant();
		} else if (element instanceof RfField) {
			determinant = ((RfField) element).getAssociatedTypeDeterminant();
		}

		// The cast requires every element reaching this point to be an RfNamedElement. Because
		// this check comes before the null-determinant case, an element with no layers yields null
		// rather than its declaration.
		List<RfDefElement> layers = ((RfNamedElement) element).getLayers();
		if (layers == null || layers.isEmpty()) {
			return null;
		}

		if (determinant == null) {
			return (IRfBreadcrumbElement) element.getDeclaration();
		}

		// Layers are scanned in list order and the first match is returned.
		for (RfDefElement rfDefElement : layers) {

			Determinant layerDeterminant = null;

			if (rfDefElement instanceof RfStructLayer) {
				layerDeterminant = ((RfStructLayer) rfDefElement)
						.getDeterminant();
			} else if (rfDefElement instanceof RfFieldLayer) {

				// A field layer contributes the associated-type determinant of its named element;
				// a layer whose element is not an IRfAssociatedType is skipped. Any other layer
				// kind leaves layerDeterminant null and cannot match.
				RfNamedElement final_element = ((RfFieldLayer) rfDefElement)
						.getNamedElement();

				if (final_element instanceof IRfAssociatedType) {
					layerDeterminant = ((IRfAssociatedType) final_element)
							.getAssociatedTypeDeterminant();
				} else {
					continue;
				}

			}
			// check if this is the searched layer
			if (layerDeterminant != null
					&& determinant.equals(layerDeterminant)) {
				return rfDefElement;
			}
		}

		// When no layer matches, null is returned, not the declaration.
		return null;

	}

	@Override
	public abstract IDVTElementWrapper getElementWrapper(IProject project, IRfVHBreadcrumbElement element);

	/**
	 * determinant must not be null, since equals is called on it. The last input must be an
	 * RfDefElement with a named element, or null is returned.
	 */
	public RfDefElement findChildByDeterminant(Determinant determinant,	BreadcrumbInput input, IProject project) {
		IRfBreadcrumbElement lastInput = input.getLast();
		if (!(lastInput instanceof RfDefElement)) {
			return null;
		}

		RfNamedElement lastElement = ((RfDefElement) lastInput)
				.getNamedElement();
		if (lastElement == null) {
			return null;
		}

		// The cast requires that named element to implement IRfVHBreadcrumbElement; the children
		// come from the subclass's wrapper.
		IDVTElementWrapper wrapper = getElementWrapper(project, (IRfVHBreadcrumbElement)lastElement);
		
		List<IDVTElementWrapper> allchilds = wrapper.getAllChildren();

		if (allchilds == null) {
			return null;
		}

		RfDefElement foundElement = null;

		// Unlike the layer search, this loop does not stop at the first match, so if several
		// children match, the declaration of the last one is returned.
		for (IDVTElementWrapper iDVTElementWrapper : allchilds) {
			Object element = iDVTElementWrapper
					.getRfElement();
			if (!(element instanceof IRfAssociatedType)) {
				continue;
			}

			IRfAssociatedType assocType = (IRfAssociatedType) element;

			if (determinant.equals(assocType.getAssociatedTypeDeterminant())) {

				// Matching children are cast to RfNamedElement, so each IRfAssociatedType child is
				// expected to be one.
				foundElement = ((RfNamedElement) element).getDeclaration();
			}
		}

		return foundElement;
	}

	/**
	 * Return the layer of a {@link RfNamedElement}
	 * 
	 * @param element {@link RfNamedElement} that we search the layer of 
	 * 
	 * @return  {@link RfStructLayer} that contains the element
	 */
	public abstract RfStructLayer getStructLayer(RfNamedElement element);

}
