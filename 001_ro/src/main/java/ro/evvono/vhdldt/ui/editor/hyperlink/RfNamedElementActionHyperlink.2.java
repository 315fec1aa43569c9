/*
 * Wraps a named reflection element and its project in an action hyperlink; both must be non-null
 * when the link is built. Other state is set after creation: the element path through
 * onPathSelected, a scope through setScope, and a suppressed flag. getPath and getScope return
 * what was stored. equals compares links by hyperlink text, region and path, not by element or
 * project.
 */
package ro.evvono.vhdldt.ui.editor.hyperlink;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vhdldt.model.reflection.IRfScope;

public class RfNamedElementActionHyperlink extends ActionHyperlink {

	private final IProject project;
	private final IRfNamedElement element;
	private ElementPath elementPath;
	private IRfScope scope;
	
	private boolean suppressed;

	public RfNamedElementActionHyperlink(IProject p, IRfNamedElement e, IRegion textRegion, IAction _action) {
		this(p, e, textRegion, _action, null);
	}
	public RfNamedElementActionHyperlink(IProject p, IRfNamedElement e, IRegion textRegion, IAction _action, String text) {
		super(textRegion, _action, text);
		// Eclipse's Assert.isNotNull throws AssertionFailedException on null, so every link holds
		// a project and an element, while the text may still be null.
		Assert.isNotNull(p);
		this.project = p;
		Assert.isNotNull(e);
		this.element = e;
	}

	/**
	 * Get the element described by the link
	 * @return the named element
	 */
	@Override
	public IRfNamedElement getElement() {
		return element;
	}

	/**
	 * Get the project corresponding to the link.
	 * @return project of the element described by the link
	 */
	public IProject getProject() {
		return project;
	}
	
	@Override
	public void onPathSelected(ElementPath _elementPath) {
		// The path stays null until this is called, and equals reads it through getPath.
		elementPath = _elementPath;
	}

	@Override
	public ElementPath getPath() {
		return elementPath;
	}

	public void setScope(IRfScope _scope) {
		scope = _scope;
	}
	/**
	 * Returns the concrete IRfScope; getScope below returns the same object under the wider
	 * IRfScopeElement type.
	 */
	public IRfScope getScope2() {
		return scope;
	}
	
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		RfNamedElementActionHyperlink link = (RfNamedElementActionHyperlink)obj;

		// Two null texts match, but a null text here never matches a non-null one.
		if (this.getHyperlinkText() == null && link.getHyperlinkText() != null) {
			return false;
		} else if (this.getHyperlinkText() != null && !this.getHyperlinkText().equals(link.getHyperlinkText())) {
			return false;
		}

		// The region and path checks apply only when this link's own value is non-null; when it is
		// null, the other link's value is not checked.
		if (this.getHyperlinkRegion() != null && !this.getHyperlinkRegion().equals(link.getHyperlinkRegion())) {
			return false;
		}

		if (this.getPath() != null && !this.getPath().equals(link.getPath())) {
			return false;
		}

		return true;
	}
	public void setSuppressed(boolean _suppressed) {
		this.suppressed = _suppressed;
	}
	public boolean isSuppressed() {
		return suppressed;
	}
	@Override
	public IRfScopeElement getScope() {
		return getScope2();
	}
	
	

}
