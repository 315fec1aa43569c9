/*
 * Names a property or sequence specification; a short kind code, set by the constructor or by
 * init, chooses the signature prefix and the outline image.
 */
package ro.evvono.vhdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Represents a property/sequence specification.
 */
public class RfPropertySequence extends RfNamedElement {

    private static final long serialVersionUID = 1L;

    public static final short PROPERTY = 1;

    public static final short SEQUENCE = 2;

    /**
     * The constructor and init cast the int kind to short, so a value that matches neither
     * constant is stored as is.
     */
    private short fKind = PROPERTY;

    public RfPropertySequence(String name, int kind) {
        super(name);
        fKind = (short) kind;
    }

    public void init(int kind, String name) {
        fKind = (short) kind;
        init(name);
    }

    @Override
    public String getSignature() {
        // A kind that is neither PROPERTY nor SEQUENCE gives an empty signature.
        switch (fKind) {
        case PROPERTY:
            return new StringBuilder("property").append(" ").append(this.getName()).toString();
        case SEQUENCE:
            return new StringBuilder("sequence").append(" ").append(this.getName()).toString();
        }

        return "";
    }

    public boolean isProperty() {
        if (fKind == PROPERTY)
            return true;
        return false;
    }

    public boolean isSequence() {
        if (fKind == SEQUENCE)
            return true;
        return false;
    }

    @Override
    public Image getImage() {
        // Every kind other than PROPERTY, including unknown ones, gets the sequence image.
        if (isProperty()) {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_PROPERTY);
        }
        else {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_SEQUENCE);
        }
    }
    
    @Override
    public String getContextType() {
    	return "ro.evvono.vhdldt.templates.contextType.unknown";
    }
}
