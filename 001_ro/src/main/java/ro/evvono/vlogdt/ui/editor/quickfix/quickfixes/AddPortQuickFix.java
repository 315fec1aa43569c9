package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;

public class AddPortQuickFix extends AddPortQuickFixCommon implements IOpenWizardQuickProposal {

	public AddPortQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instance, Set<IHid> hids,
			IRfDesignElement port, IRfDesignElement trigger) {
		super(marker, viewer, instance, hids, port, trigger);
	}

	@Override
	public void waitUntilReady() throws InterruptedException, OperationCanceledException, CoreException {
		// Built from the port refactoring, unlike the parameter fix.
		change = (CompositeChange) getPortRefactoring().createChange(new NullProgressMonitor());
	}

	@Override
	public void accept(Object response) {
		if (!(response instanceof AddCodeActionAdditionalDataParams)) {
			return;
		}
		
		AddCodeActionAdditionalDataParams data = (AddCodeActionAdditionalDataParams) response;

		dataHolder.setName(data.getName());
		// Unlike the parameter fix, the direction is copied and the default value is not.
		dataHolder.setDirection(data.getDirection());
		dataHolder.setType(data.getType());
	}

	@Override
	public Object getData() {
		String title = getDisplayString();
		// No placeholder default value is set here, so the value sent is whatever the data holder
		// holds.
		AddCodeActionAdditionalDataParams addCodeActionAdditionalDataParams = new AddCodeActionAdditionalDataParams(title, dataHolder.getType(), dataHolder.getName(),
				dataHolder.getDefaultValue(), "SV", null, null); //$NON-NLS-1$
		return addCodeActionAdditionalDataParams;
	}

	@Override
	public boolean isEnabled() {
		return applied;
	}

	@Override
	public void apply(IDocument document, boolean destructive) throws Exception {
		// check if the operation is already applied -- we should not apply it twice
		if (applied) return;

		try {
			changeManager.applyRequest(changeRequest);
			applyChange();
			changeManager.finish();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Creates the change once, without applying it.
	 */
	@Override
	public void initDocument(IDocument document) throws Exception {
		// Runs only once; later calls do nothing once the change manager or the change exists.
		if (changeManager == null && change == null) {
			prepareChange(document);

			updateDocument(document);

			// create a change, don't apply it.
			finishChange();
		}
	}
}
