/*
 * Represents one class in the xvm hierarchy, tied to the factory that built it and to an
 * `RfXvmType`. The instances declared inside it are kept in two maps that the first
 * `addChildInstance` call creates: one keyed by the instance itself and one keyed by the left-hand
 * field. Package code sets the registered fields, and `toString` lists the factory's own ports for
 * this class followed by those fields. `deepClean` tears down the whole child subtree and leaves
 * the object with null references.
 */
package ro.evvono.vlogdt.model.reflection.xvm;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;

public class RfXvmObject extends RfXvmBase implements IRfVHBreadcrumbElement {
	private static final long serialVersionUID = 1L;

	private RfXvmFactory fFactory;
	private RfClass fRfClass;
	private RfXvmFactory.RfXvmType fType;

	/**
	 * Each instance maps to itself so that `getChildInstance(inst)` can return the stored entry
	 * equal to a probe; `LinkedHashMap` keeps insertion order for `getChildInstances`.
	 */
	private Map<RfXvmObjectInstance, RfXvmObjectInstance> fChildInstances;
	/**
	 * Keyed by reference identity, so two distinct but equal `RfField` objects keep separate
	 * entries; a null left-hand field is also a valid key here.
	 */
	private Map<RfField, RfXvmObjectInstance> fChildInstancesByLhField;

	private List<RfXvmField> fRegisteredFields;

	private boolean fIsFactoryRegistered;

	public RfXvmObject(RfXvmFactory factory, RfClass rc, RfXvmFactory.RfXvmType type, boolean isFactoryRegistered) {
		fRfClass = rc;
		fFactory = factory;
		fType = type;
		fIsFactoryRegistered = isFactoryRegistered;
	}

	public boolean isFactoryRegistered() {
		return fIsFactoryRegistered;
	}

	public RfXvmFactory getFactory() {
		return fFactory;
	}

	public RfXvmFactory.RfXvmType getType() {
		return fType;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return fRfClass;
	}

	public RfClass getRfClass() {
		return fRfClass;
	}

	/**
	 * A second instance with the same field object replaces the first in the field map. If an
	 * equal instance is already present, the map keeps the original key, the value becomes `inst`,
	 * and the earlier value is returned; otherwise the result is null.
	 */
	RfXvmObjectInstance addChildInstance(RfXvmObjectInstance inst) {
		if (fChildInstances == null) {
			fChildInstances = new LinkedHashMap<RfXvmObjectInstance, RfXvmObjectInstance>();
		}
		if (fChildInstancesByLhField == null) {
			fChildInstancesByLhField = new IdentityHashMap<RfField, RfXvmObjectInstance>();
		}
		fChildInstancesByLhField.put(inst.getLHField(), inst);
		return fChildInstances.put(inst, inst);
	}

	/**
	 * Returns null both before any child was added and when no instance was added for this exact
	 * field object.
	 */
	public RfXvmObjectInstance getChildInstance(RfField lhField) {
		return (fChildInstancesByLhField == null) ? null : fChildInstancesByLhField.get(lhField);
	}

	RfXvmObjectInstance getChildInstance(RfXvmObjectInstance inst) {
		return (fChildInstances == null) ? null : fChildInstances.get(inst);
	}

	public boolean hasChildInstance(RfXvmObjectInstance inst) {		
		return (fChildInstances == null) ? false : fChildInstances.containsKey(inst);
	}
	
	/**
	 * Returns null, not an empty collection, before the first add; otherwise a live view of the
	 * map values.
	 */
	Collection<RfXvmObjectInstance> getChildInstances() {
		return (fChildInstances == null) ? null : fChildInstances.values();
	}

	/**
	 * Reports false both before any add and when the map exists but is empty.
	 */
	public boolean hasChildInstances() {
		return ((fChildInstances == null || fChildInstances.isEmpty()) ? false : true);
	}

	@Override
	public String getName() {
		// After `deepClean` the class is null, so the name becomes the empty string.
		if (fRfClass == null)
			return "";
		return fRfClass.getName();
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return getNamedElement().getEnclosingScope();
	}

	List<RfXvmField> getRegisteredFields() {
		return fRegisteredFields;
	}

	void setRegisteredFields(List<RfXvmField> fields) {
		fRegisteredFields = fields;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append((fRfClass != null) ? fRfClass.toString() : "");
		// Needs `fFactory`, so calling `toString` after `deepClean` throws `NullPointerException`.
		List<RfXvmPort> ownPorts = fFactory.getOwnPorts(fRfClass);
		if (!ownPorts.isEmpty()) {
			sb.append("\n    [Ports:");
			for (RfXvmPort rfXvmPort : ownPorts) {
				sb.append(rfXvmPort.toString() + ", ");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append("]");
		}

		if (fRegisteredFields != null && !fRegisteredFields.isEmpty()) {
			sb.append("\n    [Fields:");
			for (RfXvmField rfXvmField : fRegisteredFields) {
				sb.append(rfXvmField.toString() + ", ");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append("]");
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fRfClass == null) ? 0 : fRfClass.hashCode());
		result = prime * result + ((fType == null) ? 0 : fType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check, so an `RfXvmComponent` never equals an `RfXvmObject`, even with
		// the same class and type.
		if (getClass() != obj.getClass())
			return false;
		RfXvmObject other = (RfXvmObject) obj;
		if (fRfClass == null) {
			if (other.fRfClass != null)
				return false;
		} else if (!fRfClass.equals(other.fRfClass))
			return false;
		if (fType != other.fType)
			return false;
		return true;
	}

	@Override
	public void deepClean() {
		fFactory = null;
		fRfClass = null;
		fType = null;

		if (fChildInstances != null) {
			for (java.util.Map.Entry<RfXvmObjectInstance, RfXvmObjectInstance> entry : fChildInstances.entrySet()) {
				entry.getKey().deepClean();
			}
			// The keys were mutated by their own `deepClean` above. `clear` does no hash lookups,
			// so their changed hash codes do not matter here.
			fChildInstances.clear();
		}
		fChildInstances = null;

		if (fChildInstancesByLhField != null) {
			for (java.util.Map.Entry<RfField, RfXvmObjectInstance> entry : fChildInstancesByLhField.entrySet()) {
				entry.getValue().deepClean();
			}
			fChildInstancesByLhField.clear();
		}
		fChildInstancesByLhField = null;

		if (fRegisteredFields != null) {
			for (RfXvmField rfXvmField : fRegisteredFields) {
				rfXvmField.deepClean();
			}
			fRegisteredFields.clear();
		}
		fRegisteredFields = null;

		fIsFactoryRegistered = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends IRfVHBreadcrumbElement> getAllVHChildren() {
		// Children come from the factory's static helper rather than from this object's maps.
		return RfXvmFactory.getChildInstances(this);
	}
}
