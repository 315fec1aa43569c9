/*
 * Concrete forward-implicit-connections proposal: buildChange applies the prepared file change to
 * the stored document, opens linked mode, then rewrites the change with tab stops. It does nothing
 * when no change was prepared and logs any exception instead of propagating it.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfInstance;

public class QuickAssistForwardAllImplicitConnectionsProposal
		extends QuickAssistForwardAllImplicitConnectionsProposalCommon {

	public QuickAssistForwardAllImplicitConnectionsProposal(
			IFile file, DVTEditor editor, IDocument document, RfInstance vlogInstance,
			List<IHidOperator> matchingHidOperators) {
		super(file, editor, document, vlogInstance, matchingHidOperators);
	}

	@Override
	protected void buildChange(IDocument document) {
		try {
			if (fileChange == null) {
				return;
			}

			// The stored document field is used, not the method's parameter.
			fileChange.applyToDocument(this.document);
			openLinkedMode();

			// commit the change to project
			fileChange.rewriteWithTabStops();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
}
