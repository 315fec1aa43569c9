package ro.evvono.dvt.startup.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class DVTStartupPlugin extends Plugin {
	public static final String ID="ro.evvono.dvt.startup";
	
	// The bundle context
	private static BundleContext fContext;

	// The shared instance
	private static DVTStartupPlugin fPlugin;


	/**
	 * The constructor
	 */
	public DVTStartupPlugin() {
	   // Runs in the constructor, before start(), so the property is set as soon as the bundle is
	   // instantiated.
	   setAppData();
	}

	/** Sets the app data system property */
	private void setAppData() {
	   List<String> info = new ArrayList<String>();

	   info.add("ad");

	   // Get the version of DVT bundle
	   String dvtVersion = this.getBundle().getHeaders().get("Bundle-Version");
	   if (dvtVersion != null) info.add("v" + dvtVersion);

	   // Get the version of Eclipse framework
	   String eclipseVersion = EclipseUtils.getVersion().getMajor() + "." + EclipseUtils.getVersion().getMinor();
	   if (eclipseVersion != null) info.add("e" + eclipseVersion);

	   // Get the version of Java
	   String javaVersion = System.getProperty("java.specification.version", null);
	   if (javaVersion != null) info.add("j" + javaVersion);

	   // Joins the parts with dashes, e.g. "ad-v1.2.3-e4.20-j17"; parts whose source is null are
	   // left out.
	   System.setProperty("ro.evvono.dvt.flclient.app.data", String.join("-", info));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fPlugin=this;
		fContext= context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so the logger stops writing to this bundle while it shuts
		// down.
		fPlugin=null;
		fContext= null;
		super.stop(context);
		
	}

	/**
	 * Returns the shared instance.
	 * 
	 */
	public static DVTStartupPlugin getDefault() {
		// Null outside the start-stop window; callers such as the logger check for null.
		return fPlugin;
	}

	/**
	 * Returns the context.
	 * 
	 */
	public static BundleContext getContext() {
		return fContext;
	}

}
