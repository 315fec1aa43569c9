/*
 * Quick fix that creates a missing imported file. It adds no document work after the change is
 * applied. After apply, focus goes to the start of the template's blank line.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import java.io.File;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.swt.graphics.Image;

import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * <p>
 * QuickFix for creating a file.
 */
public class CreateImportedFileQuickFix extends CreateImportedFileQuickFixCommon {

	public CreateImportedFileQuickFix(IEPluginConfig config, IMarker marker, ITextViewer editor, File file, Image quickfixImage) {
		super(config, marker, editor, file, quickfixImage);
	}

	@Override
	public void finishChange(IDocument document, boolean isLastQuickFix) throws Exception {
	}
	
	@Override
	public Range getFocusedRangeAfterApply() {
		return new Range(new Position(1, 0), new Position(1, 0));
	}

}
