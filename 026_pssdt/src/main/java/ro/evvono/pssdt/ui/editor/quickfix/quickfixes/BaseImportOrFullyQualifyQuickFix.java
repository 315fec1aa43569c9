/*
 * Quick-fix base that keeps the import name passed at construction in fImportName for subclasses
 * and shows the outline type image as its proposal icon.
 */
package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public abstract class BaseImportOrFullyQualifyQuickFix extends BaseAbstractQuickFix {

	protected String fImportName;

	public BaseImportOrFullyQualifyQuickFix(IMarker marker, ITextViewer textViewer, String importName) {
		super(marker, textViewer);
		this.fImportName = importName;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

}
