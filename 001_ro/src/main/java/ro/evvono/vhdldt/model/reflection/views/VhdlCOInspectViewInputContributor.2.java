package ro.evvono.vhdldt.model.reflection.views;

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

/**
 * Routes Compile Order view selections to the Inspect view when the selected element belongs to
 * the VHDL contributor.
 */
public class VhdlCOInspectViewInputContributor implements IInspectViewInputContributor {

	/**
	 * Decides whether or not selection can be handled 
	 * @param e SelectionChangedEvent
	 * @return true if the event source is a Compile Order View, false otherwise
	 */
	@Override
	public boolean canHandle(SelectionChangedEvent e) {
		Object source = e.getSource();
		
		if (null == source) {
			return false;
		}
		
		if(source instanceof CompileOrderView) {
			return true;
		}
		return false;
	}

	/**
	 * Constructs and returns the inspect view input to be used based on the selection 
	 * @param e an inspect view update event
	 * @return the input needed by the inspect view
	 */
	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent e) {
		// Only wrapper events are handled; other event types yield no input.
		if (e.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}

		IDVTElementWrapper selectedElements = (IDVTElementWrapper) e.getElement();
		
		ICompileOrderViewContributor contributor = 
				DVTViewContributors.getInstance()
				.getContributor(selectedElements, ICompileOrderViewContributor.class);
		
		// Other languages' contributors are left alone, so null means this contributor does not
		// supply input.
		if (contributor instanceof VhdlCompileOrderViewContributor) {
			// The event is rewritten to VHDL and FILE type before the input is built.
			e.setLanguage(LanguageKind.VHDL);
			VhdlCompileOrderViewContributor vhdlContributor = 
					(VhdlCompileOrderViewContributor)contributor;
			
			e.setType(InspectViewUpdateEventCommon.TYPE.FILE);
			return vhdlContributor.getInspectViewInput(selectedElements);
		}
		else {
			return null;
		}
	}
	
}
