package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Base for fixes that import a name or write it fully qualified; both keep the name in
 * fImportName.
 */
public abstract class BaseImportOrFullyQualifyQuickFix extends BaseAbstractQuickFix
{
	/** The name to import or fully qualify */
	protected String fImportName;

	/*************************************************************************************************
	 *                                                                                               *
	 *                                 C O N S T R U C T O R                                         *
	 *                                                                                               *
	 *************************************************************************************************/


	public BaseImportOrFullyQualifyQuickFix (IMarker marker, ITextViewer viewer, String qualifyName) {
		super (marker, viewer);
		// The name is stored as given, with no checks.
		fImportName = qualifyName;
	}


	/*************************************************************************************************
	 *                                                                                               *
	 *                                      P U B L I C   M E T H O D S                              *
	 *                                                                                               *
	 *************************************************************************************************/

	@Override
	public Image getImage() {
		// All fixes of this family show the outline type icon.
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}
}
