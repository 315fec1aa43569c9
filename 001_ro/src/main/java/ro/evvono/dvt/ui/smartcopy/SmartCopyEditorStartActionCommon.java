/*
 * Copy-side base for smart copy. performCopy checks that the element's declaration is a scope,
 * then records an order in SmartCopyPrincipal with the editor's language, file and offset. It then
 * lets the subclass prepare the editor and refreshes the waveform viewer input cache. Subclasses
 * supply status display, file, offset, editor preparation and reset.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.waveform.viewer.code.factory.WaveformViewerCodeFactoryInputCacheService;

public abstract class SmartCopyEditorStartActionCommon {

	protected IEditorPart editorPart;

	protected void performCopy(DVTEditor editor, IRfNamedElement element){
		// prepare smart copy operation
		IRfScopeElement scope = (element.getDeclaration() instanceof IRfScopeElement scopeElement) ? scopeElement : null;

		if( null == scope ){
			showStatus(SmartCopyMessages.STATUS_MESSAGE_ERROR_NULL_SCOPE, true);
			return;
		}

		// Clears any earlier status before the order is tried.
		showStatus(null, false);

		// giveOrder refuses a null file, a negative offset or an unsupported design kind. In that
		// case an info message is shown and the editor is left untouched.
		boolean ordered = SmartCopyPrincipal.INSTANCE.giveOrder(this.getLanguageKind(editor), scope, getFile(editor), getOffset(editor));
		if( !ordered ){
			showStatus(SmartCopyMessages.STATUS_MESSAGE_INFO_WRONG_SCOPE, true);
			return;
		}

		// The editor is prepared and the cache refreshed only after an order was recorded.
		prepareEditor(editor);
		refreshInputCache(editor);

		showStatus(MessageFormat.format(SmartCopyMessages.STATUS_MESSAGE_INFO_FINISHED_COPY, new Object[]{
				SmartCopyUtilsCommon.getElementName(scope), SmartCopyUtilsCommon.getDesignElementLabel(scope)}), false);
	}

	public LanguageKind getLanguageKind(DVTEditor activeEditor) {
		return activeEditor.getLanguageKind();
	}

	private void refreshInputCache(DVTEditor editor) {
		WaveformViewerCodeFactoryInputCacheService.cacheFromEditor(editor);
	}

	protected abstract void prepareEditor(DVTEditor editor);

	public abstract void showStatus(String message, boolean noSound);

	public abstract void reset();

	public abstract IFile getFile(DVTEditor editor);

	public abstract int getOffset(DVTEditor editor);

}
