/*
 * Label provider for the xVM hierarchy and type hierarchy views, built on TypesViewLabelProvider.
 * The treeMode flag picks which preferences control the definition-layer suffix, and it turns on
 * the special field icons. getText builds names for classes, functions and other named elements.
 * getImage handles dummy elements, predefined functions and, in tree mode, fields, and passes
 * everything else to the parent. The static getFieldImage picks a field's icon from how the field
 * is registered in the xVM factory of its enclosing class.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmField;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

public class THViewLabelProvider extends TypesViewLabelProvider {

	/**
	 * True selects hierarchy-view behaviour: field icons with port and array overlays, and a layer
	 * suffix controlled by the UVM component preferences. False uses the type hierarchy preference
	 * instead.
	 */
	private boolean treeMode;

	public THViewLabelProvider(boolean treeMode) {
		this.setTreeMode(treeMode);
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return "";
		}
		RfTreeElementWrapper wrapper = ((RfTreeElementWrapper) element);
		Object elem = wrapper.getRfElement();
		if (elem instanceof VlogLanguageElement) {
			// Language nodes are labelled with the VLOG view name followed by the element's info.
			return LanguageKind.VLOG.VIEW_NAME + " " + ((VlogLanguageElement) elem).getInfo();
		}
		if (elem instanceof RfTreeElementWrapper) {
			// A nested wrapper is expected to hold a String.
			return (String) ((RfTreeElementWrapper) elem).getRfElement();
		}
		if (elem instanceof String) {
			return (String) elem;
		}
		if (!(elem instanceof RfNamedElement)) {
			return "";
		}
		RfNamedElement namedElement = (RfNamedElement) elem;
		String names = "";
		if (namedElement instanceof RfClass) {
			// Get flags for full qualified name
			int flags = 7;
			// The flag 16 is added only when the prepend-package preference is off. Classes return
			// here, so they never get a layer suffix.
			if (!PrefConst.isTypeHierarchyPrependPackage()) {
				flags = flags | 16;
			}
			return ((RfClass) namedElement).getQualifiedName(flags);
		} else {
			if (namedElement instanceof RfFunction) {
				// Functions get "()" appended, so "run" becomes "run()".
				names = DVTStringUtil.concat(namedElement.getName(), "()");
			} else {
				names = namedElement.getName();
			}
		}

		// In tree mode the suffix appears only when UVM members are hidden and the
		// definition-layer preference is on. For example, a field "env" declared in scope
		// "base_test" is labelled "env  [base_test]".
		if (treeMode) {
			// Display definition layer info only if block layers are configured, except RfClass
			if (!PrefConst.isUvmComponentsShowUvmMembers() && PrefConst.isUvmComponentsShowDefinitionLayer()
					&& !(namedElement instanceof RfClass)) {
				// this is definition layer info
				String layerInfo = namedElement.getEnclosingScope().getName();
				names += "  [" + layerInfo + "]";
			}
		} else {
			// This branch also requires a non-null enclosing scope before reading its name.
			if (PrefConst.isTypeHierarchyShowDefinitionLayer() && !(namedElement instanceof RfClass)
					&& namedElement.getEnclosingScope() != null) {
				String layerInfo = namedElement.getEnclosingScope().getName();
				names += "  [" + layerInfo + "]";
			}
		}
		return names;
	}

	@Override
	public Image getImage(Object element) {

		if(element instanceof RfTreeElementWrapper) {
			Object elem = ((RfTreeElementWrapper) element).getRfElement();
			if (elem instanceof RfDummyElement) {
				// Only a dummy named "[...recurrence detected]" gets the loop icon; any other
				// dummy gets the empty icon.
				if(((RfDummyElement) elem).getName().equals("[...recurrence detected]")) {
					return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
				}

				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
			if (elem instanceof RfPredefinedFunction) {

				Image img = null;
				// Predefined functions that are not overridden use the predefined-method icon, and
				// overridden ones use the plain method icon.
				if (!((RfPredefinedFunction) elem).isPredefinedOverridden()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PMETHOD);
				} else {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
				}
				if (fDecorator != null) {
					return fDecorator.decorateImage(img, element);
				}
				return img;
			} else if(treeMode && elem instanceof RfField) {
				RfField elemField = (RfField) elem;
				//if it is hierarchy view, check if this field is a port to be displayed differently
				Image img = getFieldImage(elemField);
				// A port gets an overlay at the top right. An array overlay may then wrap that
				// image at the bottom right, so both can show at once.
				if(RfXvmFactory.isPortForXvmObject(elemField)) {
					img = DVTImages.imageCache.getImage(new DecorationOverlayIcon(img, DVTImages.OVR_TLM_PORTS, IDecoration.TOP_RIGHT));
				}
				//if it is an array, decorate it
				DataType type = elemField.getDataType();

				// Only a non-empty unpacked dimension counts as an array.
				if(type != null && type.getUnpackedDimension() != null && !type.getUnpackedDimension().isEmpty()) {
					img = DVTImages.imageCache.getImage(new DecorationOverlayIcon(img, DVTImages.OVR_ARRAY, IDecoration.BOTTOM_RIGHT));
				}
				if (fDecorator != null) {
					return fDecorator.decorateImage(img, element);
				}
				return img;
			}

		}

		// Anything not handled above, including fields when not in tree mode, uses the parent
		// provider's icon.
		return super.getImage(element);
	}

	/**
	 * Returns the icon of a field, based on how it is registered in the xVM
	 * factory of its enclosing class.
	 */
	public static Image getFieldImage(RfField field) {
		// The virtual interface check comes first, so it applies even to fields outside a class or
		// without an xVM registration.
		if(field.getAssociatedType() instanceof RfInterface) {
			//this field is a virtual interface
			return DVTImages.imageCache.getImage(DVTImages.XVM_VIRTUAL_INTERFACE);
		}
		if (!(field.getEnclosingScope() instanceof RfClass)) {
			return field.getImage();
		}
		RfClass parentClass = (RfClass) field.getEnclosingScope();
		RfProject project = parentClass.getRfProject();
		// A class with no project gets the empty icon rather than the field's own image.
		if(project == null) {
			//if no project is associated, return fallback image
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		RfXvmFactory xvmFactory = project.getXvmFactory();
		// With no factory, or when the enclosing class is not registered, the field keeps its own
		// image.
		RfXvmObject xvmObject = xvmFactory == null ? null : xvmFactory.getRegisteredObject(parentClass);
		if (xvmObject == null) {
			return field.getImage();
		}
		for (RfXvmObjectInstance instance : RfXvmFactory.getChildInstances(xvmObject)) {
			// Matches by identity against each child instance's named element; a component object
			// gets the component icon, any other object gets the class-instance icon.
			if (instance.getNamedElement() == field) {
				//xvm object instance.
				if(instance.getObject() instanceof RfXvmComponent) {
					//this field is a component instance
					return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
				}
				return DVTImages.imageCache.getImage(DVTImages.CLASS_INSTANCE);
			}
		}

		// Only fields that are not child instances are checked against the registered fields.
		for (RfXvmField regFieldInfo : RfXvmFactory.getRegisteredFields(xvmObject)) {
			if (regFieldInfo.getNamedElement() == field) {
				// this is  a registered field
				return DVTImages.imageCache.getImage(DVTImages.XVM_FIELD_REGISTERED);
			}
		}
		return field.getImage();
	}

	public boolean getTreeMode() {
		return treeMode;
	}

	public void setTreeMode(boolean treeMode) {
		this.treeMode = treeMode;
	}
}
