/*
 * Wizard-driven quick fix that adds a parameter, reusing the change building and linked editing of
 * AddParameterQuickFixCommon. prepareDocument creates the wizard input once. The additional-data
 * methods copy type, width and default value between that input and an
 * AddCodeActionAdditionalDataParams. createCompositeChange builds the refactoring change, and
 * afterApply starts linked editing only for a single instance.
 */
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

public class AddParameterQuickFix extends AddParameterQuickFixCommon implements IOpenWizardQuickProposal
{
	public AddParameterQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instanceElement, IRfDesignElement target, IRfDesignElement declaration)
	{
		super(marker, viewer, instanceElement, target, declaration);
	}

	@Override
	public void createCompositeChange() throws InterruptedException, OperationCanceledException, CoreException
	{
		// The processor covers only this proposal's instance and reads the current wizardInput, so
		// prepareInput must have run first.
		compositeChange = (CompositeChange) createProcessor().createChange(new NullProgressMonitor());
	}

	@Override
	public void setAdditionalData(Object response)
	{
		if(!(response instanceof AddCodeActionAdditionalDataParams))
			return;

		AddCodeActionAdditionalDataParams data = (AddCodeActionAdditionalDataParams) response;

		// The response's type goes to the default value and its value to the suffix, the same
		// slots getAdditionalData reads them back from.
		wizardInput.setDefaultValue(data.getType());
		wizardInput.setWidth(data.getWidth());
		wizardInput.setSuffix(data.getValue());
	}

	@Override
	public Object getAdditionalData()
	{
		if(!multipleInstances)
		{
			// A single instance always sends the DEFAULT_VALUE placeholder, the word that linked
			// mode later turns into an editable region.
			wizardInput.setSuffix(DEFAULT_VALUE_KEY);
		}

		return new AddCodeActionAdditionalDataParams(getDisplayString(),
														wizardInput.getDefaultValue(),
														null,
														wizardInput.getWidth(),
														"SV",
														wizardInput.getSuffix(),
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
		if(multipleInstances)
		{
			return;
		}
		// Regions are refreshed on the bound document field rather than the argument, and any
		// failure is logged, not rethrown.
		try
		{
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
			// The guard stops a repeated call from replacing a wizardInput that setAdditionalData
			// has already filled.
			bindDocument(document);

			this.initDocument(document);

			this.prepareInput();
		}
	}
}
