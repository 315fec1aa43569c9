/*
 * Quick-assist proposal for changing a function or task signature through the change-signature
 * refactoring delegate. The constructor builds the refactoring info from the language-server
 * project, the scope and the editor, and wraps that info in the delegate. updateSignature writes
 * the new name and parameters into the shared info. computeStatus then has the delegate prepare
 * and compute its edits into a fresh CompositeChange. getSignatureData packages the label, the
 * original parameters and the name into a ChangeMethodSignatureDataParams.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ChangeMethodSignatureDataParams;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureDelegate;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

public class QuickAssistChangeMethodSignatureProposal extends QuickAssistChangeMethodSignatureProposalCommon {

	private VlogRefactorChangeMethodSignatureInfo info;
	private VlogRefactorChangeMethodSignatureDelegate delegate;

	public QuickAssistChangeMethodSignatureProposal(IFile file, DVTEditor editor, RfWNamedElementAndScope scope) {
		super(file, editor, scope.getNamedElement3());

		info = new VlogRefactorChangeMethodSignatureInfo(LSManager.INSTANCE.getIProject(), scope, editor);
		delegate = new VlogRefactorChangeMethodSignatureDelegate(info, true);
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// The delegate is prepared before its change is computed, and both steps use progress
		// monitors that report nothing.
		delegate.prepare(new NullProgressMonitor(), null);
		// A new composite is built on every computation, so edits from an earlier run are not
		// carried over.
		compositeChange = new CompositeChange("");
		delegate.computeChange(new NullProgressMonitor(), compositeChange, new HashMap<>());
		return CreateChangeStatus.OK;
	}

	public VlogRefactorChangeMethodSignatureInfo getInfo() {
		return info;
	}

	public void updateSignature(String name, List<VlogRefactorChangeMethodSignatureParameterModel> parameters) {
		info.setNewName(name);
		info.setParameters(parameters);
	}

	public Object getSignatureData() {
		String s = "";
		// If computing the label fails, the display text stays the empty string instead of
		// aborting.
		try {
			s = computeDisplayString();
		} catch (Exception e) {

		}
		// Sends the original parameters, not those set through updateSignature.
		List<VlogRefactorChangeMethodSignatureParameterModel> parameters = info.getOriginalParameters();

		return new ChangeMethodSignatureDataParams(s, parameters, info.getName());
	}
	
	public void reset() {
		// Drops both built changes; the next computeStatus call creates a new composite.
		this.fileChange = null;
		this.compositeChange = null;
	}

	
	public void cancel() {
		delegate.cancel((IProgressMonitor)null);
	}
	
	
}
