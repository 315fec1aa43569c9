/*
 * Quick fix that adds a generic to a design element, with wizard data carried by
 * AddCodeActionAdditionalDataParams. accept copies incoming values into wizardInput, and getData
 * reports them back. waitUntilReady builds a composite change for the single instance, while
 * finishChange applies the single-file text change and enters linked mode. initDocument returns
 * early once either change exists; otherwise it binds the document, runs the base initialisation,
 * then creates wizardInput, which every other method reads.
 */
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

public class AddGenericQuickFix extends AddGenericQuickFixCommon implements IOpenWizardQuickProposal {

	public AddGenericQuickFix(IMarker marker, ITextViewer editor, IRfInstanceElement instanceElement, IRfDesignElement designElement, IRfDesignElement containerElement) {
		super(marker, editor, instanceElement, designElement, containerElement);
	}

	@Override
	public void waitUntilReady() throws InterruptedException, CoreException {
		// Only the instance this fix was created for is passed to the algorithm.
		List<IRfInstanceElement> elementList = new ArrayList<IRfInstanceElement>();
		elementList.add(instanceElement);

		VhdlRefactorAddGenericAlgorithm algorithm = new VhdlRefactorAddGenericAlgorithm(wizardInput, project);
		algorithm.addInstances(elementList);

		VhdlRefactorAddGenericProcessor processor = new VhdlRefactorAddGenericProcessor(algorithm);
		// The cast requires the processor to return a CompositeChange.
		compositeChange = (CompositeChange) processor.createChange(new NullProgressMonitor());
	}

	@Override
	public void accept(Object data) {
		// Any other payload type is ignored and wizardInput is left untouched.
		if (!(data instanceof AddCodeActionAdditionalDataParams)) {
			return;
		}

		AddCodeActionAdditionalDataParams params = (AddCodeActionAdditionalDataParams) data;
		wizardInput.setMode(params.getDirection());
		wizardInput.setType(params.getType());
		// The width from the params is stored as the generic's description.
		wizardInput.setDescription(params.getWidth());
	}

	@Override
	public Object getData() {
		// Clears the stored description itself, not just the reported copy, whenever
		// hasMultipleDeclarations is set.
		if (hasMultipleDeclarations) {
			wizardInput.setDescription("");
		}

		return new AddCodeActionAdditionalDataParams(getDisplayString(), wizardInput.getType(), null, wizardInput.getDescription(), "VHDL", wizardInput.getDefaultValue(), null);
	}

	@Override
	public boolean isEnabled() {
		// Mirrors hasMultipleDeclarations, which setFinished in the base class assigns.
		return hasMultipleDeclarations;
	}

	@Override
	public void finishChange(IDocument document, boolean keep) throws Exception {
		// When hasMultipleDeclarations is set nothing is applied to the document here.
		if (hasMultipleDeclarations) {
			return;
		}

		// The text must be applied before linked mode is entered and placeholders are assigned;
		// any failure is logged, not rethrown.
		try {
			textChange.applyToDocument(document);
			enterLinkedMode();
			textChange.assignPlaceholders();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public void initDocument(IDocument invocationDocument) throws Exception {
		if ((textChange != null) || (compositeChange != null)) {
			return;
		}

		this.bindDocument(invocationDocument);
		super.initDocument(invocationDocument);

		this.initWizardInput();
	}

}
