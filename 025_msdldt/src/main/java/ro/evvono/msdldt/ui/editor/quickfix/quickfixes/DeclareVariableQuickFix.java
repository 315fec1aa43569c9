/*
 * Offers "Declare variable '<name>'" with the variable icon and inserts a template at
 * fInsertOffset through the text viewer. computeDeclarationAnchor picks the declaration to place
 * the variable near. It asks MSDLQuickFixUtil for a candidate inside the closest container, based
 * on the marker's file and offset, and falls back to the container's own declaration.
 * getAffectedFiles reports the file of the definition element that carries the marker.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;

public class DeclareVariableQuickFix extends AbstractVariableQuickFix {

	/**
	 * Template pattern that finishChange applies.
	 */
	private String fReplacementString;
	/**
	 * Insert offset; a negative value makes finishChange return without editing.
	 */
	private int fInsertOffset;
	/**
	 * Anchor declaration chosen by computeDeclarationAnchor.
	 */
	private IRfDefElement declaration;
	/**
	 * Set when no candidate exists and the container's own declaration is used instead.
	 */
	private boolean declareBeforeBegin;

	public DeclareVariableQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Declare variable '").append(sourcePath).append("'").toString();
	}

	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		// The cast requires defElement to be null or an RfDefElement; any other type throws
		// ClassCastException.
		RfDefElement defElement = (RfDefElement) this.defElement;
		if (this.defElement != null && this.defElement.getNamedElement() instanceof RfNamedElement) {
			return;
		}
	}

	private void computeDeclarationAnchor(RfNamedElement closestContainer) {
		IRfDefElement declarationCandidate = MSDLQuickFixUtil.computeDeclarationAnchor(closestContainer,
				marker.getResource(), position.getOffset());
		// With no candidate, the anchor is the container itself. A candidate whose definition file
		// is null leaves declaration, resource and declareBeforeBegin unchanged.
		if (declarationCandidate == null) {
			declareBeforeBegin = true;
			declaration = closestContainer.getDeclaration();
		} else if (declarationCandidate.getDefFile() != null) {
			// get the actual declaration and maybe re-target if different resource
			IResource resourceToApplyFix =
					(IResource) declarationCandidate.getDefFile().getAdapter(IResource.class);
			// Only a file that differs from the marker's resource replaces resource; the same file
			// keeps it.
			if (resourceToApplyFix != marker.getResource()) {
				resource = resourceToApplyFix;
			}
			declaration = declarationCandidate;
		}
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		if (fInsertOffset < 0)
			return;

		// A zero-length region, so the template is inserted without replacing any text.
		Region region = new Region(fInsertOffset, 0);
		// build the template context for parameter completion
		TemplateContext context = createTemplateContext(document, region);
		Template template =
				new Template("", getDisplayString(), "ro.evvono.msdldt.templates.contextType.unknown", fReplacementString, false); //$NON-NLS-1$ //$NON-NLS-2$
		TemplateProposal templateProposal = new TemplateProposal(template, context, region, getImage(), 
				1);
		templateProposal.apply(viewer, '\0', 0, fInsertOffset);

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// The affected file comes from defElement, not from the anchor declaration.
		IResource elementResource = defElement.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}

}
