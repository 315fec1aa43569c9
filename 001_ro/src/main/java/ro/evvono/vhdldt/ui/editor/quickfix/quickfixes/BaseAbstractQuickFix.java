/*
 * Shared base for VHDL quick fixes. It gives them a plain document template context over the
 * selected region, empty hooks for finishing a change and for setting up from the document, and
 * project file lookup through VhdlFileUtils. It also filters for other semantic-problem markers
 * that the same fix can resolve. That filter keys on each marker's QUICKFIX_KIND attribute and on
 * the concrete subclass of this object, so one fix can be offered for several markers at once.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.vhdldt.utils.VhdlFileUtils;

public abstract class BaseAbstractQuickFix extends AbstractQuickFix {

	public BaseAbstractQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	protected TemplateContext createTemplateContext(IDocument document, IRegion selectedRegion) {
		TemplateContextType contextType = new TemplateContextType("ro.evvono.vhdldt.templates.contextType.unknown", "dummy");
		// The context only wraps the document and the selection's offset and length, under a fixed
		// context type id.
		return new DocumentTemplateContext(contextType, document, selectedRegion.getOffset(), selectedRegion.getLength());
	}

	/**
	 * Does nothing here, so fixes that edit text must override it to apply their change.
	 */
	@Override
	public void finishChange(IDocument document, boolean diffEditor) throws Exception {
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		// Override only if the quick fix needs the document to initialize
	}

	@Override
	public IFile getProjectFile(IProject project, String libRelativeFileName) {
		return VhdlFileUtils.getInstance().getFile(project, libRelativeFileName);
	}

	@Override
	public IMarker[] findOtherMarkers(IMarker[] allOtherMarkers) {
		// Add other markers that have the same kind as this quick fix
		try {
			// A null array gives an empty result, never null.
			if (allOtherMarkers == null) {
				return new IMarker[0];
			}
			List<IMarker> result = new ArrayList<IMarker>();
			for (IMarker m : allOtherMarkers) {
				// The fix's own marker (compared by reference) and null entries are skipped, so
				// the result never contains the marker this fix was built for.
				if (m != marker && m != null) {
					String type = m.getType();
					if ("ro.evvono.vhdldt.SemanticProblemMarker".equals(type)) {
						// A marker without the attribute reads as -1 and matches no case, so it is
						// dropped; any other subclass collects nothing. Example: a
						// DeprecatedPkgRemoveQuickFix given markers of kinds 6, 7 and 7 returns
						// the two of kind 7.
						int quickFixKind = m.getAttribute("QUICKFIX_KIND", -1);
						switch (quickFixKind) {
						case 6:
							if (this instanceof DeprecatedPkgReplaceQuickFix) {
								result.add(m);
							}
							break;
						case 7:
							if (this instanceof DeprecatedPkgRemoveQuickFix) {
								result.add(m);
							}
							break;
						case 8:
							if (this instanceof LibraryClauseRemoveQuickFix) {
								result.add(m);
							}
							break;
						}
					}
				}
			}
			return result.toArray(new IMarker[result.size()]);
		} catch (CoreException e) {
			return new IMarker[0];
		}
	}

}
