/*
 * Reads diagram settings once, when the class initializes. Each setting is looked up first in an
 * environment variable, then in a system property, converted to the requested type, and left at
 * its default when absent or malformed. getConstants reflects over the declared fields to give a
 * sorted name-to-text dump of the current values.
 */
package ro.evvono.dvt.diagrams;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class DConstants
{
	public static final boolean debug = getSetting("DVT_DIAGRAMS_DEBUG", "ro.evvono.dvt.diagrams.debug", Boolean.class,
			false);

	/**
	 * In JVM debug mode the ternary promotes Integer.MAX_VALUE to long, so the default still boxes
	 * to Long.
	 */
	public static final long phaseTimeout = getSetting("DVT_DIAGRAMS_PHASE_TIMEOUT",
			"ro.evvono.dvt.diagrams.phaseTimeout", Long.class,
			DVTLogger.INSTANCE.isJVMDebugMode() ? Integer.MAX_VALUE : 30000L);

	public static final long phaseTimeoutGraceTime = getSetting("DVT_DIAGRAMS_PHASE_TIMEOUT_GRACE_TIME",
			"ro.evvono.dvt.diagrams.phaseTimeoutGraceTime", Long.class, 3000L);

	public static final int layoutPhaseRetries = getSetting("DVT_DIAGRAMS_LAYOUT_PHASE_RETRIES",
			"ro.evvono.dvt.diagrams.layoutPhaseRetries", Integer.class, 3);

	/**
	 * Integer and Long parsing throws on bad text, so "abc" keeps the default. Boolean never
	 * throws and is true only for "true" in any case, so "yes" gives false.
	 */
	private static final <T> T getSetting(String envName, String propertyName, Class<T> clazz, Object dft)
	{
		T v = (T) dft;
		String str = lookupValue(envName, propertyName);
		try
		{
			if (str != null)
			{
				if (clazz == Integer.class)
				{
					v = (T) new Integer(str);
				}
				else if (clazz == Long.class)
				{
					v = (T) new Long(str);
				}
				else if (clazz == Boolean.class)
				{
					v = (T) new Boolean(str);
				}
				else
				{
					v = (T) str;
				}
			}
		}
		catch (Exception e)
		{
			// malformed value, keep the default
		}
		return v;
	}

	/**
	 * The environment wins: env "5000" with property "1000" gives "5000". Neither set gives null,
	 * and the caller then keeps its default.
	 */
	private static final String lookupValue(String envName, String property)
	{
		String str = null;

		str = System.getenv(envName);
		if (str != null) return str;

		String val = System.getProperty(property);
		if (val != null) return val;

		return val;
	}

	public static Map<String, String> getConstants()
	{
		// TreeMap orders keys by name: debug, layoutPhaseRetries, phaseTimeout,
		// phaseTimeoutGraceTime.
		Map<String, String> constants = new TreeMap<>();
		for (Field field : DConstants.class.getDeclaredFields())
		{
			try
			{
				constants.put(field.getName(), String.valueOf(field.get(null)));
			}
			catch (Exception e)
			{
				// shouldn't be the case
			}
		}
		return constants;
	}

}
