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
		compositeChange = (CompositeChange) createProcessor().createChange(new NullProgressMonitor());
	}

	@Override
	public void accept(Object response) {
		// Responses of any other type are ignored, leaving the wizard input unchanged.
		if (!(response instanceof AddCodeActionAdditionalDataParams)) {
			return;
		}

		AddCodeActionAdditionalDataParams data = (AddCodeActionAdditionalDataParams) response;

		// The response's type is kept as the default value, and its value is kept as the suffix.
		wizardInput.setDefaultValue(data.getType());
		wizardInput.setWidth(data.getWidth());
		wizardInput.setSuffix(data.getValue());
	}

	@Override
	public Object getData() {
		// make sure that we have a default value
		if (!multipleInstances)
			wizardInput.setSuffix(DEFAULT_VALUE_KEY);

		String title = getDisplayString();
		// The name slot is passed as null here, unlike the port quick fix, and the display string
		// is sent as the title.
		AddCodeActionAdditionalDataParams addCodeActionAdditionalDataParams = new AddCodeActionAdditionalDataParams(title, wizardInput.getDefaultValue(), null,
				wizardInput.getWidth(), "SV", wizardInput.getSuffix(), null); //$NON-NLS-1$
		return addCodeActionAdditionalDataParams;
	}
	@Override
	public boolean isEnabled() {
		// Enabled only when the target has several instances.
		return multipleInstances;
	}

	@Override
	public void finishChange(IDocument document, boolean destructive) throws Exception {
		// Linked mode is only started for a single instance.
		if (multipleInstances) return;

		try {
			textChange.refreshRegions(this.document);
			startLinkedMode();
			textChange.rewriteWithTabStops();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Binds the document and prepares the wizard input once, without creating the change.
	 */
	@Override
	public void initDocument(IDocument document) throws Exception {
		// Runs only once: once a change is set later calls do nothing.
		if (textChange == null && compositeChange == null) {
			bindDocument(document);

			super.initDocument(document);

			// prepare the wizard input, don't create or apply a change.
			prepareInput();
		}
	}
}
