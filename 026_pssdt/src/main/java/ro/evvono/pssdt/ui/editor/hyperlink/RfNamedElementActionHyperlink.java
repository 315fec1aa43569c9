package ro.evvono.pssdt.ui.editor.hyperlink;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.edt.base.ui.editor.hyperlink.ActionHyperlink;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.pssdt.model.reflection.IRfScope;

/**
 * Hyperlink that contains a named element.
 */
public class RfNamedElementActionHyperlink extends ActionHyperlink {

    /** The project. */
    private final IProject fProject;

    /** The rf named element. */
    private final IRfNamedElement fNamedElement;

    /**
     * Unlike the project and element, the scope is optional and mutable; it stays null unless
     * setScope is called.
     */
    private IRfScope fScope;

    /**
     * Instantiates a new rf named element action hyperlink.
     *
     * @param project
     *            the project
     * @param namedElement
     *            the named element
     * @param region
     *            the region
     * @param action
     *            the action
     */
    public RfNamedElementActionHyperlink(IProject project, IRfNamedElement namedElement, IRegion region, IAction action) {
        this(project, namedElement, region, action, null);
    }

    /**
     * Instantiates a new rf named element action hyperlink.
     *
     * @param project
     *            the project
     * @param namedElement
     *            the named element
     * @param region
     *            the region
     * @param action
     *            the action
     * @param hyperlinkText
     *            the hyperlink text
     */
    public RfNamedElementActionHyperlink(IProject project, IRfNamedElement namedElement, IRegion region, IAction action, String hyperlinkText) {
        super(region, action, hyperlinkText);

        // Both project and element are asserted non-null, so getProject and getElement
        // never return null.
        Assert.isNotNull(project);
        fProject = project;

        Assert.isNotNull(namedElement);
        fNamedElement = namedElement;
    }

    @Override
    public IRfNamedElement getElement() {
        return fNamedElement;
    }

    /**
     * Gets the project.
     *
     * @return the project
     */
    public IProject getProject() {
        return fProject;
    }

    public void setScope(IRfScope scope) {
        fScope = scope;
    }

    @Override
    public IRfScope getScope() {
        return fScope;
    }

    @Override
    public int hashCode() {
        // The inherited hash is kept. Equal objects must still produce the same hash, which holds
        // only if the superclass hash depends on no more than the text and region compared below.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        RfNamedElementActionHyperlink other = (RfNamedElementActionHyperlink) obj;

        // Equality looks only at hyperlink text and region; the project, element, scope and action
        // are ignored.
        if (getHyperlinkText() == null && other.getHyperlinkText() != null) {
            return false;
        } else if (getHyperlinkText() != null && !getHyperlinkText().equals(other.getHyperlinkText())) {
            return false;
        }

        // A null region on this side matches any region on the other side, so this check is not
        // symmetric.
        if (getHyperlinkRegion() != null && !getHyperlinkRegion().equals(other.getHyperlinkRegion())) {
            return false;
        }

        return true;
    }

}
