/*
 * Pairs a design element with a set of parameter values, so that the same design elaborated with
 * different values yields distinct keys. Values are stored as a compact array and rebuilt into an
 * ELParamValues on each request. The object may also hold interface port suppliers looked up by
 * name and per-element parameter overrides kept in an identity map. hashCode covers design
 * identity and the compact values only, while equals also compares the per-element overrides, so
 * equal objects always hash the same. Instances come from the static factories; create is the only
 * one that rejects null arguments.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance.InterfacePortInstanceSupplier;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELParamKeyValueCompact;
import ro.evvono.dvt.model.reflection.ArrayOfInstancesBlockElement;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Models a specialization of an {@link IRfNamedElement}
 */
public class ELSpecialization implements Comparable{
	
	/**
	 * Shared instance with no design and no values; with a null design it hashes on the values
	 * alone and compares as 0 against anything.
	 */
	public static final ELSpecialization defaultSpecialization = 
			new ELSpecialization(null, ELParamValues.EMPTY_CASE_SENSITIVE, null, null);

	private final IELDesign design;
	/**
	 * Filled by toCompacts in the constructor, so the array must already be in compact form
	 * whenever matches or compareSpecialization casts its entries.
	 */
	private final Object[] paramValues;
	/**
	 * Stays null until putInterfacePort first adds to it; null means the specialization has no
	 * interface ports.
	 */
	private Map<String, InterfacePortInstanceSupplier> interfacePorts;
	
	// internal used map to hold param value overwrites for specific scope elements
	private IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> paramValuesByElement;

	/**
	 * paramValues must not be null because toCompacts is called on it; the public factories pass
	 * either a checked argument or the empty constant.
	 */
	private ELSpecialization(IELDesign design, ELParamValues paramValues,
			Map<String, InterfacePortInstanceSupplier> interfacePorts,
			IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> paramValuesByElement) {
		super();
		this.design = design;
		this.paramValues = paramValues.toCompacts();	
		this.interfacePorts = interfacePorts;
		this.paramValuesByElement = paramValuesByElement;
	}
	
	public static ELSpecialization forDesign(IELDesign design) {
		return new ELSpecialization(design, ELParamValues.EMPTY_CASE_SENSITIVE, null, null);
	}
	
	public static ELSpecialization forDesignWithPorts(IELDesign design,
			Map<String, InterfacePortInstanceSupplier> interfacePorts) {
		return new ELSpecialization(design, ELParamValues.EMPTY_CASE_SENSITIVE, interfacePorts, null);
	}
	
	public static ELSpecialization forDesignAndValues(IELDesign design, ELParamValues paramValues) {
		return create(design, paramValues, null, null);
	}

	/**
	 * The only factory that validates its arguments; the other factories pass the empty value set
	 * and do not check the design.
	 */
	public static ELSpecialization create(IELDesign design, ELParamValues paramValues, 
			Map<String, InterfacePortInstanceSupplier> interfacePorts,
			IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> paramValuesByElement) {
		if (design == null) {
			throw new IllegalArgumentException("Binding cannot be null");
		}
		if (paramValues == null) {
			throw new IllegalArgumentException("Parameter values cannot be null");
		}
		return new ELSpecialization(design, paramValues, interfacePorts, paramValuesByElement);
	}
	
	/**
	 * With unwrapComplement set, the design is passed through ELUtils.unwrapEntityComplement;
	 * otherwise the design is returned unchanged.
	 */
	public IRfNamedElement getElement(boolean unwrapComplement) {
		return unwrapComplement ? ELUtils.unwrapEntityComplement(design) : design;
	}
	
	/**
	 * Call the corresponding method in the underlying SPM element
	 */
	String getDefaultNetType2() {
		// Falls back to "wire" whenever the design is not an IRfDesignElement, including when it
		// is null.
		if (design instanceof IRfDesignElement)
			return ((IRfDesignElement)design).getDefaultNetType(design);
		return "wire";
	}
	
	/**
	 * Call the corresponding method in the underlying SPM element
	 */
	void setSemanticEnable2(byte flag) {
		if (design instanceof IRfDesignElement)
			((IRfDesignElement)design).setSemanticEnable(flag);
	}	
	
	ELParamValues getParamValues(boolean checkProcessesForTraversal) {
		// Values are locked only for a non-VHDL design and only when checkProcessesForTraversal is
		// false; either condition alone unlocks them.
		boolean lockValues = !ELUtils.isVhdlElement((IRfScopeElement) design) && !checkProcessesForTraversal;
		// Builds a fresh ELParamValues from the stored array on every call.
		return paramValues != null ? ELParamValues.fromArray(paramValues, lockValues) : null;
	}
	
	ELParamValues getFilteredParamValues(Predicate<String> acceptParamName, boolean checkProcessesForTraversal) {
		boolean lockValues = !ELUtils.isVhdlElement((IRfScopeElement) design) && !checkProcessesForTraversal;
		return paramValues != null ? ELParamValues.fromArray(paramValues, lockValues, acceptParamName) : null;
	}	
	
	/**
	 * Cleans only a non-null design for which hasNoDefs(true) is false.
	 */
	void cleanElaboration() {
		if (design != null  && !design.hasNoDefs(true))
			design.cleanElaborationInfo();
	}
	
	boolean isArrayOfInstances() {
		return design instanceof ArrayOfInstancesBlockElement;
	}

	boolean isDefault() {
		// Identity comparison against the shared skipped element; defaultSpecialization itself has
		// a null design and so is not default by this test.
		if (design == ELConstants.skippedTypeElement)
			return true;
		return false;
	}	
	
	public ELInterfacePortInstance getInterfacePortInstance(ElementPath path, String name) {
		if (interfacePorts == null)
			return null;
		InterfacePortInstanceSupplier supplier =  interfacePorts.get(name);
		// The supplier builds an instance for the given path on every call; an unknown name yields
		// null, not an exception.
		return supplier != null ? supplier.create(path) : null;
	}
	
	public Map<String, InterfacePortInstanceSupplier> getInterfacePorts() {
		return interfacePorts;
	}
	
	public void putInterfacePort(String name, InterfacePortInstanceSupplier supplier) {
		if (interfacePorts == null)
			interfacePorts = new HashMap<String, InterfacePortInstanceSupplier>();
		interfacePorts.put(name, supplier);
	}

	public @NotNull ELParamValues getParamValuesFor(IRfInnerConstantsHolderElement elem) {
		// Lookup is by element identity, and both a missing map and a missing key give the empty
		// value set.
		return paramValuesByElement != null ? paramValuesByElement.getOrDefault(elem, ELParamValues.EMPTY_CASE_SENSITIVE) : ELParamValues.EMPTY_CASE_SENSITIVE;
	}
	
	public IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> getParamValuesByElement() {
		return paramValuesByElement;
	}

	public void setParamValuesByElement(
			IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> paramValuesByElement) {
		this.paramValuesByElement = paramValuesByElement;
	}

	/**
	 * Hash code identifies design element (using identity hash code) and parameter values.
	 * Interface ports are not considered.
	 */
	@Override
	public int hashCode() {
		return computeHash(true); 
	}
	
	public int computeHash(boolean includeDesign)  {
		final int prime = 31;
		// Worked example with the design excluded and values a, b: the result starts at 31,
		// becomes 31*31 + hash(a) = 961 + hash(a), then 31*(961 + hash(a)) + hash(b).
		int result = prime + ((design == null || !includeDesign) ? 0 : System.identityHashCode(design));
		if (paramValues != null) {
			for (Object param : paramValues) {
				result = prime * result + param.hashCode();
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Default equality compares design identity, values and per-element overrides, with
		// unpacked values included and interface ports ignored.
		return matches(obj, true, false, false);
	}

	public boolean matches(Object obj, boolean considerDesign, boolean skipUnpacked, boolean considerInterfacePorts) {
		if (this == obj)
			return true;
		if (!(obj instanceof ELSpecialization))
			return false;
		ELSpecialization other = (ELSpecialization) obj;
		// Compares designs by reference, not by name.
		if (considerDesign && design != other.design)
			return false;
		// When ports are considered, two specializations match only if neither has any ports, so a
		// port map on either side makes the result false.
		if (considerInterfacePorts && ((interfacePorts != null) || (other.interfacePorts != null)))
			return false;
		
		int length = paramValues.length;
		if (other.paramValues.length != length)
			return false;		
		for (int i = 0; i < length; i++) {
			//at this moment all parameters should be IELParamKeyValueCompact
			if (!(paramValues[i] instanceof IELParamKeyValueCompact) || !(other.paramValues[i] instanceof IELParamKeyValueCompact))
				return false;

			// skipUnpacked is handed to each value's own matches, which decides what to ignore.
			if (!((IELParamKeyValueCompact)paramValues[i]).matches((IELParamKeyValueCompact)other.paramValues[i], skipUnpacked)) 
				return false;
		}
		
		// A null map and an empty map are not treated as equal; keys are looked up by identity and
		// values compared with sameValues.
		if (paramValuesByElement != null) {
			if (other.paramValuesByElement == null || paramValuesByElement.size() != other.paramValuesByElement.size())
				return false;
			for (Map.Entry<? extends IRfConstantsHolderElement, ELParamValues> entry : paramValuesByElement.entrySet()) {
				ELParamValues otherParamValues = other.paramValuesByElement.get(entry.getKey());
				if (otherParamValues == null) {
					return false;
				}
				if (!otherParamValues.sameValues(entry.getValue()))
					return false;
			}
		} else if (other.paramValuesByElement != null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Orders specializations by design name, then by parameter values, then by the presence of interface ports.
	 */
	public int compareSpecialization(ELSpecialization other) {				
		// Any missing design or value array makes the pair compare as equal.
		if ((design == null) || (other.design == null) || (paramValues == null) || (other.paramValues == null)) {
			return 0;
		}
		int result = design.getName().compareTo(other.design.getName());
		if (result != 0)
			return result;
		// Only the common prefix is compared, so values [a] and [a, b] give 0 here and the order
		// falls to the port check.
		int min = Math.min(paramValues.length, other.paramValues.length);
		for (int i = 0; i < min; i++) {
			//at this moment all parameters should be IELParamKeyValueCompact
			IELParamKeyValueCompact p1 = (IELParamKeyValueCompact)paramValues[i];
			IELParamKeyValueCompact p2 = (IELParamKeyValueCompact)other.paramValues[i];
			// Values are ordered by their string form, lexicographically.
			result = p1.toString().compareTo(p2.toString());
			if (result != 0)
				return result;		
		}
		boolean thisHasPorts = interfacePorts != null;
		boolean otherHasPorts = other.interfacePorts != null;
		// A specialization without interface ports sorts before one with them.
		return thisHasPorts == otherHasPorts ? 0 : (thisHasPorts ? 1 : -1);
	}

	@Override
	public int compareTo(Object o) {
		// Casts directly, so comparing with any other type throws ClassCastException.
		return compareSpecialization((ELSpecialization)o);
	}
	
}
