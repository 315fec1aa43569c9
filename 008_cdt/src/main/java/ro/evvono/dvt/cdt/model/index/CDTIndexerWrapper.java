/*
 * Runs name lookups on a project's CDT index and turns every function binding found into a
 * CDTFunction. The constructor gets the index once, and each findFunctions call reads it under the
 * index read lock.
 */
package ro.evvono.dvt.cdt.model.index;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.cdt.Activator;
import ro.evvono.dvt.cdt.model.index.types.CDTTypeBridge;
import ro.evvono.dvt.model.cindex.ICFunction;
import ro.evvono.dvt.model.cindex.ICIndexer;

/**
 * Wraps the CDT indexer as an {@link ICIndexer}.
 * Each {@link CDTIndexerWrapper} instance also owns a {@link CDTTypeBridge} to convert stuff from CDT to the DVT API.
 */
public class CDTIndexerWrapper implements ICIndexer {

    private final IIndex fIndex;
    /**
     * Kept for the wrapper's lifetime, so struct conversions are cached across all findFunctions
     * calls on this instance.
     */
    private final CDTTypeBridge fBridge;

    public CDTIndexerWrapper(IProject project) throws CoreException {
        ICProject cProject = CModelManager.getDefault().create(project);
        // ADD_DEPENDENCIES makes the index also cover the projects this one references.
        fIndex = CCorePlugin.getIndexManager().getIndex(cProject, IIndexManager.ADD_DEPENDENCIES);
        fBridge = new CDTTypeBridge();
    }

    @Override
    public List<ICFunction> findFunctions(String name) throws CoreException {
        List<ICFunction> result = new ArrayList<>();

        // The index may only be read while the read lock is held. If the wait is interrupted, the
        // interrupt flag is set again and the caller gets a CoreException with a CANCEL status.
        try {
            fIndex.acquireReadLock();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CoreException(new Status(IStatus.CANCEL, Activator.PLUGIN_ID, "Interrupted while waiting for the index read lock", e));
        }
        try {
            // Matches the exact name across all declared bindings. Only bindings that are
            // functions are kept, so variables or types with the same name are skipped, and no
            // match gives an empty list.
            IIndexBinding[] bindings = fIndex.findBindings(name.toCharArray(), IndexFilter.ALL_DECLARED, new NullProgressMonitor());

            for (IIndexBinding binding : bindings) {
                IFunction function;
                if (binding instanceof IFunction && (function = (IFunction) binding) == (IFunction) binding) {
                    result.add(new CDTFunction(fBridge, function));
                }
            }
        } finally {
            // Sits in finally so the lock is released even if a conversion throws.
            fIndex.releaseReadLock();
        }

        return result;
    }

}
