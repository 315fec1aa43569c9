/*
 * Wizard-driven quick fix that adds a port, layered on AddPortQuickFixCommon. prepareDocument
 * binds the document and calls prepareInput once. setAdditionalData and getAdditionalData carry
 * type, direction and width through an AddCodeActionAdditionalDataParams. createCompositeChange
 * builds the refactoring change, and afterApply starts linked editing with tab stops for a single
 * instance only.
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

public class AddPortQuickFix extends AddPortQuickFixCommon implements IOpenWizardQuickProposal
{
	public AddPortQuickFix(final IMarker marker, final ITextViewer viewer, IRfInstanceElement portInstance, Set<IHid> portList,
			IRfDesignElement portDecl, IRfDesignElement newDesignUnit)
	{
		super(marker, viewer, portInstance, portList, portDecl, newDesignUnit);
	}

	@Override
	public void createCompositeChange() throws InterruptedException, OperationCanceledException, CoreException
	{
		// The cast requires the processor's change to be a CompositeChange; any other type throws
		// ClassCastException.
		compositeChange = (CompositeChange) createProcessor().createChange(new NullProgressMonitor());
	}

	@Override
	public void setAdditionalData(Object response) 
	{
		// Responses of any other type are ignored and leave wizardInput unchanged.
		if(!(response instanceof AddCodeActionAdditionalDataParams))
			return;

		AddCodeActionAdditionalDataParams data = (AddCodeActionAdditionalDataParams) response;

		wizardInput.setDefaultValue(data.getType());
		// The direction is kept in the input's name slot, and getAdditionalData sends it back from
		// there.
		wizardInput.setName(data.getDirection());
		wizardInput.setWidth(data.getWidth());

	}


	@Override
	public Object getAdditionalData()
	{
		// Besides the display string, only type, direction, width and the "SV" tag are sent; the
		// last two slots stay null.
		return new AddCodeActionAdditionalDataParams(getDisplayString(),
														wizardInput.getDefaultValue(),
														wizardInput.getName(),
														wizardInput.getWidth(),
														"SV",
														null,
														null);
	}

	@Override
	public boolean hasMultipleInstances() 
	{
		return multipleInstances;
	}
	
	@Override
	public void afterApply(final IDocument document, final boolean ask) throws Exception
	{
		//the linked mode is only started for a single instance
		if(multipleInstances)
		{
			return;
		}
		try
		{
			// Regions are refreshed on the bound document field before linked mode reads them, and
			// errors are logged, not rethrown.
			textFileChange.refreshRegions(this.document);

			startLinkedMode();

			textFileChange.rewriteWithTabStops();

		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void prepareDocument(IDocument document) throws Exception 
	{
		// nothing was computed yet: bind the document and prepare the input
		if(textFileChange == null && compositeChange == null)
		{
			// This is skipped once a change exists, so later calls do not reset the input set
			// through setAdditionalData.
			bindDocument(document);

			this.initDocument(document);

			this.prepareInput();
		}
	}
}
