/*
 * Holds the type name that a subclass's fix works with and gives every such fix the type outline
 * icon.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Base class for supplying import or fully-qualify quick-fixes.
 */
public abstract class BaseImportOrFullyQualifyQuickFix extends BaseAbstractQuickFix {

	protected String typeName;

	public BaseImportOrFullyQualifyQuickFix(IMarker marker, ITextViewer textViewer, String typeName) {
		super(marker, textViewer);

		this.typeName = typeName;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE);
	}

}
