/*
 * Provides an IELModel with no content: every tree path and instance query returns null, the
 * instance count is 0, and the cache clearing and reset hooks do nothing. dispose and clear both
 * route through reset, so teardown added to reset covers both of them.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class LazyELShowInstancesOfModuleDHModel implements IELModel {

    @Override
    public TreePath getFirstTreePath(TreePath input, IProgressMonitor monitor) {

        return null;
    }

    @Override
    public Map<ElementPath, ELInstance> getInstancesFrom(ElementPath path, ELManager manager, ElTreeIteratorConfig config,
            IProgressMonitor monitor) {
        return null;
    }

    @Override
    public Map<ElementPath, ELInstance> getInstancesUpTo(ElementPath path, ELManager manager, ElTreeIteratorConfig config,
            IProgressMonitor monitor) {
        return null;
    }

    @Override
    public TreePath resolveTreePath(TreePath input, IProgressMonitor monitor) {
        return null;
    }

    @Override
    public long getInstanceCount() {
        // A count of 0 makes getInstanceCountLabel in LazyDesignHierarchyViewCommon return an
        // empty string.
        return 0;
    }

    @Override
    public void clearCache() {

    }

    public void reset() {
    }

    @Override
    public void dispose() {
        reset();
    }
    

	@Override
	public void clear() {
		reset();
	}

	/**
	 * Package-private, unlike the public query methods below, which also return null.
	 */
	TreePath resolvePath(final TreePath queryTreePath, final IProgressMonitor monitor) {
		return null;
	}

	public Map<ElementPath, ELInstance> getInstances(ElementPath path, 
			ELManager elManager, ElTreeIteratorConfig config, IProgressMonitor monitor) {
		return null;
	}

	public Map<ElementPath, ELInstance> getPathInstances(ElementPath path, ELManager elManager, ElTreeIteratorConfig config, IProgressMonitor monitor) {
		return null;
	}

	public void invalidate() {
	}

	public TreePath getTopPath(TreePath queryTreePath, IProgressMonitor monitor) {
		return null;
	}
}
