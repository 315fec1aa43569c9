/*
 * Connects the config DB view to interpreter mode. refreshView marks the data loaded and tells the
 * view that interpreter mode is on. deactivate clears the cache and state and reports interpreter
 * failure. Searchbar text is sent to the language client as a lazy tree notification. Go-to
 * locations come from set/get call elements, and gotoElement and revealElement do nothing.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.lazyTree.LazyTreeCommand;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class XVlogConfigDBViewContributor extends XVlogConfigDBViewContributorCommon {
    @Override
    public void deactivate() {
        // Cache refresh and reset run before the view is notified, and they run even when the view
        // is not open.
        refreshCache();
        reset();
        // This checks the type, like onInterpreterMode, so a missing or different
        // view is skipped here.
        ViewPart view = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.ConfigDBView");
        if (view instanceof ConfigDBView) {
            ((ConfigDBView) view).onBuildEvent(BuildEvents.INTERPRETER_FAILED);
        }
    }

    @Override
    public void refreshView() {
        // The flag is set before the view lookup, so it holds even when the view is closed.
        loaded = true;
        ViewPart view = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.ConfigDBView");
        if (!(view instanceof ConfigDBView)) {
            return;
        }
        ((ConfigDBView) view).onBuildEvent(BuildEvents.INTERPRETER_MODE);
    }

    @Override
    public void gotoElement(IProject iProject, Object elem) {
    }

    @Override
    protected void updateView(ConfigDBView view, String searchbarInput) {
        LClient.INSTANCE.run(LanguageClientExtension -> {
            // Sends one "viewport" notification for the view's lazy tree id and root, carrying a
            // single SET_SEARCHBAR_INPUT command with the raw input.
            LanguageClientExtension.notifyLazyTree(
                    new LazyTreeNotification("viewport", view.getLazyTree().getViewId(),
                            view.getLazyTree().getViewRoot(), Collections.singletonList(new LazyTreeCommand("SET_SEARCHBAR_INPUT", searchbarInput))));
        });
    }

    @Override
    public GoToInfo resolveGoToInfo(TreePath path) {
        Object obj = path.getLastSegment();
        // Wrappers are unwrapped to their reflection element. Anything that is not a set/get call
        // gives null.
        Object wrappedObject = obj instanceof IDVTElementWrapper ? ((IDVTElementWrapper) obj).getRfElement() : obj;
        if (!(wrappedObject instanceof IXXVMConfigDBSetGetCallInfo))
            return null;
        IXXVMConfigDBSetGetCallInfo xvmConfigDBElem = (IXXVMConfigDBSetGetCallInfo) wrappedObject;
        GoToInfo goToInfo = xvmConfigDBElem.getGoToInfo();
        if (goToInfo == null)
            return null;
        return goToInfo;
    }

    @Override
    public void revealElement(final Object obj, IProject pProject) {
    }
}
