/*
 * Bundle activator that starts the patching machinery only when the patcher is enabled by system
 * property and the running OSGi framework reports specification version 1.7 or later. The check's
 * result is kept, so stop only tears down what start set up.
 */
package ro.evvono.dvt.patcher;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class Activator implements BundleActivator
	{
	public static final String ID = "ro.evvono.dvt.patcher";

	/**
	 * Written by start and read by stop. It stays false when the patcher is disabled or the
	 * version is missing or unparsable, so stop then does nothing.
	 */
	private static boolean SUPPORTED_FRAMEWORK = false;

	@Override
	public void start(BundleContext context) throws Exception
		{
		if (!Constants.ENABLED)
			{
			return;
			}
		SUPPORTED_FRAMEWORK = isSupportedFramework(context);
		if (SUPPORTED_FRAMEWORK)
			{
			Patcher.INSTANCE.start(context);
			}
		}

	@Override
	public void stop(BundleContext context) throws Exception
		{
		if (SUPPORTED_FRAMEWORK)
			{
			Patcher.INSTANCE.stop(context);
			}
		}
	
	private boolean isSupportedFramework(BundleContext context)
		{
		boolean result = false;
		String versionString = context.getProperty("org.osgi.framework.version");
		if (versionString != null)
			{
			try
				{
				Version version = new Version(versionString);
				// Only framework versions 1.7 and above are accepted.
				if (version.getMajor() < 1)
					{
					result = false;
					}
				else if (version.getMajor() == 1 && version.getMinor() < 7)
					{
					result = false;
					}
				else
					{
					result = true;
					}
				}
			catch (IllegalArgumentException e)
				{
				/* nothing */
				}
			}
		return result;
		}
	}
