/*
 * Wraps a search text and a search-for code as a named element, so a typed query can be passed
 * where reflection elements are expected. Each predicate method compares the stored code with one
 * ISearchConstants value. getStringType and getFullNameLabel build display text from the code, and
 * the element reports no signature and no project.
 */
package ro.evvono.vhdldt.ui.search;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;

/**
 * Element used as input for a search.
 */
public class RfSearchQueryElement extends RfNamedElement implements ISearchQueryElement {

    private static final long serialVersionUID = 1L;

    /**
     * Search-for code from ISearchConstants; it is not checked on construction, so any int is
     * accepted.
     */
    private int               fType;

    /**
     * The text becomes the element's name through the RfNamedElement constructor.
     */
    public RfSearchQueryElement(int type, String text) {
        super(text);
        this.fType = type;
    }

    @Override
    public String getSignature() {
        return null;
    }

    protected boolean isFunction() {
        if (this.fType == ISearchConstants.FUNCTION)
            return true;
        else
            return false;
    }

    protected boolean isProcedure() {
        if (this.fType == ISearchConstants.PROCEDURE)
            return true;
        else
            return false;
    }

    protected boolean isSignal() {
        if (this.fType == ISearchConstants.SIGNAL)
            return true;
        else
            return false;
    }

    protected boolean isConstant() {
        if (this.fType == ISearchConstants.CONSTANT)
            return true;
        else
            return false;
    }

    protected boolean isComponent() {
        if (this.fType == ISearchConstants.COMPONENT)
            return true;
        else
            return false;
    }

    protected boolean isType() {
        if (this.fType == ISearchConstants.TYPE)
            return true;
        else
            return false;
    }

    protected boolean isPort() {
        if (this.fType == ISearchConstants.PORT)
            return true;
        else
            return false;
    }

    public boolean isEntity() {
        if (this.fType == ISearchConstants.ENTITY)
            return true;
        else
            return false;
    }

    public boolean isSubtype() {
        if (this.fType == ISearchConstants.SUBTYPE)
            return true;
        else
            return false;
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vhdldt.templates.contextType.unknown";
    }

    public int getType() {
        return fType;
    }

    /**
     * Checks the codes in a fixed order and returns the matching lowercase keyword. The signal,
     * subtype and word codes, and any code outside the constants, produce the empty string.
     */
    public String getStringType() {
        if (this.isFunction()) {
            return "function";
        } else if (this.isProcedure()) {
            return "procedure";
        } else if (this.isComponent()) {
            return "component";
        } else if (this.isConstant()) {
            return "constant";
        } else if (this.isType()) {
            return "type";
        } else if (this.isPort()) {
            return "port";
        } else if (this.isEntity()) {
            return "entity";
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public RfProject getRfProject() {
        // Assert.isTrue(false, ...) always throws, so the error is logged through DVTLogger and
        // the caller gets null instead of an exception.
        try {
            Assert.isTrue(false, "This call returns null, should not use."); //$NON-NLS-1$
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    @Override
    public String getFullNameLabel() {
        // Procedures and functions get empty parentheses appended, so the name foo with code 5
        // gives foo(); every other code returns the bare name.
        return getName() + ((this.fType == ISearchConstants.PROCEDURE || this.fType == ISearchConstants.FUNCTION) ? "()" : ""); //$NON-NLS-1$
    }
}
