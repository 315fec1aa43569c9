package ro.evvono.vlogdt.linter;

import ro.evvono.dvt.linter.ILintingListener;

/**
 * Interface which defines events generated throughout the linting flow.
 */
public interface ILintingBuildListener extends ILintingListener {
	/**
	 * Called around the project build within the linting flow, before and after it.
	 */
	void preBuild(OVMProject ovmProject);

	void postBuild(OVMProject ovmProject);
}
