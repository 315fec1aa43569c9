package ro.evvono.dvt.elaboration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/***
 *
 * Interface providing access to elaborated instance data
 *
 */
public interface IELMemory {
	/**
	 * Add an ELInstance to this map or update current instance.
	 */
	public ELInstance putInstance(ElementPath path, ELInstance instance);

	/**
	 * Associate a ELParamValues to this map
	 */
	public ELInstance putParamValues(ElementPath path, ELParamValues values);

	/**
	 * Copy data from another instance
	 */
	public void copyFrom(IELMemory from);

	/**
	 * Get the instance at a path
	 */
	public ELInstance getInstance(ElementPath path);

	/**
	 * Get the param values associated to the instance path
	 */
	public ELParamValues getParamValues(ElementPath path);

	/**
	 * Get the design element for a design instance path.
	 */
	public IRfNamedElement getElement(ElementPath path, boolean elabScope);

	/**
	 * Whether this memory is consistent
	 */
	public boolean isConsistent();

	/**
	 * Is memory ready to use?
	 */
	public boolean isReady();

	/**
	 * Returns true if the instance at 'instancePath' is a pre-elaboration Block
	 */
	public default boolean isBlockAt(ElementPath instancePath) {
		// A missing instance is treated as not a block.
		ELInstance instance = getInstance(instancePath);
		if (instance != null && DesignUtils.isBlock(instance.getNamedElement(false)))
			return true;
		return false;
	}

	/**
	 * Selects the storage backend used for memory implementations.
	 */
	public enum ELMemoryType {
		STANDARD, FAST_UTILS, FST, MAPDB;
	}

	/**
	 * An ELInstance visitor. Used to iterate memory contents
	 *
	 */
	public interface IELMemoryVisitor {

		/**
		 * Visitors of this method parse all ELInstance entries. Return true to continue parsing or
		 * false to stop.
		 * 
		 * @return True to continue visiting, false to stop
		 */
		public default boolean visitInstance(ElementPath path, ELInstance instance) {
			// The default continues the walk, so a visitor only needs to override the callback it
			// cares about.
			return true;
		}

		/**
		 * Iterates over parameter values associated to each path
		 * 
		 * @return True to continue visiting, false to stop
		 */
		public default boolean visitParamValues(ElementPath path, ELParamValues values) {
			return true;
		}
	}

	/**
	 * Iterate over all the entries in the memory
	 */
	public void visitAll(IELMemoryVisitor visitor);

	/**
	 * Iterate over the top level children only
	 */
	public void visitChildren(IELMemoryVisitor visitor);

	/**
	 * Iterate over instances of a subtree
	 */
	public void visitSubtree(IELMemoryVisitor visitor);

	/**
	 * Return a submemory containing the instances under this path.
	 */
	public IELMemory getSubMemory(ElementPath path);

	/**
	 * Gets the entry for a path
	 */
	public default Map.Entry<ElementPath, ELInstance> getEntry(ElementPath path) {
		return null;
	}

	/**
	 * Return the instances under a scope
	 */
	public Map<ElementPath, ELInstance> getInstancesUnder(ElementPath scope, boolean countChildren);

	/**
	 * Get all instances between start and end paths scopes
	 * 
	 * @return A map containing the instances found
	 */
	public Map<ElementPath, ELInstance> getInstancesBetween(ElementPath startPath, boolean startIncl,
			ElementPath endPath, boolean endIncl, boolean inclusive);

	/**
	 * Get all instances on a specified scope
	 */
	public Map<ElementPath, ELInstance> getChildInstances(ElementPath scope);

	/**
	 * Get all the descendants under a scope
	 */
	public Map<ElementPath, ELInstance> getDescendants(ElementPath scope);

	/**
	 * Count instances found at path
	 */
	public int countInstances(ElementPath path, boolean includeUnder);

	/**
	 * Removes instances found at path
	 */
	public void removeInstance(ElementPath path);

	/**
	 * Removes and returns the instance found at path
	 */
	public ELInstance takeInstance(ElementPath path);

	/**
	 * Checks if this memory contains 'limit' instances of the specified HDL design
	 */
	public default boolean containsInstancesOf(IRfNamedElement design, boolean countNested, int limit) {
		// A limit of zero or less, or an inconsistent memory, always gives false without visiting
		// anything.
		if (design == null || !isConsistent() || limit <= 0) {
			return false;
		}
		// A one-element array lets the anonymous visitor update the count.
		final int[] found = new int[1];
		final boolean isDesignVhdlComp = DesignUtils.getDesignKind(design) == ElementKind.VHDL_COMPONENT;
		visitAll(new IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath lastPath, ELInstance entry) {
				// The walk stops at the first encrypted entry even when the limit has not been
				// reached, so later matches are not counted.
				if (found[0] >= limit || entry.isEncrypted()) {
					return false;
				}
				// A VHDL component design is matched against the pre-elaboration design of each
				// instance element rather than against its named element.
				if (isDesignVhdlComp) {
					IRfInstanceElement comp = entry.getElement();
					if (comp != null && comp.getVHDLPreElaborationDesign() == design) {
						found[0]++;
					}
					// Only this branch stops as soon as the limit is reached; the other branch
					// stops on the next entry.
					return found[0] >= limit ? false : true;
				}
				if (entry.getNamedElement(countNested) == design) {
					found[0]++;
				}
				return true;
			}
		});
		// The result is true only when exactly 'limit' matches were counted. Since counting stops
		// at the limit, this means at least 'limit' matches exist, unless an encrypted entry ended
		// the walk first.
		return found[0] == limit;
	}

	/**
	 * 
	 * Returns true if the memory contains the provided path 'limit' times
	 */
	public default boolean containsPath(final ElementPath target, int limit) {
		// A null or empty target path never matches.
		if (target == null || target.isEmpty()) {
			return false;
		}
		final int[] found = new int[1];
		visitAll(new IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath path, ELInstance entry) {
				// As above, an encrypted entry ends the walk, so paths after it are not counted.
				if (found[0] >= limit || entry.isEncrypted()) {
					return false;
				}
				// Paths are compared with equals, so equal paths stored as different objects are
				// counted too.
				if (target.equals(path)) {
					found[0]++;
				}
				return true;
			}
		});
		// A limit of zero or less is not rejected here. Zero gives true when nothing is found
		// before the walk stops.
		return found[0] == limit;
	}

	/**
	 * Find instances of the specified design, at most 'limit'
	 */
	public default List<ELInstance> findInstancesOf(IRfNamedElement model, boolean countNested, int limit) {
		// Returns an immutable empty list when there is no model or the memory is inconsistent.
		if (model == null || !isConsistent()) {
			return Collections.emptyList();
		}
		final List<ELInstance> instances = new ArrayList<>(4);
		final boolean isDesignVhdlComp = DesignUtils.getDesignKind(model) == ElementKind.VHDL_COMPONENT;
		visitAll(new IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath lastPath, ELInstance entry) {
				// Collection stops at 'limit' entries or at the first encrypted entry. A limit of
				// zero or less returns an empty list.
				if (instances.size() >= limit || entry.isEncrypted()) {
					return false;
				}
				if (isDesignVhdlComp) {
					IRfInstanceElement comp = entry.getElement();
					if (comp != null && comp.getVHDLPreElaborationDesign() == model) {
						instances.add(entry);
					}
					return true;
				}
				// Designs are matched by identity, not equals.
				if (entry.getNamedElement(countNested) == model) {
					instances.add(entry);
				}
				return true;
			}
		});
		return instances;
	}

	/**
	 * Find paths of the specified design, at most 'limit'
	 */
	public default List<ElementPath> findPathsOf(IRfNamedElement model, int limit) {
		if (model == null || !isConsistent()) {
			return Collections.emptyList();
		}
		final ElementKind designKind = DesignUtils.getDesignKind(model);
		final boolean isDesignVhdlComp = designKind == ElementKind.VHDL_COMPONENT;
		// For VHDL entities the named element is looked up with the nested flag set; other kinds
		// pass false.
		final boolean isDesignVhdlEntity = designKind == ElementKind.VHDL_ENTITY;
		final List<ElementPath> out = new ArrayList<>(4);
		visitAll(new IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath path, ELInstance entry) {
				// At most 'limit' paths are returned, in visit order.
				if (out.size() >= limit || entry.isEncrypted()) {
					return false;
				}
				if (isDesignVhdlComp) {
					IRfInstanceElement comp = entry.getElement();
					if (comp != null && comp.getVHDLPreElaborationDesign() == model) {
						out.add(path);
					}
					return true;
				}
				if (entry.getNamedElement(isDesignVhdlEntity) == model) {
					out.add(path);
				}
				return true;
			}
		});
		return out;
	}

	/**
	 * Find ELInstances pointing to the design element, at most 'limit'
	 */
	public default List<ELInstance> findInstancesFor(IRfInstanceElement model, int limit) {
		if (model == null || !isConsistent()) {
			return Collections.emptyList();
		}
		final List<ELInstance> instances = new ArrayList<>(4);
		visitAll(new IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath lastPath, ELInstance entry) {
				if (instances.size() >= limit || entry.isEncrypted()) {
					return false;
				}
				// Matches only instances whose element is the same object as 'model'.
				if (entry.getElement() == model) {
					instances.add(entry);
				}
				return true;
			}
		});
		return instances;
	}

	/**
	 * Returns the root instance
	 */
	public ELInstance getRoot();

	/**
	 * Clears this instance
	 */
	public void clear2();

	/**
	 * Returns the number of instances
	 */
	public default int size2() {
		// The default reports zero, which need not match the actual contents.
		return 0;
	}

	/**
	 * Dumps memory map for debug.
	 */
	public default void dumpTo(StringBuilder sb) {
	}

	/**
	 * Dumps instances used for a start-point
	 */
	public default void dumpTo(StringBuilder sb, ELManager manager, int entpoint) {
	}

	/**
	 * Return whether this memory is populated
	 */
	public default boolean isPopulated() {
		// The default reports the memory as populated.
		return true;
	}
}
