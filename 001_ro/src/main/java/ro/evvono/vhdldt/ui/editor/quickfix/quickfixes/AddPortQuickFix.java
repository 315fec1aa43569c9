/*
 * Quick fix that adds a port to a design element; it follows the same sequence as the generic fix
 * but exchanges port fields. accept copies direction, name and type into wizardInput, and getData
 * reports type, mode and description. waitUntilReady builds a composite change for the single
 * instance, and finishChange applies the in-file change and enters linked mode. initDocument only
 * runs its binding and base initialisation before any change exists.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.vhdldt.ui.refactor.addport.VhdlRefactorAddPortAlgorithm;
import ro.evvono.vhdldt.ui.refactor.addport.VhdlRefactorAddPortProcessor;

public class AddPortQuickFix extends AddPortQuickFixCommon implements IOpenWizardQuickProposal {

	public AddPortQuickFix(IMarker proposalMarker, ITextViewer editor, IRfInstanceElement instanceElement, Set<IHid> hids, IRfDesignElement designElement, IRfDesignElement containerElement) {
		super(proposalMarker, editor, instanceElement, hids, designElement, containerElement);
	}

	@Override
	public void waitUntilReady() throws InterruptedException, CoreException {
		// Only the instance this fix was created for is passed to the algorithm.
		List<IRfInstanceElement> elementList = new ArrayList<IRfInstanceElement>();
		elementList.add(instanceElement);

		VhdlRefactorAddPortAlgorithm algorithm = new VhdlRefactorAddPortAlgorithm(wizardInput, project);
		algorithm.addInstances(elementList);

		VhdlRefactorAddPortProcessor processor = new VhdlRefactorAddPortProcessor(algorithm);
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
		// The direction in the params becomes the port mode, and the element name replaces the
		// initial port name.
		wizardInput.setMode(params.getDirection());
		wizardInput.setName(params.getElementName());
		wizardInput.setType(params.getType());
	}

	@Override
	public Object getData() {
		// The default-value and final fields are null because a port has no default value here.
		return new AddCodeActionAdditionalDataParams(getDisplayString(), wizardInput.getType(), wizardInput.getMode(), wizardInput.getDescription(), "VHDL", null, null);
	}

	@Override
	public boolean isEnabled() {
		// Mirrors hasMultipleDeclarations, which setFinished in the base class assigns.
		return hasMultipleDeclarations;
	}

	@Override
	public void finishChange(IDocument document, boolean keep) throws Exception {
		if (hasMultipleDeclarations) {
			return;
		}

		try {
			// The text is applied before linked mode is entered and placeholders are assigned.
			textChange.applyToDocument(document);
			enterLinkedMode();
			textChange.assignPlaceholders();
		} catch (Exception ex) {
		}
	}

	@Override
	public void initDocument(IDocument invocationDocument) throws Exception {
		// Once either change exists, repeat calls do nothing, so wizardInput is not rebuilt.
		if ((textChange != null) || (compositeChange != null)) {
			return;
		}
		this.bindDocument(invocationDocument);
		super.initDocument(invocationDocument);

		this.initWizardInput();
	}

}
