/*
 * Acts as both the content provider and the label provider of an outline tree built from
 * IDVTElementWrapper nodes. Children come straight from each wrapper's child list. getParent
 * always answers null, so the tree cannot be walked upward through this provider. For labels and
 * icons, a node may be a wrapper or a TreePath; its model element is taken from it, and
 * IRfDefElement elements are unwrapped to their named element and handled by concrete type.
 * getImageByFieldName resolves an icon from a DVTImages field name by reflection.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfPropertySequence;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.model.reflection.RfVUnit;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class OutlineTreeViewProvider extends VhdlLabelProvider implements IStructuredContentProvider, ITreeContentProvider, IOutlineTreeViewProvider{

	/**
	 * Always returns an array, empty for null, for a non-wrapper input or for a wrapper with no
	 * child list, whereas getChildren returns null in those same cases.
	 */
	public Object[] getElements(Object parent) {
		if (parent == null)
			return new Object[0];

		if (parent instanceof IDVTElementWrapper) {
			List<?> list = ((IDVTElementWrapper) parent).getChildren();
			if (list != null)
				return list.toArray();
		}

		return new Object[0];
	}

	public Object[] getChildren(Object obj) {
		if (obj == null)
			return null;

		if (obj instanceof IDVTElementWrapper) {
			List<?> list = ((IDVTElementWrapper) obj).getChildren();
			if (list != null)
				return list.toArray();
		}
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * obj must be an IDVTElementWrapper, because it is cast without a type check. Any non-null
	 * list counts as having children, even an empty one.
	 */
	public boolean hasChildren(Object obj) {
		if (obj == null)
			return false;

		List<?> list = ((IDVTElementWrapper) obj).getChildren();

		if (list != null)
			return true;

		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Image getImage(Object obj) {

		Image img = null;
		
		// Only IDVTElementWrapper and TreePath are expected here, and any other non-wrapper object
		// fails the TreePath cast.
		Object element = null;
		if (obj instanceof IDVTElementWrapper){
			element = ((IDVTElementWrapper) obj).getRfElement();
		}else{
			element = ((TreePath)obj).getElement();
		}

		// Plain named elements and strings get the empty icon and skip decoration. Only
		// IRfDefElement reaches the type dispatch, and because RfNamedElement is tested first, an
		// element that is both gets the empty icon.
		if (element instanceof RfNamedElement) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else if (element instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else if (element instanceof IRfDefElement) {

			// If namedElement is null or matches none of the types below, img stays null and still
			// goes on to the overlay step.
			IRfNamedElement namedElement = ((IRfDefElement) element).getNamedElement();

			/* checking vhdl definitions */
			if (namedElement instanceof RfEntity)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY);
			else if (namedElement instanceof RfType)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
			else if (namedElement instanceof RfTypeBody)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
			else if (namedElement instanceof RfArchitecture)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARCHITECTURE);
			else if (namedElement instanceof RfConfiguration)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONFIGURATION);
			else if (namedElement instanceof RfVUnit)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_VUNIT);
			else if (namedElement instanceof RfInstance)
				img = ((RfInstance) namedElement).getImage();
			else if (namedElement instanceof RfComponent)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COMPONENT);
			else if (namedElement instanceof RfProcess)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
			else if (namedElement instanceof RfPackage)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
			else if (namedElement instanceof RfPackageBody)
				img = DVTImages.imageCache.getImage(DVTImages.PACKAGE_BLUE);
			else if (namedElement instanceof RfBlock)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_BLOCK);
			else if (namedElement instanceof RfPropertySequence)
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROPERTY);
			else if (namedElement instanceof RfFunction) {
				// A function reporting isTask gets the procedure icon, and every other function
				// gets the function icon.
				if (((RfFunction) namedElement).isTask()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCEDURE);
				} else {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
				}
			}
			else if (namedElement instanceof RfPort) {
				// Port modes are tested in a fixed order, first input, then output, inout, buffer
				// and linkage, and the first true test wins. A port with none of these modes falls
				// back to the interface-port icon.
				if (((RfPort)namedElement).isInput()) 
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INPUT_PORT);
				else if (((RfPort)namedElement).isOutput()) 
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_OUTPUT_PORT);
				else if (((RfPort)namedElement).isInout()) 
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INOUT_PORT);
				else if (((RfPort)namedElement).isBuffer()) 
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_BUFFER_PORT);
				else if (((RfPort)namedElement).isLinkage()) 
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_LINKAGE_PORT);
				else img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_PORT);
			}
			else if (namedElement instanceof RfAlias) {
				// Package, procedure and function instantiations get their own icons, and any
				// other alias is shown with the type icon.
				if (((RfAlias)namedElement).isPackageInstatiation()) img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
				else if (((RfAlias)namedElement).isProcedureInstantiation()) img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCEDURE);
				else if (((RfAlias)namedElement).isFunctionInstantiation()) img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
				else img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
				
			}
			else if (namedElement instanceof RfVariable) {
				// The first true flag decides the icon. Parameters get the generic icon, shared
				// variables and the fallback case both get the variable icon, and an argument that
				// is also a constant shows as an argument.
				if (((RfVariable)namedElement).isArgument()) img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
				else if (((RfVariable)namedElement).isParameter())img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_GENERIC);
				else if (((RfVariable)namedElement).isConstant())img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTANT);
				else if (((RfVariable)namedElement).isSharedVariable())img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
				else if (((RfVariable)namedElement).isSignal())img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
				else if (((RfVariable)namedElement).isFile())img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FILE);
				else img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
			}

		} else {
			// An element that is neither named, a string nor a definition gets no icon at all.
			return null;
		}

		/* apply overlay */
		if (obj instanceof RfTreeElementWrapper && !((RfTreeElementWrapper) obj).getOverlayStatus())
			return img;

		// A wrapper whose overlay status is off has already returned the raw icon above. Otherwise
		// the icon is decorated when a decorator exists, and without one the empty icon is
		// returned even if a type icon was found.
		if (fDecorator != null)
			return fDecorator.decorateImage(img, obj);

		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getText(Object obj) {
		String str = buildLabel(obj);
		if (str == null)
			return "";

		return str;
	}

	private String buildLabel(Object obj) {
		Object element = null;
		// Node unwrapping follows the same rule as in getImage: a non-wrapper is taken to be a
		// TreePath.
		if (obj instanceof IDVTElementWrapper){
			element = ((IDVTElementWrapper) obj).getRfElement();
		}else{
			
			element = ((TreePath)obj).getElement();
		}

		if (element instanceof IRfNamedElement)
			return ((IRfNamedElement) element).getName();
		else if (element instanceof String)
			return (String) element;
		else if (element instanceof IRfDefElement) {
			IRfNamedElement namedElement = ((IRfDefElement) element).getNamedElement();
			if (namedElement == null) {
				return null;
			}
			String name = namedElement.getName();

			// Examples of the name rules: a package body "pkg" becomes "pkg [body]", a function
			// "f" becomes "f()", a process shows its view name, and architectures and
			// configurations show their qualified name.
			if (namedElement instanceof RfTypeBody || namedElement instanceof RfPackageBody)
				name += " [body]";
			else if (namedElement instanceof RfProcess)
				name = ((RfProcess) namedElement).getViewName();
			else if (namedElement instanceof RfFunction)
				name += "()";
			else if (namedElement instanceof RfArchitecture || namedElement instanceof RfConfiguration) {
				// The cast assumes that architecture and configuration objects are RfNamedElement
				// instances, which is where getQualifiedName comes from.
				name = ((RfNamedElement) namedElement).getQualifiedName();
			}
			return name;
		}

		return null;
	}

	/** 
	 * Get image by name of field in DVTImages class.
	 * 
	 * @param imageConstant field name
	 * @return image - if field exist
	 *         null - if field does not exist 
	 */
	public Image getImageByFieldName(final String imageConstant) {
		// The field is static, so it is read with a null receiver. A missing field, an access
		// failure or a value that is not an ImageDescriptor throws, and the catch turns all of
		// these into a null return.
		try {
			final Field field = DVTImages.class.getDeclaredField(imageConstant);
			final ImageDescriptor img = (ImageDescriptor) field.get(null);
			return DVTImages.imageCache.getImage(img);
		} catch (Exception ex) {
		}
		return null;
	}

}
