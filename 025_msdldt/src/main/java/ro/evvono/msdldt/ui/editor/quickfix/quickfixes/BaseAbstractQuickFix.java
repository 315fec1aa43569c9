/*
 * Common base for the MSDL quick fixes. It supplies a template context over a document region, a
 * project-relative file lookup, and the collection of further semantic markers that the same fix
 * can clear. findOtherMarkers pairs three subclasses each with one QUICKFIX_KIND value.
 * initDocument does nothing here, and subclasses override it when they need setup before the
 * change.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.msdldt.utils.MSDLFileUtils;

public abstract class BaseAbstractQuickFix extends AbstractQuickFix
{
	/*************************************************************************************************
	 *                                                                                               *
	 *                                 C O N S T R U C T O R                                         *
	 *                                                                                               *
	 *************************************************************************************************/

	public BaseAbstractQuickFix (IMarker marker, ITextViewer viewer) {
		super (marker, viewer);
	}


	/*************************************************************************************************
	 *                                                                                               *
	 *                                      P U B L I C   M E T H O D S                              *
	 *                                                                                               *
	 *************************************************************************************************/

	/*********************************************************************************************//**
	 * Creates a new TemplateContext from the provided parameters.
	 * 
	 * @param document the working document
	 * @param completionRegion the region covered by the context
	 */
	protected TemplateContext createTemplateContext(IDocument document, IRegion completionRegion) {
		// A new context type with a fixed id is built on each call; the context covers exactly the
		// region's offset and length.
		TemplateContextType contextType = new TemplateContextType ("ro.evvono.msdldt.templates.contextType.unknown", "dummy");
		return new DocumentTemplateContext (contextType, document, completionRegion
				.getOffset (), completionRegion.getLength ());
	}


	public IFile getResource (IProject project, String parserPath) {
		// Resolves the parser path within the project through the shared MSDLFileUtils instance.
		return MSDLFileUtils.getInstance ().getFile (project, parserPath);
	}


	/*********************************************************************************************//**
	 * Collects the other semantic problem markers that this quick fix can also resolve.
	 */
	public IMarker[] findOtherMarkers (IMarker[] markers) {
		try {
			// A null array yields an empty one, never null.
			if (markers == null) {
				return new IMarker[0];
			}
			List<IMarker> others = new ArrayList<>();
			for (IMarker marker : markers) {
				// Skips this fix's own marker by identity, null entries, and markers whose type is
				// not the semantic problem marker.
				if ((marker == this.marker) || (marker == null) || !"ro.evvono.msdldt.SemanticProblemMarker".equals (marker.getType ()))
					continue;
				// Markers without the attribute read as -1 and fall to the default case, so they
				// are never collected.
				int quickFixKind = marker.getAttribute ("QUICKFIX_KIND", -1);
				// For example, on a DeprecatedPkgRemoveQuickFix given markers [its own, kind 7,
				// kind 6], only the kind 7 marker is returned.
				switch (quickFixKind) {
					case 6 :
						if (this instanceof DeprecatedPkgReplaceQuickFix) {
							others.add (marker);
						}
						break;
					case 7 :
						if (this instanceof DeprecatedPkgRemoveQuickFix) {
							others.add (marker);
						}
						break;
					case 8 :
						if (this instanceof LibraryClauseRemoveQuickFix) {
							others.add (marker);
						}
						break;
					default :
						break;
				}
			}
			return others.toArray (new IMarker[others.size ()]);
		} catch (CoreException e) {
			// A failure reading any marker discards the markers already gathered and returns an
			// empty array.
			return new IMarker[0];
		}
	}


	/**
	 * No preparation by default; BaseAddQuickFix overrides it.
	 */
	@Override
	public void initDocument(IDocument document) throws Exception {}
}
