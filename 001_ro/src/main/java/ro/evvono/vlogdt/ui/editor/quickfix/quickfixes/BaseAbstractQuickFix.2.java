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
 * Base class for the Verilog/SV editor quick fixes.
 */
public abstract class BaseAbstractQuickFix extends AbstractQuickFix {

    /**
     * Constructor
     *
     * @param marker        The text marker that is attached to this fix
     * @param defaultViewer The default text viewer that may be used for applying the quick fix
     */
    public BaseAbstractQuickFix(IMarker marker, ITextViewer defaultViewer) {
        super(marker, defaultViewer);
    }

    @Override
    protected TemplateContext createTemplateContext(IDocument doc, final IRegion selection) {
        // A placeholder context type; only the document and the selection bounds are used.
        TemplateContextType contextType = new TemplateContextType(
        		"ro.evvono.vlogdt.templates.contextType.unknown", "dummy");
        return new DocumentTemplateContext(contextType, doc,
                selection.getOffset(), selection.getLength());
    }

    @Override
    public IFile getProjectFile(IProject project, String fileName) {
        return VlogFileUtils.getInstance().getFile(project, fileName);
    }

    @Override
    public IMarker[] findOtherMarkers(IMarker[] markers) {
        try {
            // A null input gives an empty array rather than null.
            if (markers == null) {
                return new IMarker[0];
            }
            List<IMarker> elements = new ArrayList<IMarker>();
            for (IMarker currentMarker : markers) {
                // The marker of this fix and null entries are skipped.
                if (marker == currentMarker || currentMarker == null) {
                    continue;
                }
                if (!"ro.evvono.vlogdt.SemanticProblemMarker".equals(currentMarker.getType())) {
                    continue;
                }
                // The switch has only a default branch, so no marker is added and the result is
                // always empty.
                switch (currentMarker.getAttribute("QUICKFIX_KIND", -1)) {
                    default:
                        break;
                }
            }
            return elements.toArray(new IMarker[elements.size()]);
        } catch (CoreException e) {
            return new IMarker[0];
        }
    }

    @Override
    public void initDocument(IDocument document) throws Exception {
    }

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}
}
