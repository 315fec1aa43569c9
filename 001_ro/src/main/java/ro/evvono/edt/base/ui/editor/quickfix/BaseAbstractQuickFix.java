/*
 * Shared base for this package's quick fixes. It creates statement-level template contexts over a
 * document region, resolves project files through EDTFileUtils, and picks out other semantic
 * problem markers from a marker list. Its document initialisation hook does nothing, so subclasses
 * that override it may skip the super call.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.edt.base.utils.EDTFileUtils;

/**
 * Base abstract quick fix that provides the basic functionality of all the
 * quickfixes
 * 
 */
public abstract class BaseAbstractQuickFix extends AbstractQuickFix {

	public BaseAbstractQuickFix(IMarker marker, ITextViewer editor) {
		super(marker, editor);
	}

	@Override
	protected TemplateContext createTemplateContext(IDocument document, IRegion region) {
		// The context spans exactly the given region's offset and length, under the fixed
		// statement context type id.
		TemplateContextType contextType = new TemplateContextType("ro.evvono.edt.templates.contextType.statement", "dummy");
		return new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
	}
	
	@Override
	public void initDocument(IDocument document) throws Exception {
	}
	
	@Override
	public IFile getProjectFile(IProject project, String fileOSPath) {
		return EDTFileUtils.getInstance().getFile(project, fileOSPath);
	}
	
	@Override
	public IMarker[] findOtherMarkers(IMarker[] allMarkers) {
		try {
			// A null marker list gives an empty array, not null.
			if (allMarkers == null) {
				return new IMarker[]{};
			}

			List<IMarker> resultMarkers = new ArrayList<IMarker>();

			for (IMarker m : allMarkers) {
				// A marker is considered only if it is non-null, is not this fix's own marker, and
				// is of the semantic problem marker type.
				if ((m != null) && (m != this.marker) && "ro.evvono.vhdldt.SemanticProblemMarker".equals(m.getType())) {
					
					// Markers without a QUICKFIX_KIND attribute read as -1.
					int semanticQuickFixKind = m.getAttribute("QUICKFIX_KIND", -1);
					switch (semanticQuickFixKind) {
						
					}
				}
			}			

			return resultMarkers.toArray(new IMarker[resultMarkers.size()]);
		}
		catch (CoreException e) {
			// A CoreException from reading a marker's type or attribute drops the whole result and
			// returns an empty array.
			return new IMarker[]{};
		}
	}
}
