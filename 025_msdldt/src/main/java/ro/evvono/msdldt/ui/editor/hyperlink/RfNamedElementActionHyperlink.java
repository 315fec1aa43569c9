/*
 * Wraps an IAction as a hyperlink over an MSDL named element. Callers read the element, region,
 * text and scope through the getters, and updateGuiPart runs the stored action. Project, element
 * and action are asserted non-null in the constructor. Region and text may be null, and the scope
 * stays null until setScope is called.
 */
package ro.evvono.msdldt.ui.editor.hyperlink;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.msdldt.model.reflection.IRfScope;

/**
 * Hyperlink that runs an action (usually opening the declaration) for an MSDL named element. The
 * project and element are required and fixed; the scope is set later and may stay null.
 */
public class RfNamedElementActionHyperlink implements IActionHyperlink {

	private final IProject project;
	private final IRfNamedElement element;
	private final IRegion region;
	private final IAction action;
	private final String text;
	/**
	 * This is the only mutable field, and it stays null unless setScope is called after
	 * construction.
	 */
	private IRfScope scope;

	public RfNamedElementActionHyperlink(IProject project, IRfNamedElement element, IRegion hyperlinkRegion, IAction action) {
		// Passes a null text, so getHyperlinkText returns null for links built this way.
		this(project, element, hyperlinkRegion, action, null);
	}

	public RfNamedElementActionHyperlink(IProject project, IRfNamedElement element, IRegion hyperlinkRegion, IAction action, String hyperlinkText) {
		Assert.isNotNull(project);
		Assert.isNotNull(element);
		Assert.isNotNull(action);
		this.project = project;
		this.element = element;
		this.region = hyperlinkRegion;
		this.action = action;
		this.text = hyperlinkText;
	}

	@Override
	public IRfNamedElement getElement() {
		return element;
	}

	public IProject getProject() {
		return project;
	}

	public void setScope(IRfScope scope) {
		this.scope = scope;
	}

	@Override
	public IRfScope getScope() {
		return scope;
	}

	@Override
	public ElementPath getPath() {
		return null;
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

	@Override
	public boolean updateNonGuiPart() {
		// Always returns true, because all of the link's work happens in updateGuiPart.
		return true;
	}

	@Override
	public void updateGuiPart() {
		// Runs the stored action directly, on the thread that calls this method.
		action.run();
	}

	@Override
	public IAction getAction() {
		return action;
	}
}
