/*
 * Placeholder named element whose signature is its name prefixed with "[dummy] ", and which
 * reports no image, context type or duplicate error code.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

public class RfDummyElement extends RfNamedElement {

    public RfDummyElement(String name) {
        super(name);
    }

    @Override
    public String getSignature() {
        return "[dummy] " + getName();
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public String getContextType() {
        return null;
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return null;
    }
}
