/*
 * A single enum instance holding program-wide lookup tables: time scales per element, implicit
 * numbers per key, decimal character counts per signedness and width, hasMembers answers, a
 * simulator per project, clocking-block event controls, names per path, and event-control lists
 * per operator. The time-scale and implicit-number tables are ConcurrentHashMaps filled with
 * computeIfAbsent, so the first value stored for a key wins. The other tables are plain HashMap or
 * IdentityHashMap with no locking shown, and the identity maps match keys by reference, not by
 * equals. clearCache empties every table except the simulator map.
 */
package ro.evvono.dvt.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public enum XGlobalCache {
	
	INSTANCE;

	/**
	 * Value-based equals and hashCode let a new Attributes built for each lookup find the entry
	 * stored under an equal pair.
	 */
	private static class Attributes {
		private boolean signed;
		private int width;

		public Attributes(boolean signed, int width) {
			this.signed = signed;
			this.width = width;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (signed ? 1231 : 1237);
			result = prime * result + width;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Attributes other = (Attributes) obj;
			if (signed != other.signed)
				return false;
			if (width != other.width)
				return false;
			return true;
		}
	}
	
	/**
	 * Each field is built with Math.pow and then BigDecimal.valueOf, so it passes through a
	 * double. DEFAULT (6, 0) gives unit 1000000, precision 1 and ratio 1000000, and an exponent of
	 * -9 yields 1.0E-9.
	 */
	public static class TimeScale {
		public static final TimeScale DEFAULT = new TimeScale(6, 0);
		
		public BigDecimal unit;
		public BigDecimal precision;
		public BigDecimal ratio;
		public int unitExponent;
		public int precisionExponent;
		
		public TimeScale(int unitExponent, int precisionExponent) {
			this.unitExponent = unitExponent;
			this.precisionExponent = precisionExponent;
			this.unit = BigDecimal.valueOf(Math.pow(10, unitExponent));
			this.precision = BigDecimal.valueOf(Math.pow(10, precisionExponent));
			this.ratio = BigDecimal.valueOf(Math.pow(10, getExponentDifference()));
		}
		
		public int getExponentDifference() {
			return unitExponent - precisionExponent;
		}
	}
	
	private final Map<IRfNamedElement, TimeScale> cachedTimeScales = new ConcurrentHashMap<>();
	private final Map<String, DVTNumber> cachedImplicitNumbers = new ConcurrentHashMap<>();
	private final Map<Attributes, Integer> cachedNumOfChars10 = new HashMap<>();
	/**
	 * Keyed by element identity, so two equal but distinct element objects get separate answers.
	 */
	private final Map<IRfNamedElement, Boolean> cachedHasMembers = new IdentityHashMap<>();
	/**
	 * Not emptied by clearCache; an entry stays until removeXSim or another setXSim for the same
	 * project.
	 */
	private final Map<IProject, IXSim> cachedXSimMap = new IdentityHashMap<>();
	
	private final Map<IRfClockingBlockElement, HidOperator> cachedCBEventControl = new IdentityHashMap<>();
	private final Map<String, String> cachedCspNames = new HashMap<>();
	private final Map<HidOperator, List<IHidOperator.XEventControl>> cachedEventControls = new IdentityHashMap<>();

	/**
	 * Use with care!
	 */
	public void clearCache() {
		cachedTimeScales.clear();
		cachedImplicitNumbers.clear();
		cachedNumOfChars10.clear();
		cachedHasMembers.clear();
		cachedCBEventControl.clear();
		cachedCspNames.clear();
		cachedEventControls.clear();
	}
	
	public DVTNumber getImplicit(String key) {
		// A null key returns null here instead of reaching the ConcurrentHashMap, which rejects
		// null keys.
		if(key == null) return null;
		return cachedImplicitNumbers.get(key);
	}
	
	/**
	 * A null number stores nothing and returns null. Otherwise the value already cached for the
	 * key is returned and the new number is dropped, and a null key makes the map throw
	 * NullPointerException.
	 */
	public DVTNumber putImplicit(String key, DVTNumber number) {
		if(number == null) return null;
		return cachedImplicitNumbers.computeIfAbsent(key, k -> number);
	}
	
	public TimeScale getTimeScale(IRfNamedElement entity) {
		if(entity == null) return null;
		return cachedTimeScales.get(entity);
	}
	
	/**
	 * Once an entity has a scale, later exponents are ignored and the first scale is returned.
	 */
	public TimeScale putTimeScale(IRfNamedElement entity, int unitExponent, int precisionExponent) {
		if(entity == null) return null;
		return cachedTimeScales.computeIfAbsent(entity, e -> new TimeScale(unitExponent, precisionExponent));
	}
	
	public int getNumOfChars10(boolean signed, int width) {
		// These two cases are answered without the map: 11 is the length of "-2147483648" and 20
		// the length of "-9223372036854775808". An uncached pair returns -1.
		if (signed && width == 32)
			return 11;

		if (signed && width == 64)
			return 20;

		Integer val = cachedNumOfChars10.get(new Attributes(signed, width));
		if (val == null)
			return -1;
		else
			return val;
	}
	
	public void putNumOfChars10(boolean signed, int width, int value) {
		// Skips the two fixed cases so the map never holds them; other pairs overwrite any earlier
		// value.
		if (signed && width == 32)
			return;

		if (signed && width == 64)
			return;

		cachedNumOfChars10.put(new Attributes(signed, width), value);
	}
	
	/**
	 * @param pattern
	 * @return logical values are: -1 = not found, 0 = pattern cached as a false
	 *         value for hasMembers, 1 = pattern cached as a true value for
	 *         hasMembers
	 */
	public int hasMambers(IRfNamedElement pattern) {
		Boolean val = cachedHasMembers.get(pattern);
		if (val == null)
			return -1;
		else
			return val ? 1 : 0;
	}

	/**
	 * Overwrites any earlier answer for the same element object.
	 */
	public void hasMambers(IRfNamedElement pattern, boolean value) {
		cachedHasMembers.put(pattern, value);
	}
	
	public IXSim getXSim(IProject project) {
		return cachedXSimMap.get(project);
	}
	
	public void setXSim(IProject project, IXSim xSim) {
		cachedXSimMap.put(project, xSim);
	}
	
	public IXSim removeXSim(IProject project) {
		return cachedXSimMap.remove(project);
	}

	/**
	 * Keyed by clocking-block identity; a later call for the same block replaces its event.
	 */
	public void cacheCBEventControl(IRfClockingBlockElement cb, HidOperator event) {
		cachedCBEventControl.put(cb, event);
	}

	public HidOperator getCBEventControl(IRfClockingBlockElement cb) {
		return cachedCBEventControl.get(cb);
	}
	
	public void setCachedNameFor(String path, String name) {
		cachedCspNames.put(path, name);
	}
	
	public String getCachedNameFor(String path) {
		return cachedCspNames.get(path);
	}
	
	public List<IHidOperator.XEventControl> getEventControls(HidOperator xhidOperator) {
		return cachedEventControls.get(xhidOperator);
	}
	
	/**
	 * The list is stored as given under the operator's identity and is returned to every later
	 * getEventControls caller.
	 */
	public void putEventControls(HidOperator xhidOperator, List<IHidOperator.XEventControl> eventControl) {
		cachedEventControls.put(xhidOperator, eventControl);
	}

}
