/*
 * Action hyperlink tied to a model element and its project, with an optional element path and
 * scope that are set after construction, and a flag recording whether the link is fully resolved.
 * Equality looks at hyperlink text, region and path, never at element, project or scope. This is
 * what lets the comment detector drop a duplicate link reached by a different route.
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

public class RfNamedElementActionHyperlink extends ActionHyperlink{
	private final IProject project;
	private final IRfNamedElement element;
	/**
	 * Path and scope are mutable and left null by both constructors until their setters are
	 * called.
	 */
	private ElementPath path;
	private IRfScope scope;
	private boolean resolved;
	
	public RfNamedElementActionHyperlink(IProject project, IRfNamedElement element, IRegion hyperlinkRegion, IAction action){
		this(project, element, hyperlinkRegion, action, null);
	}
	
	/**
	 * Project and element are required, and the assertion fails on null; the hyperlink text may be
	 * null.
	 */
	public RfNamedElementActionHyperlink(IProject project, IRfNamedElement element, IRegion hyperlinkRegion, IAction action, String hyperlinkText){
		super(hyperlinkRegion, action, hyperlinkText);
		Assert.isNotNull(project);
		this.project = project;
		Assert.isNotNull(element);
		this.element = element;
	}
	
	@Override
	public IRfNamedElement getElement(){
		return element;
	}
	
	public IProject getProject(){
		return project;
	}
	
	@Override
	public void setPath(ElementPath p) {
		this.path = p;
	}
	
	@Override
	public ElementPath getPath() {
		return path;
	}
	
	public void setScope(IRfScope scope) {
		this.scope = scope;
	}
	
	public IRfScope getScope() {
		return scope;
	}

	@Override
	public int hashCode() {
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
		
		// Text must match both ways: null equals only null, otherwise the strings are compared
		// with equals.
		if(this.getHyperlinkText() == null && other.getHyperlinkText() != null) {
			return false;
		}
		
		if(this.getHyperlinkText() != null && !this.getHyperlinkText().equals(other.getHyperlinkText())) {
			return false;
		}
		
		// Region and path are compared only when this link has them; a null region or path here
		// accepts any value in the other link.
		if(this.getHyperlinkRegion() != null && !this.getHyperlinkRegion().equals(other.getHyperlinkRegion())) {
			return false;
		}
		
		if(this.getPath() != null && !this.getPath().equals(other.getPath())) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Method used to set this hyperlink as being fully resolved or not 
	 */
	public void setResolved(boolean resolved) {
		// The flag is only stored here; within this class isResolved is its only reader.
		this.resolved = resolved;
	}
	
	/**
	 * Returns true if this hyperlinks has been fully resolved or not
	 */
	public boolean isResolved() {
		return resolved;
	}

}
