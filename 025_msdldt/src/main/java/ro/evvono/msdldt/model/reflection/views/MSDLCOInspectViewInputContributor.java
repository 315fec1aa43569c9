/*
 * Connects selections in the compile order view to the inspect view. Events are accepted only from
 * CompileOrderView. For wrapper-type updates, it finds the MSDL compile order contributor for the
 * wrapper and asks it for the file's inspect content.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;

public class MSDLCOInspectViewInputContributor implements IInspectViewInputContributor
{
	@Override
	public boolean canHandle(SelectionChangedEvent event)
	{
		Object source = event.getSource();
		if (source == null)
			return false;
		if (source instanceof CompileOrderView)
			return true;
		return false;
	}
	
	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent data)
	{
		// Only wrapper events are handled, and every other event type yields null.
		if (data.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER)
			return null;
		
		IDVTElementWrapper wrapper = (IDVTElementWrapper) data.getElement();
		
		ICompileOrderViewContributor tmpViewContributor = DVTViewContributors.getInstance().findContributor(wrapper, ICompileOrderViewContributor.class);
		
		if (tmpViewContributor instanceof MSDLCompileOrderViewContributor == false)
			return null;
		
		// The event is relabelled as an MSDL file event before the content is fetched, so these
		// changes remain even when getInspectContent returns null.
		data.setLanguage(LanguageKind.MSDL);
		
		MSDLCompileOrderViewContributor viewContributor = (MSDLCompileOrderViewContributor) tmpViewContributor;
		data.setType(InspectViewUpdateEventCommon.TYPE.FILE);
		return viewContributor.getInspectContent(wrapper);
	}
}
