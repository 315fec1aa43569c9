/*
 * Placeholder field that keeps only an associated type and, through the three-argument
 * constructor, a name for error reporting. Both constructors pass the fixed label "[dummy field]"
 * and null to the superclass, and the image, signature, scope name and duplicate message all come
 * back as null.
 */
package ro.evvono.msdldt.parser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

public class RfDummyField extends RfField
{
    public RfDummyField(RfProject project, RfNamedElement type)
    {
        super("[dummy field]", null);
        setAssociatedElement(type);
    }
    public RfDummyField(RfProject project, RfNamedElement type, String name)
    {
        super("[dummy field]", null);
        setAssociatedElement(type);
        this.nameForError=name;
    }
    public Image getImage()
    {
        return null;
    }
    public String getSignature()
    {
        return null;
    }
    public String getScopeName()
    {
        return null;
    }
    public String getDuplicateMessage()
    {
        return null;
    }
    private String nameForError;
    /**
     * Returns the name given to the three-argument constructor; the two-argument constructor never
     * assigns it, so the result is null there.
     */
    public String getNameForErrorReporting()
    {
        return nameForError;
    }

}
