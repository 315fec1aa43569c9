/*
 * Paste-side smart copy action, created lazily as a single shared instance. It looks up the
 * selected custom template and trims its pattern before pasting. It shows status through pop-up
 * messages of the language client. The template path for the next paste is stored in the shared
 * SmartCopyPrincipal. The editor language comes from the editor when it is a DVT editor and is
 * UNKNOWN otherwise.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.text.MessageFormat;

import org.eclipse.lsp4j.MessageType;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.templates.CustomTemplate;

public class SmartCopyEditorEndAction extends SmartCopyEditorEndActionCommon{

	private static final Object LOCK = new Object();
	private static SmartCopyEditorEndAction INSTANCE;



	public static SmartCopyEditorEndAction getInstance() {
		// The lock ensures only one instance is created when threads race on first access.
		synchronized (LOCK) {
			if (INSTANCE == null) {
				INSTANCE = new SmartCopyEditorEndAction();
			}
		}
		return INSTANCE;
	}

// PUBLIC METHODS
// -----------------------------------------------------------------------------------------

	public CustomTemplate getCustomTemplate(){
		// Returns null when no template matches the selected name.
		CustomTemplate result = findCustomTemplate(getSelectedTemplateName());

		if(result == null){
			return null;
		}

		//prepare pasting from template
		result.setPattern(result.getPattern().trim());
		return result;
	}

// OVERRIDE METHODS
// -----------------------------------------------------------------------------------------

	@Override
	public void showFormattedStatus(String message, Object[] messageParams, boolean noSound){
		String msg = message;
		// Formatting runs only when parameters are given, so a message without parameters is shown
		// as is, braces included.
		if( messageParams != null && messageParams.length != 0 ){
			msg = MessageFormat.format(message, messageParams);
		}
		showStatus(msg, noSound);
	}

	/**
	 * Sets the custom template path to be used by the next paste operation.
	 *
	 * @param templatePath
	 * the full path to the used custom template
	 *
	 */
	public SmartCopyEditorEndAction withCustomTemplatePath(String templatePath) {
		// The path is kept in the shared principal, not in this action, and the action is returned
		// so calls can chain.
		SmartCopyPrincipal.INSTANCE.setCustomTemplatePath(templatePath);
		return this;
	}


// CONSTRUCTOR
// -----------------------------------------------------------------------------------------

	private SmartCopyEditorEndAction(){
		super();
		// target and agent are fields inherited from the common base.
		target = null;
		agent = new SmartCopyAgent();
	}

// ABSTRACT METHODS IMPLEMENTATION
// -----------------------------------------------------------------------------------------

	@Override
	protected LanguageKind getLanguageKind(IEditorPart editorPart) {

		LanguageKind result = LanguageKind.UNKNOWN;

		if(!(editorPart instanceof DVTEditor)){
			return result;
		}

		return ((DVTEditor)editorPart).getLanguageKind();
	}

	@Override
	protected void showStatus(String msg, boolean noSound) {

		// A null message shows nothing.
		if( msg == null ){
			return;
		}

		// noSound selects an error pop-up; otherwise an info pop-up is shown.
		MessageType type = noSound ? MessageType.Error : MessageType.Info;
		LClient.INSTANCE.showPopupMessage(type, msg);
	}

	@Override
	protected void logFormattedStatus(String message, Object[] messageParams, boolean noSound) {
	}

	@Override
	protected void cleanup() {
	}

}
