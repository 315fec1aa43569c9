/*
 * Project base whose root path is taken from a persistence location resolved for the project name
 * plus ".esv", falling back to the inherited root path when none resolves; it always reports not
 * ready.
 */
package ro.evvono.edt.base.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.ls.LSManager;

public abstract class AbstractEProject extends AbstractEProjectCommon{

	protected AbstractEProject(IProject project) {
		super(project);
	}

	@Override
	public IPath getRootPath() {
		// Resolved against the language server's project rather than this one.
		String ptPath = BuildConfigManager.resolvePersistencePath(LSManager.INSTANCE.getIProject(),
				getProject().getName() + ".esv", true, (BuildConfigManagerCommon.PersistenceModeWrapper) null);
		if (ptPath != null) {
			return new Path(ptPath);
		}
		return super.getRootPath();
	}

	@Override
	public boolean isReady() {
		// Constant, as AbstractEModule.isReady; a project that tracks its state overrides this.
		return false;
	}

}
