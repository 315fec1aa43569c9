/*
 * Lazily created singleton that resolves parameter-hint tooltip targets by taking the document
 * from the editor and delegating to the inherited findTooltipTarget.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class VlogParameterHintsUtils extends VlogParameterHintsUtilsCommon{

	private static volatile VlogParameterHintsUtils INSTANCE;

	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static VlogParameterHintsUtils getInstance() {
		// Double-checked locking; the volatile field makes other threads see a fully built
		// instance.
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				if (INSTANCE == null) {
					INSTANCE = new VlogParameterHintsUtils();
				}
			}
		}

		return INSTANCE;
	}

	@Override
	public PositionalTooltipsNamedElementAndOffsetWrapper resolveTooltipTarget(RfProject rfProject,
			IFile file, DVTEditor editor, int offset, int minLimit) {
		// The editor must be non-null; its current document is searched.
		IDocument document = editor.getDocument();
		return findTooltipTarget(document, rfProject, file, editor, offset, minLimit);
	}
	
}
