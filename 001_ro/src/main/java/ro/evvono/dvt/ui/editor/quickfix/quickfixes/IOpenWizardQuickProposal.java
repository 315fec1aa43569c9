package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;

/**
 *
 * Marks a quick fix proposal that opens a wizard ( or any sort of form ) for
 * user interaction.
 *
 */
public interface IOpenWizardQuickProposal {

	default void initDocument(IDocument document) throws Exception {
		
	}
	
	default void waitUntilReady() throws InterruptedException, CoreException {
		
	}
	
	default void accept(Object target) {

	}

	default Object getData() {
		return null;
	}

	/**
	 * Enabled unless an implementor overrides this.
	 */
	default boolean isEnabled() {
		return true;
	}

}
