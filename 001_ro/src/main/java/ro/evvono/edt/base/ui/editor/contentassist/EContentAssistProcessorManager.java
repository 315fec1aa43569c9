package ro.evvono.edt.base.ui.editor.contentassist;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.contentassist.ContentAssistant;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;

/**
 * Class that is responsible for providing and updating the processors
 */
public class EContentAssistProcessorManager
		extends
			EContentAssistProcessorManagerCommon {



	/**
	 * Constructor
	 * @param config The <code>EPluginConfig</code> object.  
	 * @param editor The <code>AbstractEEditor</code>.
	 * @param contentAssistant The <code>ContentAssistant</code>.
	 */
	public EContentAssistProcessorManager(IEPluginConfig config, AbstractEEditor editor, ContentAssistant contentAssistant) {
		super(config, editor, contentAssistant);
	}


	@Override
	public IFile getFile() {
		// Only an editor whose LS document is an LSDocument yields a file; any other editor gets
		// null, which makes update() return false.
		if (editor != null && editor.getDocument() instanceof LSDocument) {
			LSDocument document = (LSDocument)editor.getDocument();
			// The file is built from the document's own path against
			// RfMixedLangManager.BATCH_PROJECT, not taken from the editor input.
			return new File(document.getFilePath(), RfMixedLangManager.BATCH_PROJECT);
		} else {
			return null;
		}
	}

	public boolean isEnabled() {
		return false;
	}

	/**
	 * A request is canceled once content assist is disabled for this manager.
	 */
	public boolean isCanceled() {
		return disabled;
	}


	@Override
	public String getContextType() {
		// Recomputed on every read, so the result always follows the scope left by the last
		// update() call.
		updateContextType();

		return contextType;
	}


	/**
	 * The prefix of the processor manager contract is the template context type of the current
	 * scope, as in the VHDL manager.
	 */
	@Override
	public String getPrefix() {
		return getContextType();
	}

	/**
	 * updates the <code>contextType</code> field, based on the current <code>scope</code>.
	 */
	private void updateContextType() 
	{
		if (scope != null) {

			contextType = scope.getContextType();

		} else {

			// With no scope, the statement context is used, so keyphrase assist falls back to the
			// "Statements" category.
			contextType = "ro.evvono.edt.templates.contextType.statement";
		}

	}



}
