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
 * Per-project timing and counting of save/restore work, keyed by a mode-specific prefix so that
 * reports and resets stay separate per mode.
 */
public class PersistenceBenchmark {
	public static final String prefixFormat = "[PERSISTENCE%s] ";
	
	private String prefix;
	private boolean enabled;
	
	public PersistenceBenchmark(IProject project, BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		enabled = BuildConfigManager.isPersistenceBenchmarkEnabled(project);
		
		// The prefix is fixed at construction, so a later mode change does not move existing
		// watches or counters.
		prefix = String.format(prefixFormat, describeMode(modeWrapper));
	}
	
	//===========================
	// Public
	//===========================
	
	public static final String describeMode(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		// Regular mode gets an empty tag, giving the prefix "[PERSISTENCE] ".
		if(modeWrapper.mode == BuildConfigManagerCommon.PersistenceMode.REGULAR) {
			return "";
		}
		if(modeWrapper.invocation != null) {
			return " - invocation " + modeWrapper.invocation.getState().invocationNumber;
		}
		if(modeWrapper.description != null) {
			return " - " + modeWrapper.description;
		}
		return "";
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled; 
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
	 * Clears everything under this prefix, including named watches and counters from earlier runs.
	 */
	public void reset() {
		StopWatch.removeWatches(prefix);
		Counter.removeCounters(prefix);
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
