/*
 * Connects the registers view to interpreter mode. refreshView marks the hierarchy loaded and
 * sends INTERPRETER_MODE, and deactivate sends INTERPRETER_FAILED. Both find the view with
 * findRegistersView and skip when it is missing. getGoToInfo resolves locations only for register
 * blocks, and gotoElement does nothing.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;

public class XVlogRegistersViewContributor extends XVlogRegistersViewContributorCommon {
    @Override
    public void refreshView() {
        // Set before the lookup, so the flag holds even when the view is not open.
        hierarchyLoaded = true;
        IViewPart view = findRegistersView();
        if (!(view instanceof RegistersView)) {
            return;
        }
        ((RegistersView) view).onBuildEvent(BuildEvents.INTERPRETER_MODE);
    }

    @Override
    public void deactivate() {
        IViewPart view = findRegistersView();
        if (!(view instanceof RegistersView)) {
            return;
        }
        ((RegistersView) view).onBuildEvent(BuildEvents.INTERPRETER_FAILED);
    }

    @Override
    public IViewPart findRegistersView() {
        return ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.RegistersView");
    }

    @Override
    public GoToInfo getGoToInfo(TreePath path) {

        // Only a register block as the last path segment gives a location. The segment is not
        // unwrapped, so any other node, wrapped or not, gives null.
        Object treeElem = path.getLastSegment();
        if (!(treeElem instanceof XXVMRegBlock))
            return null;
        XXVMRegBlock regInfo = (XXVMRegBlock) treeElem;
        GoToInfo goToInfo = regInfo.getGoToInfo();
        if (goToInfo == null)
            return null;
        return goToInfo;
    }

    @Override
    public void gotoElement(IProject pGotoIProject, Object pGoToQuery) {
    }
}
