/*
 * Module-scanning helper that resolves paths through the project held by the language server
 * manager, reached through a shared, lazily created instance.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.ls.LSManager;

public class RfLazyAutoinstanceComputeModulesProposalUtils extends
		RfLazyAutoinstanceComputeModulesProposalUtilsCommon {

	private static RfLazyAutoinstanceComputeModulesProposalUtils instance;
	private final static Object lock = new Object();


	public static RfLazyAutoinstanceComputeModulesProposalUtils getInstance() {

		if (instance == null) {

			synchronized (lock) {

				instance = new RfLazyAutoinstanceComputeModulesProposalUtils();
			}
		}

		return instance;
	}

	/**
	 * Takes the path as a file of the IProject that LSManager returns, so LSManager must already
	 * hold a project.
	 */
	@Override
	protected IFile resolveFile(IPath path) {
		IProject proj = LSManager.INSTANCE.getIProject();
		return proj.getFile(path);
	}



}
