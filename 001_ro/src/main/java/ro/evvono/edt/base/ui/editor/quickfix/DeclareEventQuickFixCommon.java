/*
 * Event variant of the field declaration fix, with its own display text and image.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;

/**
 * Quick fix for declaring an event.
 *
 */
public abstract class DeclareEventQuickFixCommon extends DeclareFieldQuickFixCommon {

	protected DeclareEventQuickFixCommon(IEPluginConfig config, IMarker marker, ITextViewer editor, RfDefElement definedElement) {
		// The atBlockStart argument is always passed as false here.
		super(config, marker, editor, definedElement, false);
	}

	@Override
	public String getDisplayString() {
		return "Declare event '" + sourcePath + "'";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);
	}

}
