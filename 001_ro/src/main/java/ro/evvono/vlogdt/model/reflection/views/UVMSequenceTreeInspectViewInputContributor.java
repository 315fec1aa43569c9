/*
 * Turns a selection in the UVM Sequence Tree view into input for the inspect view. canHandle
 * accepts only events whose source is that view. getInput then takes a wrapper event, looks up the
 * sequence-tree contributor for the wrapper and, for the Verilog one, passes the node's action
 * block to the shared Verilog inspect contributor. Every other case yields null.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.uvmsequencetree.IUVMSequenceTreeViewContributor;
import ro.evvono.dvt.ui.views.uvmsequencetree.UVMSequenceTreeView;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

/**
 * Inspect view contributor for the UVM Sequence Tree view
 */
public class UVMSequenceTreeInspectViewInputContributor implements IInspectViewInputContributor {

	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		Object source = event.getSource();
		if (source == null) {
			return false;
		}

		if (source instanceof UVMSequenceTreeView) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER)
			return null;
		IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getElement();
		// Wrappers that already carry a reflection element are not handled here.
		if (wrapper.getRfElement() != null)
			return null;
		IUVMSequenceTreeViewContributor tmpViewContributor = (IUVMSequenceTreeViewContributor) DVTViewContributors
				.getInstance().getViewContributor(wrapper,
						IUVMSequenceTreeViewContributor.class);
		if (tmpViewContributor instanceof VlogUVMSequenceTreeViewContributor) {
			event.setLanguage(LanguageKind.VLOG);
			if (!(wrapper instanceof RfTreeElementWrapper))
				return null;
			//get the context project
			IProject project = ((UVMSequenceTreeView) event.getTriggerEvent().getSource()).getProject();
			// The wrapper's user data is taken to be a Verilog sequence tree node.
			VlogSequenceTreeNode node = (VlogSequenceTreeNode) ((RfTreeElementWrapper) wrapper).getUserData();
			RfActionBlock actionBlock = node.getActionBlock();
			// A node without an action block has nothing to inspect, so no input is built.
			if(actionBlock == null) {
				return null;
			}
			// The call offset is set on the event before it is processed, pointing at the block's
			// start.
			event.setCallOffset(actionBlock.getStartOffset());
			return VlogInspectViewContributor.getInstance().processNamedElement(project,
					actionBlock, event, null, null);
		}
		return null;
	}

}
