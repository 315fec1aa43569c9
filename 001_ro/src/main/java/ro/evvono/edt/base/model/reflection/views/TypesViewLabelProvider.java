/*
 * Supplies the icon and the label for each node of a types tree. getImage and getElementText both
 * start by unwrapping an element wrapper to reach the reflection element. They then branch on its
 * runtime type: grouping placeholders and strings, package structs, language elements, and finally
 * named reflection elements such as structs, methods, fields, scalar types and events. getImage
 * picks an image from the shared DVTImages.imageCache and may pass it through the inherited
 * decorator. getText delegates to getElementText and turns a null result into an empty string.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldPropConstraint;
import ro.evvono.edt.base.model.reflection.RfFieldTypeConstraint;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodType;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;

/**
 * LabelProvider for the types view.
 */
public class TypesViewLabelProvider extends ELabelProvider {

    private final boolean slnLikeMode;

    /**
     * Creates a label provider for the given plugin configuration.
     */
    public TypesViewLabelProvider(IEPluginConfig config) {
        super(config);
        // Evaluated once at construction and kept in a final field, so this instance keeps the
        // mode it was created with.
        this.slnLikeMode=DVTUtilsCommon.INSTANCE.isInSlnLikeMode(config);
    }

    @Override
    public Image getImage(Object ob) {
        // wrapper stays null when a bare element is passed, and a null wrapper makes the image
        // eligible for decoration in the final branch.
        IDVTElementWrapper wrapper = null;
        Object element = ob;
        if (ob instanceof IDVTElementWrapper) {
            wrapper = (IDVTElementWrapper) ob;
            element = wrapper.getRfElement();
        }
        // Grouping nodes (a wrapper nested inside a wrapper) and plain String nodes get the empty
        // image and return before decoration is considered.
        if (element instanceof AbstractRfTreeElementWrapper) {
            return DVTImages.imageCache.get(DVTImages.NONE);
        } else if (element instanceof String) {
            return DVTImages.imageCache.get(DVTImages.NONE);
        } else if (RfStruct.isPackageElement(element, false)) {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_PACKAGE);
        } else if (element instanceof ELanguageElement) {
            return DVTImages.imageCache.get(DVTImages.E_LANGUAGE);
        }
        RfNamedElement elem = null;
        Image outImage = null;
        // A definition element is shown with the icon of the named element it refers to; any other
        // object that is not a named element gets the empty image.
        if (element instanceof RfDefElement) {
            elem = ((RfDefElement) element).getNamedElement();
        } else if (element instanceof RfNamedElement) {
            elem = (RfNamedElement) element;
        } else {
            return DVTImages.imageCache.get(DVTImages.NONE);
        }
        if (elem instanceof RfMethodType) {
            outImage = DVTImages.imageCache.get(DVTImages.METHOD_TYPE);
        } else {
            // isP marks elements that are predefined and have no layers; for such elements the
            // predefined icon is taken without the finer layer checks below.
            boolean isP = elem.isPredefined() && elem.hasNoLayers();
            if (elem instanceof RfStruct) {
                RfStruct st = (RfStruct) elem;
                // These special struct kinds are tested first, so they win over the interface,
                // unit and plain struct icons whatever their predefined state.
                if (st.isSLNToken()) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_SLN_TOKEN);
                } else if (st.isSDLAgent()) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_SDL_AGENT);
                } else if (st.isSDLScenario()) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_SDL_SCENARIO);
                } else if (st.isSDLRole()) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_SDL_ROLE);
                }
                else if (st.isSLNComponent()) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_SLN_COMPONENT);
                }
                else if (st.isSLNAction()) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_SLN_ACTION);
                }
                else if (st.isInterface()) {
                    if (isP) {
                        outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_INTERFACE_CLASS_GRAY);
                    } else {
                        if ( st.isPredefined()) {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_INTERFACE_CLASS_GRAY);
                        } else {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_INTERFACE_CLASS);
                        }
                    }
                } else if (st.isUnit()) {
                    // Trace: a predefined unit with no layers gives isP true and OUTLINE_PUNIT.
                    // The same unit extended by a layer gives isP false and a non-null first
                    // layer, so OUTLINE_PUNIT_HALF. A unit that is not predefined gives
                    // OUTLINE_UNIT.
                    if (isP) {
                        outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PUNIT);
                    } else {
                        if (st.isPredefined()) {
                            if (st.getFirstLayer() != null) {
                                outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PUNIT_HALF);
                            } else {
                                outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PUNIT);
                            }
                        } else {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_UNIT);
                        }
                    }
                } else {
                    if (isP) {
                        outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PSTRUCT);
                    } else {
                        // A layered struct that is like any_sequence gets the sequence icon before
                        // the predefined test, so a predefined sequence that has been extended
                        // still shows as a sequence.
                        if (st.getFirstLayer() != null && st.isLike("any_sequence")) {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_SEQUENCE);
                        } else {
                            if (st.isPredefined()) {
                                if (st.getFirstLayer() != null) {
                                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PSTRUCT_HALF);
                                } else {
                                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PSTRUCT);
                                }
                            } else {
                                outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_STRUCT);
                            }
                        }
                    }
                }
            } else if (elem instanceof RfMethod) {
                if (isP) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PMETHOD);
                } else {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_METHOD);
                }
            } else if (elem instanceof RfField) {
                RfField rfField = (RfField) elem;
                String typeName = rfField.getAssociatedTypeName();
                // direction: 1 is in, 2 is out, anything else is inout
                int direction = rfField.getDirection();
                // Ports are recognised by their associated type name and take precedence over the
                // instance and constraint checks; equals is called on typeName, so it must not be
                // null here.
                if (typeName.equals("any_simple_port")) {
                    if (direction == 1) {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_SIMPLE_IN);
                    } else if (direction == 2) {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_SIMPLE_OUT);
                    } else {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_SIMPLE_INOUT);
                    }
                } else if (typeName.equals("any_event_port")) {
                    if (direction == 1) {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_EVENT_IN);
                    } else if (direction == 2) {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_EVENT_OUT);
                    } else {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_EVENT_INOUT);
                    }
                } else if (typeName.equals("any_buffer_port")) {
                    // Buffer ports have no inout icon: every direction other than 1 is shown as
                    // out. The method and interface port branches below follow the same rule.
                    if (direction == 1) {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_BUFFER_IN);
                    } else {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_BUFFER_OUT);
                    }
                } else if (typeName.equals("any_method_port")) {
                    if (direction == 1) {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_METHOD_IN);
                    } else {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_METHOD_OUT);
                    }
                } else if (RfSpecman.isTLMPort(typeName)) {
                    if (direction == 1) {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_INTERFACE_IN);
                    } else {
                        outImage = DVTImages.imageCache.get(DVTImages.PORT_INTERFACE_OUT);
                    }
                } else if (rfField.isInstance()) {
                    if (isP) {
                        outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PUNIT_INSTANCE);
                    } else {
                        if (rfField.isPredefined()) {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PUNIT_INSTANCE);
                        } else {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_UNIT_INSTANCE);
                        }
                    }
                } else {
                    if (isP) {
                        outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PFIELD);
                    } else {
                        // Both constraint field types share one icon; a predefined constraint with
                        // no layers has already taken OUTLINE_PFIELD above.
                        if (rfField instanceof RfFieldPropConstraint) {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_CONSTRAINT);
                        } else if (rfField instanceof RfFieldTypeConstraint) {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_CONSTRAINT);
                        } else {
                            outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
                        }
                    }
                }
            } else if (elem instanceof RfScalarType) {
                outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE);
            } else if (elem instanceof RfEvent) {
                if (isP) {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_PEVENT);
                } else {
                    outImage = DVTImages.imageCache.get(DVTImages.OUTLINE_EVENT);
                }
            }
        }
        // A named element whose type none of the branches handled leaves outImage null and gets
        // the empty, undecorated image.
        if (outImage == null) {
            return DVTImages.imageCache.get(DVTImages.NONE);
        } else if (wrapper == null || wrapper.getOverlayStatus() == true) {
            if (fDecorator == null) {
                return outImage;
            } else {
                return fDecorator.decorateImage(outImage, ob);
            }
        } else {
            return outImage;
        }
    }

    @Override
    public String getText(Object element) {
        // A null text becomes an empty string, so the viewer never receives null.
        String text = getElementText(element);
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * Callers must pass an AbstractRfTreeElementWrapper; the cast on the first line throws
     * ClassCastException for anything else.
     */
    protected String getElementText(Object element) {
        AbstractRfTreeElementWrapper elemWrapper = ((AbstractRfTreeElementWrapper) element);
        // Search matches are set bold as a side effect of computing the text, before any of the
        // early returns below.
        if (elemWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
            setBoldFont(elemWrapper);
        }
        Object el = elemWrapper.getRfElement();
        if (el instanceof ELanguageElement) {
            return (String) (((ELanguageElement) el).getInfo());
        } else if (el instanceof AbstractRfTreeElementWrapper) {
            // The element of a nested wrapper is cast to String, so grouping nodes must carry
            // their label as a String.
            return (String) ((AbstractRfTreeElementWrapper) el).getRfElement();
        } else if (el instanceof String) {
            return (String) el;
        } else if (RfStruct.isPackageElement(el, false)) {
            return ((RfStruct) el).getName();
        }
        // Any object that is not a named element, including one not handled above, gets an empty
        // label.
        if (!(el instanceof RfNamedElement)) {
            return "";
        }
        RfNamedElement element1 = (RfNamedElement) el;
        String ret = "";
        if (element1 instanceof RfStruct) {
            ret = element1.getName() + ((RfStruct) element1).getParametersInfo(true);
        } else if (element1 instanceof RfMethod) {
            RfMethod method = (RfMethod) element1;
            // For a method named run, isTCM true gives run()@ and any other method gives run().
            if (method.isTCM()) {
                ret = DVTStringUtil.concat(element1.getName(), "()@");
            } else {
                ret = DVTStringUtil.concat(element1.getName(), "()");
            }
        } else {
            ret = element1.getName();
        }
        return ret;
    }
}
