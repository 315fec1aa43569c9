/*
 * Wraps an IAction as a hyperlink over a region: activating it runs the action on the GUI side,
 * the non-GUI step always reports success, and no model element, scope, path or type label is
 * attached.
 */
package ro.evvono.vhdldt.ui.editor.hyperlink;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;

public class ActionHyperlink implements IActionHyperlink {

    private final IRegion region;
    private final IAction action;
    private String text;

    public ActionHyperlink(IRegion region, IAction action) {
        super();
        this.region = region;
        // Only the action is required; the region is stored as given, and the text stays null with
        // the two-argument constructor.
        Assert.isNotNull(action);
        this.action = action;
    }

    public ActionHyperlink(IRegion region, IAction action, String text) {
        this(region, action);
        this.text = text;
    }

    @Override
    public IRegion getHyperlinkRegion() {
        return region;
    }

    @Override
    public void updateGuiPart() {
        // Following the link is entirely the action's work.
        action.run();
    }

    @Override
    public boolean updateNonGuiPart() {
        return true;
    }

    @Override
    public String getTypeLabel() {
        return null;
    }

    @Override
    public String getHyperlinkText() {
        return text;
    }

    @Override
    public IRfNamedElement getElement() {
        return null;
    }

    @Override
    public IRfScopeElement getScope() {
        return null;
    }

    @Override
    public ElementPath getPath() {
        return null;
    }

    @Override
    public IAction getAction() {
        return action;
    }
}
