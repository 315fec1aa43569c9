package ro.evvono.vlogdt.model.reflection.views;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

/**
 * Registers view contributor; gotoElement does nothing here.
 */
public class VlogRegistersViewContributor extends VlogRegistersViewContributorCommon {

	@Override
	public void gotoElement(IProject project, Object element) {}

	@Override
	public IViewPart getViewPart() {
		return ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.RegistersView");
	}

	@Override
	public GoToInfo getGoToInfo(TreePath treePath) {
		if (!(treePath.getElement() instanceof XXVMRegBlock)) {
			return null;
		}
		XXVMRegBlock block = (XXVMRegBlock)treePath.getElement();
		List<RfXvmFactory.XVMCreateCall> createCalls = block.getCreateCalls();
		if (createCalls == null || createCalls.isEmpty()) {
			return null;
		}
		return pickGoToInfo(createCalls);
	}

	// The last distinct location among all create calls is used
	private GoToInfo pickGoToInfo(List<RfXvmFactory.XVMCreateCall> createCalls) {
		// The LinkedHashSet removes duplicate locations but keeps first-seen order. For example,
		// locations A,B from one call and B,C from another give A,B,C, and C is picked.
		Set<GoToInfo> allGoToInfo = new LinkedHashSet<GoToInfo>();
		for (final RfXvmFactory.XVMCreateCall call : createCalls) {
			Collections.addAll(allGoToInfo, call.getGoToInfos());
		}
		if (allGoToInfo.isEmpty()) {
			return null;
		}
		if (allGoToInfo.size() == 1) {
			return allGoToInfo.iterator().next();
		}
		Object[] infos = allGoToInfo.toArray();
		return (GoToInfo)infos[infos.length - 1];
	}
}
