/*
 * Turns a method-signature change into a quick-assist proposal by driving a change-signature
 * delegate built from the given info. The constructor creates the delegate once. computeStatus
 * then runs the delegate's condition checks and collects its edits into a new composite change
 * held in the inherited compositeChange field, returning OK when no exception escapes. Subclasses
 * supply the display string, which is also used as the proposal name.
 */
package ro.evvono.vlogdt.ls.codeActions;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureDelegate;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;

public abstract class AbstractChangeMethodSignatureProposal extends DVTAbstractQuickAssistProposal {
	protected VlogRefactorChangeMethodSignatureInfo info;

	private VlogRefactorChangeMethodSignatureDelegate delegate;

	protected AbstractChangeMethodSignatureProposal(VlogRefactorChangeMethodSignatureInfo info) {
		this.info = info;
		delegate = new VlogRefactorChangeMethodSignatureDelegate(info, true);
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		delegate.checkInitialConditions(null);
		delegate.checkConditions(new NullProgressMonitor(), null);

		// A new, unnamed composite is created on each call, so edits from an earlier call are not
		// carried over.
		compositeChange = new CompositeChange("");
		delegate.createChanges(new NullProgressMonitor(), compositeChange, new HashMap<>());

		return CreateChangeStatus.OK;
	}

	@Override
	protected void buildChange(IDocument document) throws Exception {
	}

	@Override
	protected String getProposalName() {
		// Any exception while computing the display string gives a null name instead of
		// propagating.
		try {
			return computeDisplayString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IFile[] computeFiles() throws Exception {
		return null;
	}

}
