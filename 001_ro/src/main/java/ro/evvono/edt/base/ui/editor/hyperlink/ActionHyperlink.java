/*
 * Base hyperlink that keeps a text region, an action and optional display text, and opens by
 * running the action inside updateGuiPart. The non-GUI step does nothing and reports success.
 * Path, scope and type label are always null here. Subclasses supply the element.
 */
package ro.evvono.edt.base.ui.editor.hyperlink;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;

/**
 * Hyperlink that runs an {@link IAction} when it is opened.
 */
public abstract class ActionHyperlink implements IActionHyperlink {

	private final IRegion region;
	private final IAction action;
	private String text;

	public ActionHyperlink(IRegion region, IAction action) {
		this.region = region;
		// The action must not be null because updateGuiPart runs it without a check. Region and
		// text are not checked and may be null.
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
		// run action in the UI thread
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
	public ElementPath getPath() {
		return null;
	}

	@Override
	public IRfScopeElement getScope() {
		return null;
	}

	@Override
	public IAction getAction() {
		return action;
	}

}
