/*
 * Supplies the registers view with the source location of a selected register block. getGoToInfo
 * gathers the distinct locations of the block's create calls and picks one. findRegistersView and
 * getViewPart both look up the view through ViewsManager by the same ID.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import java.util.Set;

public class VlogRegistersViewContributor extends VlogRegistersViewContributorCommon{
	
	@Override
	public void gotoElement(IProject project, Object element) {
		
	}
	
	@Override
	public IViewPart findRegistersView() {
		return ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.RegistersView");
	}

	@Override
	public GoToInfo getGoToInfo(TreePath treePath) {
		// Only register blocks have a location here; any other element, or a block with no create
		// calls, yields null.
		if (!(treePath.getElement() instanceof XXVMRegBlock)) {
			return null;
		}
		
		XXVMRegBlock xXVMRegBlock = (XXVMRegBlock) treePath.getElement();
		List<RfXvmFactory.XVMCreateCall> createCalls = xXVMRegBlock.getCreateCalls();
		if(createCalls == null || createCalls.isEmpty()){
			return null;
		}

		return pickGoToInfo(createCalls);
	}
	
	private GoToInfo pickGoToInfo(List<RfXvmFactory.XVMCreateCall> createCalls) {
		// The LinkedHashSet drops repeated locations while keeping first-seen order. Example:
		// calls giving [a, b] and [b, c] produce a, b, c, so c is picked.
		LinkedHashSet<GoToInfo> goToInfoLinkedList = new LinkedHashSet<GoToInfo>();
		for (RfXvmFactory.XVMCreateCall xvmCreateCall : createCalls) {
			Collections.addAll(goToInfoLinkedList, xvmCreateCall.getGoToInfos());
		}
		
		if(goToInfoLinkedList.isEmpty()){
			return null;
		}
		
		if(goToInfoLinkedList.size() == 1){
			return goToInfoLinkedList.iterator().next();
		}
		
		// several distinct locations: use the last one collected
		Object[] array = goToInfoLinkedList.toArray();
		GoToInfo pickedGoToInfo = (GoToInfo) array[array.length-1];
		
		return pickedGoToInfo;
	}	


	public IViewPart getViewPart() {
		return ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.RegistersView");
	}
}
