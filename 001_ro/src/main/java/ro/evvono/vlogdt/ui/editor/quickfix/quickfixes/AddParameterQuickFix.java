package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;

public class AddParameterQuickFix extends AddParameterQuickFixCommon implements IOpenWizardQuickProposal {

	public AddParameterQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instance,
			IRfDesignElement parameter, IRfDesignElement trigger) {
		super(marker, viewer, instance, parameter, trigger);
	}

	@Override
	public void waitUntilReady() throws InterruptedException, OperationCanceledException, CoreException {
		// Builds the refactoring change synchronously with a progress monitor that cannot report
		// or cancel.
		change = (CompositeChange) getRefactoring().createChange(new NullProgressMonitor());
	}

	@Override
	public void accept(Object response) {
		// Responses of any other type are ignored, leaving the data holder unchanged.
		if (!(response instanceof AddCodeActionAdditionalDataParams)) {
			return;
		}

		AddCodeActionAdditionalDataParams data = (AddCodeActionAdditionalDataParams) response;

		dataHolder.setName(data.getName());
		dataHolder.setType(data.getType());
		dataHolder.setDefaultValue(data.getDefaultValue());
	}

	@Override
	public Object getData() {
		// make sure that we have a default value
		if (!applied)
			dataHolder.setDefaultValue("DEFAULT_VALUE"); //$NON-NLS-1$

		String title = getDisplayString();
		// The name slot is passed as null here, unlike the port quick fix, and the display string
		// is sent as the title.
		AddCodeActionAdditionalDataParams addCodeActionAdditionalDataParams = new AddCodeActionAdditionalDataParams(title, dataHolder.getType(), null,
				dataHolder.getDefaultValue(), "SV", dataHolder.getComment(), null); //$NON-NLS-1$
		return addCodeActionAdditionalDataParams;
	}
	@Override
	public boolean isEnabled() {
		// Enabled only after the change has been applied.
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
		// Runs only once: after the first call the change manager or the change is set and later
		// calls do nothing.
		if (changeManager == null && change == null) {
			prepareChange(document);

			updateDocument(document);

			// create a change, don't apply it.
			finishChange();
		}
	}
}
