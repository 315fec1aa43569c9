/*
 * Singleton holding the patcher's runtime state. Start obtains a logger, records OS, architecture
 * and windowing system from the environment service, and indexes all installed bundles by symbolic
 * name. Only then does it register the weaving hook, because the hook's enum constructor runs on
 * first use and reads this state and the logger. Log calls made before start or after stop are
 * dropped.
 */
package ro.evvono.dvt.patcher;

import org.eclipse.equinox.log.ExtendedLogService;
import org.eclipse.equinox.log.Logger;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.hooks.weaving.WeavingHook;

public enum Patcher
	{
	INSTANCE;

	private String fOS;

	private String fArch;

	private String fWS;

	/**
	 * Several bundles can share a symbolic name in different versions, hence a multimap; it is
	 * rebuilt on each start.
	 */
	private MultiMap<String, Bundle> fBundles;

	private ServiceRegistration<?> fHookServiceReference;

	// Used for logging
	private ServiceReference<ExtendedLogService> fLogServiceReference;

	// Used for logging
	private ExtendedLogService fLogService;

	private Logger fLogger;

	public void start(BundleContext context) throws Exception
		{
		registerLogger(context);

		if (!readEnvironmentInfo(context))
			{
			logError("could not read environment information", null);
			return;
			}
		if (!readBundlesList(context))
			{
			logError("could not read bundles information", null);
			return;
			}

		logInfo("started", null);
		// Set only after both the environment and the bundle list were read.
		System.setProperty(Constants.STARTED_PROP, "true");

		// Touching PatcherWeavingHook.INSTANCE here initializes it for the first time, which loads
		// and filters every patchset using the state read above.
		this.fHookServiceReference = context.registerService(WeavingHook.class.getName(), PatcherWeavingHook.INSTANCE, null);
		}

	public void stop(BundleContext context) throws Exception
		{
		// Null when start returned early, in which case no hook was registered.
		if (this.fHookServiceReference != null)
			{
			this.fHookServiceReference.unregister();
			}
		unregisterLogger(context);
		}

	public String getOS()
		{
		return this.fOS;
		}

	public String getArch()
		{
		return this.fArch;
		}

	public String getWS()
		{
		return this.fWS;
		}

	public MultiMap<String, Bundle> getBundles()
		{
		return this.fBundles;
		}

	private boolean readEnvironmentInfo(BundleContext context)
		{
		boolean result = false;

		ServiceReference<EnvironmentInfo> environmentServiceReference = context.getServiceReference(EnvironmentInfo.class);
		if (environmentServiceReference != null)
			{
			EnvironmentInfo environmentService = context.getService(environmentServiceReference);
			if (environmentService != null)
				{
				this.fOS = environmentService.getOS();
				this.fArch = environmentService.getOSArch();
				this.fWS = environmentService.getWS();
				// Any missing value fails startup, since filters compare against all three.
				result = this.fOS != null && this.fArch != null && this.fWS != null;
				environmentService = null;
				}
			context.ungetService(environmentServiceReference);
			}

		return result;
		}

	private boolean readBundlesList(BundleContext context)
		{
		this.fBundles = new MultiMap<>();

		for (Bundle bundle : context.getBundles())
			{
			this.fBundles.put(bundle.getSymbolicName(), bundle);
			}

		return !this.fBundles.isEmpty();
		}

	private void registerLogger(BundleContext context)
		{
		this.fLogServiceReference = context.getServiceReference(ExtendedLogService.class);
		if (this.fLogServiceReference != null)
			{
			this.fLogService = context.getService(this.fLogServiceReference);
			if (this.fLogService != null)
				{
				this.fLogger = this.fLogService.getLogger("org.eclipse.equinox.logger");
				}
			}
		}

	private void unregisterLogger(BundleContext context)
		{
		// Clearing the logger first turns later log calls into no-ops before the service is
		// released.
		this.fLogger = null;
		this.fLogService = null;
		if (this.fLogServiceReference != null)
			{
			context.ungetService(this.fLogServiceReference);
			}
		}

	public void logDebug(String message, Throwable throwable)
		{
		log(ExtendedLogService.LOG_DEBUG, message, throwable);
		}

	public void logInfo(String message, Throwable throwable)
		{
		log(ExtendedLogService.LOG_INFO, message, throwable);
		}

	public void logWarning(String message, Throwable throwable)
		{
		log(ExtendedLogService.LOG_WARNING, message, throwable);
		}

	public void logError(String message, Throwable throwable)
		{
		log(ExtendedLogService.LOG_ERROR, message, throwable);
		}

	private void log(int level, String message, Throwable throwable)
		{
		if (this.fLogger != null)
			{
			// A null message logs just the prefix, e.g. logError(null, t) records only the
			// throwable.
			this.fLogger.log(level, "DVT Patcher: " + (message != null ? message : ""), throwable);
			}
		}
	}
