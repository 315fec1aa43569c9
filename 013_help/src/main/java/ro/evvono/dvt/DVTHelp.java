package ro.evvono.dvt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.evvono.dvt.flclient.DFLI;

/**
 * The licence gate of the help books: a book, its pages and its preference page are shown only
 * while a DVT licence is loaded. Listeners hear of every change of a licence feature's state.
 */
public class DVTHelp {

	/**
	 * Copy-on-write, so a listener added while changes are being sent out does not disturb the
	 * loop.
	 */
	private static final List<IHelpTestChangeListener> fListeners = new CopyOnWriteArrayList<IHelpTestChangeListener>();

	static {
		// Registered once, when the class is first used. Every feature state update reaches every
		// listener, whatever changed.
		DFLI.I.addFeatureStateListener(update -> {
			for (IHelpTestChangeListener listener : fListeners) {
				listener.licenseChanged();
			}
		});
	}

	/**
	 * True while a DVT licence is loaded, as the plug-in reports it.
	 */
	public static boolean getHelpTest() {
		return DVTPlugin.getInstance().isLicensed();
	}

	public static void addLicenseChangeLister(IHelpTestChangeListener listener) {
		fListeners.add(listener);
	}

	/**
	 * The platform's configuration area, where the help system keeps its search index; null when
	 * the program runs without one, and then there is no index to rebuild.
	 */
	public static String getHelpConfigurationDirectory() {
		return System.getProperty("osgi.configuration.area");
	}
}
