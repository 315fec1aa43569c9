package ro.evvono.dvt.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Locale;

/**
 * Facts about the machine the program runs on.
 */
public class DVTProfilingUtils {

	public static boolean isWindows() {
		// The "" default makes a missing property give false. Locale.ROOT keeps the lower casing
		// independent of the default locale.
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
	}

	/**
	 * @return e.g. "Linux 6.1.0 (amd64)"
	 */
	public static String getOSInfo() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
	}

	/**
	 * @return the processors the Java machine may use
	 */
	public static String getCPUInfo() {
		return Runtime.getRuntime().availableProcessors() + " processors";
	}

	/**
	 * @return the memory of the Java machine: used, total and maximum, in MB
	 */
	public static String getMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		// Integer division truncates: 1.9 MB shows as 1 MB.
		long mb = 1024 * 1024;
		return "used " + (runtime.totalMemory() - runtime.freeMemory()) / mb + " MB, total " + runtime.totalMemory() / mb
				+ " MB, max " + runtime.maxMemory() / mb + " MB";
	}

	/**
	 * @return the system load average of the last minute, or "unknown" where the system gives none
	 */
	public static String getLoadInfo() {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		double load = os.getSystemLoadAverage();
		// getSystemLoadAverage gives a negative value when none is available; Locale.ROOT always
		// writes '.' as the decimal point, as in "1.25".
		return load < 0 ? "unknown" : String.format(Locale.ROOT, "%.2f", load);
	}
}
