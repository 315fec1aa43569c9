package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Abstract class for all VLOG Quick Fixes
 * 
 */
public abstract class BaseAbstractQuickFix extends AbstractQuickFix {

	/**
	 * Constructor
	 * 
	 * @param annotation
	 * @param viewer
	 */
	public BaseAbstractQuickFix(IMarker annotation, ITextViewer viewer) {
		super(annotation, viewer);
	}

	/**
	 * @return a template context for the given region
	 */
	@Override
	protected TemplateContext createTemplateContext(IDocument document, IRegion region) {
		// placeholder context type; no template completion is needed here
		TemplateContextType contextType = new TemplateContextType("ro.evvono.vlogdt.templates.contextType.unknown",
				"dummy"); //$NON-NLS-1$
		return new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
	}

	/**
	 * @return the file with the given name in the given project
	 */
	@Override
	public IFile getProjectFile(IProject project, String fileName) {
		return VlogFileUtils.getInstance().getFile(project, fileName);
	}

	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {
		// initialize the list of markers to be removed
		try {
			// A null marker array yields an empty result rather than an exception.
			if (markers == null)
				return new IMarker[0];

			List<IMarker> mksToBeRemoved = new ArrayList<IMarker>();
			for (IMarker marker : markers) {
				// The quick fix's own marker and null entries are skipped.
				if (marker != this.marker && marker != null) {
					String type = marker.getType();
					if ("ro.evvono.vlogdt.SemanticProblemMarker".equals(type)) { //$NON-NLS-1$
						// The switch has only a default branch, so no marker is ever added and the
						// result is always empty.
						switch (marker.getAttribute("QUICKFIX_KIND", -1)) { //$NON-NLS-1$
						default:
							break;
						}
					}
				}
			}
			return mksToBeRemoved.toArray(new IMarker[mksToBeRemoved.size()]);
		} catch (CoreException e) {
			// A marker whose type cannot be read makes the whole result empty.
			return new IMarker[0];
		}
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
	}

	/**
	 * Does nothing here; subclasses call it during initDocument.
	 */
	public void updateDocument(IDocument document) throws Exception {
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}
}
