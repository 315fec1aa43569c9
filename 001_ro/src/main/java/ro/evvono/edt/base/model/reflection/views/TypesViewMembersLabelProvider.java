/*
 * Builds the labels and icons for the members of a type, on top of the base reflection label
 * provider. The text for a struct member starts from the base text and is replaced by the name
 * plus '@' for the TCM kind. The member's determinant is then appended in brackets when it adds
 * information. Icons depend only on the member's RfKind, through a switch that maps each kind to
 * an image descriptor looked up in the shared image cache.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfStructMember;

/**
 * LabelProvider for the type members view.
 */
public class TypesViewMembersLabelProvider extends DVTRfLabelProvider {

    /**
     * Returns the label of a member, with its determinant appended when it differs from the name.
     * @param element
     * 		The element (RfNamedElement)
     * @return
     * 		The text to display
     */
    @Override
    public String getNamedElementText(IRfNamedElement element) {
        // if not RfStructMember -> will evaluate to its super
        if (!(element instanceof RfStructMember)) {
            // Only struct members have the full name and determinant used below, so every other
            // element keeps the base label unchanged.
            return super.getNamedElementText(element);
        }

        RfStructMember el = (RfStructMember) element;
        String text = super.getNamedElementText(el);

        if (RfKind.of(element) == RfKind.TCM) {
            // The base text is discarded here: a TCM member shows only its name plus '@', and the
            // determinant can still be appended below.
            text = element.getName() + "@";
        }


        String shortDet = null;
        FullName fullName = el.getFullName();
        if (fullName != null) {
            Determinant det = fullName.getDeterminant();
            // The determinant is shown only when its string form differs from its bare name. For
            // example, a member m whose determinant is named d but prints as d1 is labeled m [d1],
            // while one that prints as d stays m.
            if (det != null && !det.toString().equals(det.getName())) {
                shortDet = det.toString();
            }
        }
        if (shortDet != null) {
            text = DVTStringUtil.concat(text, " [", shortDet, "]");
        }
        return text;

    }



    /**
     * Returns the image matching the kind of the element.
     * @param element
     * 		The element (RfNamedElement)
     * @return
     * 		The image to display
     */
    @Override
    public Image getNamedElementImage(IRfNamedElement element) {

        // The kind alone decides the icon; nothing else about the element is inspected.
        RfKind kind = RfKind.of(element);

        ImageDescriptor imageDesc = DVTImages.NONE;
        switch (kind) {
            case FIELD:
                imageDesc = DVTImages.OUTLINE_FIELD;
                break;
            case CONSTRAINT:
                imageDesc = DVTImages.OUTLINE_CONSTRAINT;
                break;
            case ENUM_ELEMENT:
                imageDesc = DVTImages.OUTLINE_ENUM_ITEM;
                break;
            case PORT_SIMPLE_IN:
                imageDesc = DVTImages.PORT_SIMPLE_IN;
                break;
            case PORT_SIMPLE_OUT:
                imageDesc = DVTImages.PORT_SIMPLE_OUT;
                break;
            case PORT_SIMPLE_INOUT:
                imageDesc = DVTImages.PORT_SIMPLE_INOUT;
                break;
            case PORT_EVENT_IN:
                imageDesc = DVTImages.PORT_EVENT_IN;
                break;
            case PORT_EVENT_OUT:
                imageDesc = DVTImages.PORT_EVENT_OUT;
                break;
            case PORT_EVENT_INOUT:
                imageDesc = DVTImages.PORT_EVENT_INOUT;
                break;
            case PORT_BUFFER_IN:
                imageDesc = DVTImages.PORT_BUFFER_IN;
                break;
            case PORT_BUFFER_OUT:
                imageDesc = DVTImages.PORT_BUFFER_OUT;
                break;
            case PORT_METHOD_IN:
                imageDesc = DVTImages.PORT_METHOD_IN;
                break;
            case PORT_METHOD_OUT:
                imageDesc = DVTImages.PORT_METHOD_OUT;
                break;
            case PORT_INTERFACE_IN:
                imageDesc = DVTImages.PORT_INTERFACE_IN;
                break;
            case PORT_INTERFACE_OUT:
                imageDesc = DVTImages.PORT_INTERFACE_OUT;
                break;
            case UNIT_INSTANCE:
                imageDesc = DVTImages.OUTLINE_UNIT_INSTANCE;
                break;
            case EVENT:
                imageDesc = DVTImages.OUTLINE_EVENT;
                break;
            case METHOD:
                imageDesc = DVTImages.OUTLINE_METHOD;
                break;
            // TCM members share the ordinary method icon; the '@' suffix added in
            // getNamedElementText is what tells them apart.
            case TCM:
                imageDesc = DVTImages.OUTLINE_METHOD;
                break;
            case EXPECT:
                imageDesc = DVTImages.EXPECT;
                break;
            case SLN_COMPONENT_INSTANCE:
                imageDesc = DVTImages.SLN_COMPONENT_INSTANCE;
                break;
            case SLN_EXECUTABLE_INSTANCE:
                imageDesc = DVTImages.SLN_EXECUTABLE_INSTANCE;
                break;
            case SLN_PLACE_INSTANCE:
                imageDesc = DVTImages.SLN_PLACE_INSTANCE;
                break;
            case SLN_THREAD_INSTANCE:
                imageDesc = DVTImages.SLN_THREAD_INSTANCE;
                break;
            // Any kind without a case keeps DVTImages.NONE, so a new RfKind value shows the empty
            // image until a case is added for it.
            default:
                break;
        }
        // Whichever descriptor was chosen, including NONE, is resolved through the shared
        // imageCache instead of creating an image here.
        return DVTImages.imageCache.get(imageDesc);


    }

}
