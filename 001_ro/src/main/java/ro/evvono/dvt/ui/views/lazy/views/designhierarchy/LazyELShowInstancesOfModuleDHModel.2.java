package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * 'Lazy' EL model stub for showing the instances of a module; all queries return no data.
 */
public class LazyELShowInstancesOfModuleDHModel implements IELModel {

	@Override
	public void clear() {
		// Clearing and resetting are the same no-op.
		reset();
	}


	@Override
	public
	TreePath resolvePath(final TreePath queryTreePath, final IProgressMonitor monitor) {
		return null;
	}
	
	@Override
	public long getInstanceCount() {
		return 0;
	}

	@Override
	public Map<ElementPath, ELInstance> getInstances(ElementPath path, 
			ELManager elManager, ElTreeIteratorConfig config, IProgressMonitor monitor) {
		return null;
	}

	@Override
	public Map<ElementPath, ELInstance> getPathInstances(ElementPath path, ELManager elManager, ElTreeIteratorConfig config, IProgressMonitor monitor) {
		return null;
	}

	@Override
	public void invalidate() {
	}


	@Override
	public TreePath getTopPath(TreePath queryTreePath, IProgressMonitor monitor) {
		return null;
	}


	public void reset() {
	}

}
