/*
 * Connects the factory overrides view to interpreter mode. refreshView marks the data loaded and
 * sends INTERPRETER_MODE, and deactivate sends INTERPRETER_FAILED. Both look up the view through
 * serializeHierarchy and do nothing when it is absent or of another type. Locations come from
 * FactoryOverridesViewUtils, and gotoElement does nothing.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesViewUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class XVlogFactoryOverridesViewContributor extends XVlogFactoryOverridesViewContributorCommon {
    @Override
    public void refreshView() {
        // Set before the lookup, so the flag holds even when the view is not open.
        loaded = true;
        IViewPart view = serializeHierarchy();
        if (!(view instanceof FactoryOverridesView)) {
            return;
        }

        ((FactoryOverridesView) view).handleBuildEvents(BuildEvents.INTERPRETER_MODE);
    }

    @Override
    public void deactivate() {
        IViewPart view = serializeHierarchy();
        if (!(view instanceof FactoryOverridesView)) {
            return;
        }

        ((FactoryOverridesView) view).handleBuildEvents(BuildEvents.INTERPRETER_FAILED);
    }

    /**
     * Only looks up the view by its id. It may return null or a view of another type, which
     * callers check with instanceof.
     */
    protected IViewPart serializeHierarchy() {
        return ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.FactoryOverridesView");
    }

    @Override
    public void gotoElement(IProject pGotoIProject, Object pGoToQuery) {
    }

    @Override
    public GoToInfo resolveGoToInfo(TreePath path) {
        // A null from the utility is passed straight through as null.
        GoToInfo goToInfo = FactoryOverridesViewUtils.getInstance().getObjectLocation(path);
        if (goToInfo == null)
            return null;
        return goToInfo;
    }
}
