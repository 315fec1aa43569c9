/*
 * Fills in defaults for quick fixes built on AbstractQuickFix. These are template contexts over a
 * given document region, project files resolved through DVTFileUtils, an empty set of other
 * markers, and no per-document setup.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;

import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class BaseAbstractQuickFix extends AbstractQuickFix {

	public BaseAbstractQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	protected TemplateContext createTemplateContext(IDocument document, IRegion region) {
		// The context type only wraps the document region; no template variables are registered on
		// it.
		TemplateContextType contextType = new TemplateContextType("dummy");
		return new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
	}

	@Override
	public IFile getProjectFile(IProject project, String filename) {
		return DVTFileUtils.getInstance().getFile(project, filename);
	}

	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {
		// Returns an empty array where AbstractQuickFix returns null, so callers always get an
		// array.
		return new IMarker[0];
	}

	@Override
	public void initDocument(IDocument doc) throws Exception {
		// Override only if quickFix specific initialization requires document
	}
}
