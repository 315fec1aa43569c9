/*
 * Quick fix that adds a port for an instance, passing wizard data to and from a caller as
 * AddCodeActionAdditionalDataParams. getData packs the title and the wizard input's default value,
 * name and width, and accept copies type, direction and width back into that input. waitUntilReady
 * builds the composite change from the processor. For a single instance, finishChange then works
 * on the document bound by initDocument.
 */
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
		// The cast assumes the processor returns a CompositeChange; any other Change type throws
		// ClassCastException here.
		compositeChange = (CompositeChange) createProcessor().createChange(new NullProgressMonitor());
	}

	@Override
	public void accept(Object response) {
		if (!(response instanceof AddCodeActionAdditionalDataParams)) {
			return;
		}
		
		AddCodeActionAdditionalDataParams data = (AddCodeActionAdditionalDataParams) response;

		wizardInput.setDefaultValue(data.getType());
		// The direction is kept in the wizard input's name slot, which getData sends back as the
		// third argument.
		wizardInput.setName(data.getDirection());
		wizardInput.setWidth(data.getWidth());
	}

	@Override
	public Object getData() {
		String title = getDisplayString();
		// The suffix and the last argument stay null; "SV" is passed as a fixed string.
		AddCodeActionAdditionalDataParams addCodeActionAdditionalDataParams = new AddCodeActionAdditionalDataParams(title, wizardInput.getDefaultValue(), wizardInput.getName(),
				wizardInput.getWidth(), "SV", null, null); //$NON-NLS-1$
		return addCodeActionAdditionalDataParams;
	}

	@Override
	public boolean isEnabled() {
		// This is the reverse of the finishChange guard: the proposal is enabled exactly when
		// linked mode is skipped.
		return multipleInstances;
	}

	@Override
	public void finishChange(IDocument document, boolean destructive) throws Exception {
		// the linked mode is only started for a single instance
		if (multipleInstances) return;

		try {
			// Regions are refreshed first so that linked mode and the tab-stop rewrite use the
			// document's current offsets.
			textChange.refreshRegions(this.document);
			startLinkedMode();
			textChange.rewriteWithTabStops();
		} catch (Exception e) {
			// Failures are logged and swallowed, so finishChange does not rethrow them.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Binds the document and prepares the wizard input once, without creating the change.
	 */
	@Override
	public void initDocument(IDocument document) throws Exception {
		// Runs only once; later calls do nothing once a change exists.
		if (textChange == null && compositeChange == null) {
			bindDocument(document);

			super.initDocument(document);

			// prepare the wizard input, don't create or apply a change.
			prepareInput();
		}
	}
}
