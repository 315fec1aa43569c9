/*
 * Common base for PSS quick fixes. It supplies a placeholder template context, resolves project
 * paths through PSSFileUtils and leaves initDocument empty. It also picks out from a marker array
 * the other semantic markers that the same kind of fix handles.
 */
package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.pssdt.utils.PSSFileUtils;

public abstract class BaseAbstractQuickFix extends AbstractQuickFix {

	/**
	 * Creates a new QuickFix instance.
	 * 
	 * @param marker
	 *            The marker that holds the occurrence description
	 * @param textViewer
	 *            The text viewer that contains the reported marker
	 */
	public BaseAbstractQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	protected TemplateContext createTemplateContext(IDocument document, IRegion region) {
		// A new context type with no resolvers added is built on each call, and the context spans
		// just the region's offset and length in the given document.
		TemplateContextType contextType = new TemplateContextType("ro.evvono.pssdt.templates.contextType.unknown",
				"dummy");
		return new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
	}

	public IFile getResource(IProject p, String path) {
		return PSSFileUtils.getInstance().getFile(p, path);
	}

	public IMarker[] findOtherMarkers(IMarker[] markers) {
		try {
			if (markers == null) {
				return new IMarker[0];
			}
			List<IMarker> res = new ArrayList<>();
			for (IMarker m : markers) {
				// Compares by identity, so only this fix's own marker object is skipped, not an
				// equal copy.
				if (m == marker || m == null) {
					continue;
				}
				if (!"ro.evvono.pssdt.SemanticProblemMarker".equals(m.getType())) {
					// allow only semantic problems
					continue;
				}
				// A marker lacking the attribute reads as -1, matches no case and is dropped. Each
				// of kinds 6, 7 and 8 is kept only when this fix is the one matching subclass.
				int kind = m.getAttribute("QUICKFIX_KIND", -1);
				switch (kind) {
				case 6:
					if (this instanceof DeprecatedPkgReplaceQuickFix) {
						res.add(m);
					}
					break;
				case 7:
					if (this instanceof DeprecatedPkgRemoveQuickFix) {
						res.add(m);
					}
					break;
				case 8:
					if (this instanceof LibraryClauseRemoveQuickFix) {
						res.add(m);
					}
					break;
				}
			}
			return res.toArray(new IMarker[res.size()]);
		} catch (CoreException e) {
			return new IMarker[0];
		}
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
	};

}
