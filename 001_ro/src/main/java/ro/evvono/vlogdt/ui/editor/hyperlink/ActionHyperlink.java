/*
 * Wraps an IAction as a hyperlink over a region with a label: opening it runs the action in
 * updateGuiPart, while updateNonGuiPart does no work and always returns true. Element, scope, path
 * and type label are always null, and setRegion can move the link after construction.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;

public class ActionHyperlink implements IDVTHyperlink, IActionHyperlink {
	
	private IRegion region;
	private final IAction action;
	private String text;

	public ActionHyperlink(IRegion region, IAction action, String text) {
		// A null action fails here, so getAction and updateGuiPart never see null.
		Assert.isNotNull(action);
		this.region = region;
		this.action = action;
		this.text = text;
	}

	@Override
	public IRegion getHyperlinkRegion() {
		return region;
	}

	@Override
	public String getTypeLabel() {
		return null;
	}

	@Override
	public String getHyperlinkText() {
		return text;
	}

	public void setRegion(IRegion region) {
		this.region = region;
	}

	@Override
	public void updateGuiPart() {
		action.run();
	}

	@Override
	public boolean updateNonGuiPart() {
		return true;
	}

	@Override
	public IAction getAction() {
		return action;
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

}
