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

/**
 * Feeds the inspect view from a selection in the registers view, listing the source locations of a
 * register block.
 */
public class VlogRegistersInspectViewContributor implements IInspectViewInputContributor {

	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		return (event.getSource() instanceof RegistersView);
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		if (event == null) {
			return null;
		}
		if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}
		// Wrapper events are assumed to carry an IDVTElementWrapper; the cast is made before any
		// type check.
		IDVTElementWrapper rfWrapper = (IDVTElementWrapper)event.getElement();
		IProject project = event.getProject();
		if (project == null) {
			return null;
		}
		if (!isFeatureEnabled(project)) {
			return null;
		}
		Object element = rfWrapper.getRfElement();
		// Tree paths are unwrapped to their leaf element before the block check.
		if (element instanceof TreePath) {
			element = ((TreePath)element).getElement();
		}
		if (!(element instanceof XXVMRegBlock)) {
			return null;
		}
		XXVMRegBlock block = (XXVMRegBlock)element;
		if (!block.isNavigable()) {
			return null;
		}
		List<InspectViewGoToInfo> goToInfos = new ArrayList<InspectViewGoToInfo>();
		List<RfXvmFactory.XVMCreateCall> createCalls = block.getCreateCalls();
		// Locations from the create calls take priority. The declaration location is used only
		// when there are no create calls.
		if (createCalls != null && !createCalls.isEmpty()) {
			for (RfXvmFactory.XVMCreateCall call : createCalls) {
				GoToInfo[] infos = call.getGoToInfos();
				if (infos == null || infos.length == 0) {
					continue;
				}
				for (int i = 0; i < infos.length; i++) {
					goToInfos.add(new InspectViewGoToInfo(infos[i]));
				}
			}
		} else {
			GoToInfo info = block.getDeclarationInfo();
			if (info != null) {
				goToInfos.add(new InspectViewGoToInfo(info));
			}
		}
		// With no locations at all there is nothing to inspect, so no input is returned.
		if (goToInfos == null || goToInfos.isEmpty()) {
			return null;
		}
		DVTInspectViewUtils viewUtils = DVTInspectViewUtils.getInstance();
		return viewUtils.createInput(goToInfos, project, LanguageKind.VLOG);
	}

	private boolean isFeatureEnabled(IProject project) {
		return DVTPlugin.getDefault().getFeatureManager().isFeatureEnabled(project, "F7376");
	}
}
