package ro.evvono.dvt.model.persistence;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.utils.benchmark.Counter;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * This is a common class for benchmarking the persistence process.
 * It allows tagging different sections of the code such that the total time required to execute those pieces of code
 * is counted. It allows multiple readings per tag, summing up the execution time for all readings.
 */
public class PersistenceBenchmark {

	public static final String prefixFormat = "[PERSISTENCE%s] ";
	private String prefix;
	private boolean enabled;

	/**
	 * Initializes the benchmark. It will start/stop tags/watches depending on the current persistence mode / build configuration
	 */
	public PersistenceBenchmark(IProject project, BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		// Benchmarking is on only when the project's build configuration sets this flag;
		// setEnabled can override it later.
		enabled = BuildConfigManager.isFlagCa(project);

		String mode = describeMode(modeWrapper);
		// Example: REGULAR mode gives "[PERSISTENCE] ", a library named lib gives "[PERSISTENCE -
		// lib] ".
		prefix = String.format(prefixFormat, mode);
	}

	/**
	 * Gets the persistence mode description for filling the log prefix
	 * 
	 * @return the description
	 */
	public final static String describeMode(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		// REGULAR mode adds nothing to the prefix, even when an invocation or library name is set.
		if (modeWrapper.mode == BuildConfigManagerCommon.PersistenceMode.REGULAR) {
			return "";
		}

		// An invocation takes precedence over a library name when both are present.
		if (modeWrapper.invocation != null) {
			return " - invocation " + modeWrapper.invocation.getState().invocationNumber;
		} else if (modeWrapper.libraryName != null) {
			return " - " + modeWrapper.libraryName;
		}

		return "";
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Start tag for the given object. Will create a tag with name equals to <code>prefix</code> + the fully qualified class name.
	 * Will automatically add the tagging type (NE, DE, HID) to the prefix.
	 * @param o The object for which to start tagging
	 */
	public void startTiming(Object o) {
		if (!enabled) {
			return;
		}
		// Objects of the same class share one tag, so the time of all their readings is summed.
		String tag = prefixFor(o).concat(o.getClass().getName());

		// The watch is started only if it is not already running, so nested or repeated starts for
		// one tag do not restart it; the counter still counts every call.
		if (!StopWatch.getWatch(tag).isRunning()) {
			StopWatch.startTag(tag);
		}

		Counter.increment(tag);
	}

	/**
	 * Computes the tag prefix for adding to the watch name
	 */
	private String prefixFor(Object o) {
		String prefix = this.prefix;
		// Order matters: the first matching type wins, so an object implementing several of these
		// interfaces gets only the first label. Other objects get no type label.
		if (o instanceof IRfNamedElement) {
			prefix = prefix.concat("[NE ] ");
		} else if (o instanceof IRfDefElement) {
			prefix = prefix.concat("[DE ] ");
		} else if (o instanceof Hid) {
			prefix = prefix.concat("[HID] ");
		} else if (o instanceof HidImplicit) {
			prefix = prefix.concat("[HIM] ");
		} else if (o instanceof HidHolder) {
			prefix = prefix.concat("[HH ] ");
		}
		return prefix;
	}

	/**
	 * Stop timing the given tag. Since the tag already contains the object name, only the object is required 
	 */
	public void stopTiming(Object o) {
		if (!enabled) {
			return;
		}
		String tag = prefixFor(o).concat(o.getClass().getName());

		// Only a running watch is touched, so a stop without a matching start has no effect.
		if (StopWatch.getWatch(tag).isRunning()) {
			StopWatch.stopTag(tag);
		}
	}

	/**
	 * Unlike the object timing methods, sections are not gated by the enabled flag.
	 */
	public void startSection(String name) {
		StopWatch.startTag(prefix.concat(name));
	}

	public void stopSection(String name) {
		StopWatch.stopTag(prefix.concat(name));
	}

	/**
	 * Get the elapsed time of a section
	 * @return Elapsed time in milliseconds
	 */
	public String elapsedTime(String name) {
		long elapsedMillis = StopWatch.getWatch(prefix.concat(name)).getElapsedMillis();

		return elapsedMillis + " ms";
	}

	/**
	 * Clears benchmarking information
	 */
	public void reset() {
		// Only watches and counters whose names begin with this instance's prefix are cleared.
		StopWatch.removeWatches(prefix);
		Counter.removeCounters(prefix);
	}

	/**
	 * Prints the statistics and clears benchmarking information
	 */
	public void finish() {
		// Reports are printed only when enabled; the data is not cleared here, reset does that.
		if (!enabled) {
			return;
		}

		StopWatch.printReport(prefix);
		Counter.printReport(prefix);
	}

	
	/**
	 * Keys are per element class, so nested starts on the same class keep the first start time and
	 * only bump the call count.
	 */
	public void start(Object obj) {
		if(!enabled) return;
		
		String key = getTypedPrefix(obj) + obj.getClass().getName();
		
		if(!StopWatch.getWatch(key).isRunning()) {
			StopWatch.start(key);
		}
		Counter.increment(key);
	}
	/**
	 * Order matters: an object matching several of these types gets the tag of the first test that
	 * passes.
	 */
	private String getTypedPrefix(Object obj) {
		String typedPrefix = prefix;
		if(obj instanceof IRfNamedElement) {
			typedPrefix += "[NE ] ";
		} else if(obj instanceof IRfDefElement) {
			typedPrefix += "[DE ] ";
		} else if(obj instanceof Hid) {
			typedPrefix += "[HID] ";
		} else if(obj instanceof HidImplicit) {
			typedPrefix += "[HIM] ";
		} else if(obj instanceof HidHolder) {
			typedPrefix += "[HH ] ";
		}
		return typedPrefix;
	}
	
	/**
	 * Stops only a running watch, so unbalanced stop calls do nothing.
	 */
	public void stop(Object obj) {
		if(!enabled) return;
		
		String key = getTypedPrefix(obj)  + obj.getClass().getName();
		
		if(StopWatch.getWatch(key).isRunning()) {
			StopWatch.stop(key);
		}
	}
	
	/**
	 * Named watches ignore the enabled flag and always run.
	 */
	public void startNamed(String name) {
		StopWatch.start(prefix.concat(name));
	}
	
	public void stopNamed(String name) {
		StopWatch.stop(prefix.concat(name));
	}
	
	public String getElapsedMs(String name) {
		return StopWatch.getWatch(prefix.concat(name)).getElapsedMillis() + " ms";
	}
	
	/**
	 * Reports are printed only when enabled; the collected data stays until reset is called.
	 */
	public void end() {
		if(!enabled) return;
		
		StopWatch.printReport(prefix);
		Counter.printReport(prefix);
	}
}
