package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.vhdldt.ui.refactor.addgeneric.VhdlRefactorAddGenericAlgorithm;
import ro.evvono.vhdldt.ui.refactor.addgeneric.VhdlRefactorAddGenericProcessor;

/**
 * Add-generic quick fix that applies through the wizard input and exchanges its parameters as
 * AddCodeActionAdditionalDataParams.
 */
public class AddGenericQuickFix extends AddGenericQuickFixCommon implements IOpenWizardQuickProposal {

	public AddGenericQuickFix(IMarker marker, ITextViewer editor, IRfInstanceElement instanceElement, IRfDesignElement targetElement, IRfDesignElement scopeElement) {
		super(marker, editor, instanceElement, targetElement, scopeElement);
	}

	@Override
	public void waitUntilReady() throws InterruptedException, CoreException {
		List<IRfInstanceElement> elementList = new ArrayList<IRfInstanceElement>();
		elementList.add(instanceElement);

		// Limits the refactoring to the single instance this fix was raised for.
		VhdlRefactorAddGenericAlgorithm algorithm = new VhdlRefactorAddGenericAlgorithm(wizardInput, category.getProject());
		algorithm.setInstances(elementList);

		VhdlRefactorAddGenericProcessor processor = new VhdlRefactorAddGenericProcessor(algorithm);
		compositeChange = (CompositeChange) processor.createChange(new NullProgressMonitor());
	}

	@Override
	public void accept(Object data) {
		if (!(data instanceof AddCodeActionAdditionalDataParams)) {
			return;
		}

		AddCodeActionAdditionalDataParams params = (AddCodeActionAdditionalDataParams) data;
		wizardInput.setDirection(params.getDirection());
		wizardInput.setDataType(params.getDataType());
		wizardInput.setActual(params.getActual());
	}

	@Override
	public Object getData() {
		// Once finished, the actual is reset to an empty string before the data is reported.
		if (finished) {
			wizardInput.setActual("");
		}

		return new AddCodeActionAdditionalDataParams(getDisplayString(), wizardInput.getDataType(), null, wizardInput.getActual(), "VHDL", wizardInput.getDefaultValue(), null);
	}

	@Override
	public boolean isEnabled() {
		return finished;
	}

	@Override
	public void applyChange(IDocument document, boolean keep) throws Exception {
		// After completion the change has already been applied, so a second apply does nothing.
		if (finished) {
			return;
		}

		try {
			textChange.applyToDocument(editorDocument);
			prepareChange();
			textChange.assignPlaceholders();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public void initDocument(IDocument invocationDocument) throws Exception {
		// Only the first call initializes; later calls keep the existing change and wizard input.
		if ((textChange != null) || (compositeChange != null)) {
			return;
		}

		this.attachDocument(invocationDocument);
		this.loadDocument(invocationDocument);

		this.initWizardInput();
	}

}
