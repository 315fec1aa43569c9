/*
 * Eclipse launch that additionally records which DVTRunLaunchType it runs as.
 */
package ro.evvono.vlogdt.interpreter;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

/** 
 * This class extends the launch object with custom functionalities.
 */
public class DVTRunLaunch  extends Launch {

	/**
	 * Not set by the constructor, so getType returns null until setType is called.
	 */
	private DVTRunLaunchType type;

	public DVTRunLaunch(ILaunchConfiguration launchConfiguration,	String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	public void setType(DVTRunLaunchType type) {
		this.type = type;
	}

	public DVTRunLaunchType getType() {
		return type;
	}

}
