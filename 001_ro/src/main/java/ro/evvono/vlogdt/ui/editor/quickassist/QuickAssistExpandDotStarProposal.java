/*
 * Expand-dot-star proposal whose buildChange first refreshes the text change's regions against the
 * document. It then creates linked positions and rewrites the change with tab stops. Any failure
 * is logged rather than thrown.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class QuickAssistExpandDotStarProposal extends QuickAssistExpandDotStarProposalCommon {
	public QuickAssistExpandDotStarProposal(IFile file, DVTEditor editor, IDocument document, int dotStarOffset,
			RfNamedElement parentForExpansion, Collection<? extends IRfPortElement> parentPorts,
			IRfDesignElement parentDesignUnit, IRfScope contextScope) {

		super(file, editor, document, dotStarOffset, parentForExpansion, parentPorts, parentDesignUnit, contextScope);
	}

	@Override
	protected void buildChange(IDocument document) {
		try {
			// Runs first so the later steps work on regions that match this document.
			textChange.refreshRegions(document);
			createLinkedPositions();
			textChange.rewriteWithTabStops();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
