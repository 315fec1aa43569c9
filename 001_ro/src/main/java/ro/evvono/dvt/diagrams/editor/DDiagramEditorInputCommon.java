/*
 * Holds a diagram and its menu, selection, transition table and focus contributors for an Eclipse
 * editor input, and subclasses fill the protected fields. The name, tool tip and project adapter
 * all come from the diagram. Equality and hashing depend only on the runtime class and the
 * diagram.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import ro.evvono.dvt.diagrams.DDiagram;

public abstract class DDiagramEditorInputCommon implements IEditorInput {

	protected DDiagram diagram;
	protected DMenuContributor menuContributor;
	protected DSelectionContributor selectionContributor;
	protected DTransitionTableContributor transitionTableContributor;
	protected DFocusContributor focusContributor;

	public DDiagram getDiagram() {
		return diagram;
	}

	public DMenuContributor getMenuContributor() {
		return menuContributor;
	}

	public DSelectionContributor getSelectionContributor() {
		return selectionContributor;
	}

	public DTransitionTableContributor getTransitionTableContributor() {
		return transitionTableContributor;
	}

	public DFocusContributor getFocusContributor() {
		return focusContributor;
	}

	/** The input lives only while its diagram is open; it is not kept in the recent editors list. */
	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * Expects a non-null diagram, since this method and getToolTipText call it directly, unlike
	 * equals and hashCode.
	 */
	@Override
	public String getName() {
		return diagram.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return diagram.getLabel();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// A request for IResource or for IProject gets the diagram's getProject2 result, and any
		// other adapter type gets null.
		if (IResource.class.equals(adapter) || IProject.class.equals(adapter))
			return diagram.getProject2();
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing runtime classes instead of using instanceof keeps equality symmetric across
		// subclasses. The contributors are not compared.
		if (getClass() != obj.getClass())
			return false;
		DDiagramEditorInput other = (DDiagramEditorInput) obj;
		DDiagram thisDiag = getDiagram();
		DDiagram otherDiag = other.getDiagram();
		if (thisDiag == null) {
			if (otherDiag != null)
				return false;
		} else if (!thisDiag.equals(otherDiag))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		DDiagram diag = getDiagram();
		// Matches equals: equal diagrams give equal hashes, and a null diagram hashes to 0, which
		// fits with equals treating two null diagrams as equal.
		return (diag == null ? 0 : diag.hashCode());
	}

}
