/*
 * Feeds the inspect view when a register block is selected in the registers view. canHandle
 * accepts only events whose source is RegistersView. getInput unwraps the selected element and
 * keeps only register blocks on a project with the feature enabled. It then turns the block's
 * create-call locations into go-to entries and passes them to DVTInspectViewUtils.buildInput.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public class VlogRegistersInspectViewContributor implements IInspectViewInputContributor{

	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		return event.getSource() instanceof RegistersView;
	}

	@Override
	public InspectViewInput getInput(final InspectViewUpdateEvent selectionEvent) {
		if (selectionEvent == null) {
			return null;
		}
		
		// Any event type other than WRAPPER produces no input; for WRAPPER events the payload is
		// cast to IDVTElementWrapper.
		if (selectionEvent.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}

		IDVTElementWrapper selectionWrapper = (IDVTElementWrapper) selectionEvent.getPayload();
		
		IProject project = selectionEvent.getProject();
		if (project == null) {
			return null;
		}
		
		if(!isFeatureEnabled(project)){
			return null;
		}
		
		Object element = selectionWrapper.getRfElement();
		// A TreePath is replaced by its element before the type check.
		if(element instanceof TreePath){
			element = ((TreePath)element).getElement();
		}
		
		if(!(element instanceof XXVMRegBlock)){
			return null;
		}
		
		XXVMRegBlock xvmRegBlock = (XXVMRegBlock)element;
		// Register objects whose isBlock is false give no input.
		if(!xvmRegBlock.isBlock()){
			return null;
		}
		
		List<InspectViewGoToInfo> goToInfoList = new ArrayList<InspectViewGoToInfo>();
		List<RfXvmFactory.XVMCreateCall> createCalls = xvmRegBlock.getCreateCalls();
		// The block's own location is used only when there are no create calls at all. If create
		// calls exist but none has locations, the list stays empty and null is returned.
		if(createCalls == null || createCalls.isEmpty()){
			// no create calls: fall back to the block's own location
			GoToInfo firstGoToInfo = xvmRegBlock.getGoToInfo(); 
			if(firstGoToInfo != null){
				goToInfoList.add(new InspectViewGoToInfo(firstGoToInfo));
			}
		} else {
			for (RfXvmFactory.XVMCreateCall createCall : createCalls) {
				GoToInfo[] goToInfos = createCall.getGoToInfos(); 
				if(goToInfos == null || goToInfos.length == 0){
					continue;
				}
				// Every location of every create call is added in order, duplicates included.
				for (int i = 0; i < goToInfos.length; i++) {
					goToInfoList.add(new InspectViewGoToInfo(goToInfos[i]));
				}
			}
		}
		
		if(goToInfoList == null || goToInfoList.isEmpty()){
			return null;
		}
		
		return DVTInspectViewUtils.getInstance().buildInput(goToInfoList, project, LanguageKind.VLOG);
	}

	private boolean isFeatureEnabled(IProject project) {
		return DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project, "F7376");
	}
}
