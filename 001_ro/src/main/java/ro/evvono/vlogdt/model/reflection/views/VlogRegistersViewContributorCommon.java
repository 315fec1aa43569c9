/*
 * Builds the Registers View content for a project from its XVM object model. A per-project cache
 * finds the register block and register base classes in uvm_pkg, or in ovm_pkg when uvm_pkg is
 * absent. Subclasses of the block class that are never nested in another block become the roots,
 * cached in rootInstances until refresh or onActivate clears them. From those roots the code
 * builds a tree of XXVMRegBlock and XXVMRegister nodes, or a flat register list named by dotted
 * paths. It also keeps registerCount and notifies attached RegistersView listeners when a
 * computation is done.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.LimitExceededException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEventType;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModelStateListener;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegister;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

/**
 * Common contributor implementation. Dedicated to implement caching, common functions, common contributor maintainability.
 */
public abstract class VlogRegistersViewContributorCommon implements IVlogRegistersViewContributor {

	// @formatter:off
	/**
	 * Registers View listeners notified when the model computation is done
	 */
	private List<IDVTModelStateListener> listeners = new ArrayList<>();
	// @formatter:on

	/**
	 * Name of the register configuration argument holding the access rights
	 */
	private static final String RIGHTS_ARGUMENT = "rights";

	/**
	 * Name of the register configuration call
	 */
	private static final String ADD_REG_CALL = "add_reg";

	/**
	 * Value returned by getElementCount. Its meaning depends on the last call: getRegBlocks leaves
	 * the number of registers in the trees it built, computeRootInstances an estimate per root
	 * class, and getAllRegBlocks the size of the flat list.
	 */
	private long registerCount;
	/**
	 * Used to identify multiple roots 
	 */
	private List<RfXvmObjectInstance> rootInstances;
	/**
	 * Cache related to registers based on project
	 */
	private final Map<IProject, VlogRegistersCache> cacheByProject = new HashMap<>();

	/**
	 * Looks up one project's register base classes lazily. initialize returns this without marking
	 * success while the factory or project is not ready, so a later call retries; it returns null
	 * when no package or class is found.
	 */
	private static class VlogRegistersCache {

		private IProject project;
		private RfClass regClass, regBlockClass;
		/**
		 * Holds "uvm" or "ovm", depending on which package was found. It stays null when neither
		 * exists, and initialize then returns before using it.
		 */
		private String libPrefix;
		/**
		 * Set only after both base classes resolve, so a partly failed lookup is repeated on the
		 * next initialize.
		 */
		private boolean initialized;

		public VlogRegistersCache(IProject project) {
			this.project = project;
		}

		/**
		 * Restricts the getMember lookup to package elements.
		 */
		private static final Set<Class<? extends IRfNamedElement>> REGISTER_PACKAGE_TYPES = new HashSet<>(
				Arrays.asList(RfPackage.class));

		public VlogRegistersCache initialize() {
			if (initialized) {
				return this;// no need to reinitialize more than once
			}
			RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
			if (!xvmFactory.isInitDone()) {
				return this;
			}
			RfProject rfproject = XVlogContributorUtils.getVlogProject(project);
			if (rfproject == null) {
				return this;
			}

			IRfNamedElement pkg;
			// uvm_pkg is tried first, so it wins when a project has both libraries.
			pkg = rfproject.getMember("uvm_pkg", REGISTER_PACKAGE_TYPES, null, true, false, false, false, true);
			if (pkg != null) {
				libPrefix = "uvm";
			} else {
				pkg = rfproject.getMember("ovm_pkg", REGISTER_PACKAGE_TYPES, null, true, false, false, false, true);
				if (pkg != null) {
					libPrefix = "ovm";
				}
			}
			// Also covers the case where neither package was found and pkg is still null.
			if (!(pkg instanceof RfPackage)) {
				return null;
			}
			// Class names come from the prefix; for example "uvm" gives uvm_reg_block here and
			// uvm_reg below.
			IRfNamedElement regBlockClassMember = pkg.getLocalMember(null, libPrefix + "_reg_block", null);
			if (!(regBlockClassMember instanceof RfClass)) {
				DVTLogger.INSTANCE.logError(
						"Static Registers View: Failed to find " + libPrefix + "_reg_block in " + pkg.getName());
				return null;
			}
			IRfNamedElement regClassMember = pkg.getLocalMember(null, libPrefix + "_reg", null);
			if (!(regClassMember instanceof RfClass)) {
				DVTLogger.INSTANCE.logError(
						"Static RegistersView: Failed to find " + libPrefix + "_reg in " + pkg.getName());
				return null;
			}
			regBlockClass = (RfClass) regBlockClassMember;
			regClass = (RfClass) regClassMember;
			initialized = true;
			return this;
		}

		public RfClass getRegClass() {
			return regClass;
		}

		public RfClass getRegBlockClass() {
			return regBlockClass;
		}

		/**
		 * Null-tolerant accessors, because getCache can yield null when initialize fails.
		 */
		public static RfClass getRegBlockClassOf(VlogRegistersCache vrc) {
			return vrc == null ? null : vrc.getRegBlockClass();
		}

		public static RfClass getRegClassOf(VlogRegistersCache vrc) {
			return vrc == null ? null : vrc.getRegClass();
		}

		/**
		 * Clears all lookup results so the next initialize repeats the package and class search.
		 */
		public void reset() {
			regBlockClass = regClass = null;
			libPrefix = null;
			initialized = false;
		}
	}

	/**
	 * Register block sorting using {@link IRegistersViewContributor#sortRegBlocks(List)}
	 */
	@Override
	public void populateBlocks(List<IXXVMRegBlock> list, boolean computeSizeAndElementCount) {
		// Ignores computeSizeAndElementCount and only sorts the given list in place.
		IRegistersViewContributor.sortRegBlocks(list);
	}

	/**
	 * A new cache stores the result of initialize, which can be null, and the fresh object is
	 * still returned. The next call then finds no entry and builds another cache. An existing
	 * entry is re-initialized, which does nothing once it has succeeded.
	 */
	private synchronized VlogRegistersCache getCache(IProject project) {
		VlogRegistersCache vrc = cacheByProject.get(project);
		if (vrc != null) {
			return vrc.initialize();
		}
		vrc = new VlogRegistersCache(project);
		cacheByProject.put(project, vrc.initialize());
		return vrc;
	}

	/**
	 * When refreshing the view call to clear cache
	 */
	@Override
	public void refresh() {
		// Resets each cached lookup before dropping the entries. Clearing rootInstances forces the
		// next getRegBlocks, getRootPaths or getAllRegBlocks call to recompute the roots.
		for (VlogRegistersCache vrc : cacheByProject.values()) {
			if (vrc != null) {
				vrc.reset();
			}
		}
		cacheByProject.clear();
		rootInstances = null;
		registerCount = 0;
	}

	/**
	 * Returns register blocks
	 */
	@Override
	public List<? extends IXXVMRegBlock> getRegBlocks(IProject project, IProgressMonitor monitor) {
		// The count is zeroed here and again after a fresh root computation, discarding the
		// estimate from computeRootInstances. attachChildren then recounts one per register it
		// actually attaches.
		this.registerCount = 0;
		List<XXVMRegBlock> vhRegBlockList = new ArrayList<>();
		final RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		if (xvmFactory == null || !xvmFactory.isInitDone()) {
			return Collections.emptyList();
		}
		if (rootInstances == null) {
			rootInstances = computeRootInstances(project, monitor);
			this.registerCount = 0;
		}
		if (rootInstances == null) {
			return vhRegBlockList;
		}

		// Each root is skipped when its object is missing or its class has no registered object in
		// the factory.
		for (RfXvmObjectInstance rootInstance : rootInstances) {
			RfXvmObject rootObject = rootInstance.getObject();
			IXXVMRegBlock parentBlock = null;
			XXVMRegBlock vhRegBlock = createRegBlock(rootInstance, parentBlock);
			if (vhRegBlock == null || rootObject == null || xvmFactory.getRegisteredObject(rootObject.getRfClass()) == null) {
				continue;
			}
			// Builds the whole subtree eagerly, unlike getRootPaths, which leaves children to
			// collectItems.
			attachChildren(vhRegBlock, project);

			vhRegBlockList.add(vhRegBlock);
		}
		return vhRegBlockList;
	}

	/**
	 * Children are read from the factory object registered for the block's class, so every block
	 * of the same class gets the same children. Block subclasses are checked before register
	 * subclasses and recursed into, registers are counted, and other children are ignored.
	 */
	private void attachChildren(XXVMRegBlock parentBlock, IProject project) {
		VlogRegistersCache vrc = getCache(project);
		final RfClass regBlockClass = VlogRegistersCache.getRegBlockClassOf(vrc);
		final RfClass regClass = VlogRegistersCache.getRegClassOf(vrc);
		final RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		if (xvmFactory == null || !xvmFactory.isInitDone()) {
			return;
		}
		// The named element class was set from the instance's object in createRegBlock, and it is
		// cast back to RfClass for the factory lookup.
		RfXvmObject object = xvmFactory.getRegisteredObject((RfClass) parentBlock.getNamedElementClass());
		if (object == null) {
			return;
		}
		List<RfXvmObjectInstance> childInstances = RfXvmFactory.getChildInstances(object);

		for (RfXvmObjectInstance instance : childInstances) {
			RfXvmObject childObject = instance.getObject();
			final RfClass rfClass = childObject.getRfClass();
			if (rfClass.isChildOfClass(regBlockClass)) {
				XXVMRegBlock vhRegBlock = createRegBlock(instance, parentBlock);
				attachChildren(vhRegBlock, project);
				parentBlock.addChild(vhRegBlock);
			} else if (rfClass.isChildOfClass(regClass)) {
				final XXVMRegister register = createRegister(instance, null, parentBlock);
				parentBlock.addChild(register);
				this.registerCount++;
			}
		}
		// Sorted once all children are added, so the order is the same at every level.
		IRegistersViewContributor.sortRegBlocks(parentBlock.getChildren());
	}

	/**
	 * Returns tree paths
	 */
	@Override
	public List<TreePath> getRootPaths(IProgressMonitor monitor, IProject project) {

		// Shares the lazily computed roots with getRegBlocks. The blocks made here get no
		// children; collectItems computes a block's children when asked.
		if (rootInstances == null) {
			rootInstances = computeRootInstances(project, monitor);
		}
		if (rootInstances == null || rootInstances.isEmpty()) {
			return Collections.emptyList();
		}

		List<TreePath> rootPaths = new ArrayList<>();
		int ct = 0;
		for (RfXvmObjectInstance rootInstance : rootInstances) {
			IXXVMRegBlock parentBlock = null;
			XXVMRegBlock vhRegBlock = createRegBlock(rootInstance, parentBlock);
			// ct gives each root path a distinct index in root order, so blocks with equal names
			// still get separate paths.
			TreePath rootPath = TreePath.appendSegment(TreePath.ROOT, vhRegBlock.getName(), ct++);
			rootPath.setElement(vhRegBlock);
			rootPaths.add(rootPath);
		}
		return rootPaths;
	}

	/**
	 * Returns root instances based on given project and progress monitor
	 */
	private List<RfXvmObjectInstance> computeRootInstances(IProject project, IProgressMonitor monitor) {
		final RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		if (xvmFactory == null || !xvmFactory.isInitDone()) {
			return null;
		}
		VlogRegistersCache vrc = getCache(project);
		RfClass regClass = VlogRegistersCache.getRegClassOf(vrc);
		RfClass regBlockClass = VlogRegistersCache.getRegBlockClassOf(vrc);
		if (regClass == null || regBlockClass == null) {
			return null;
		}

		final Map<RfXvmObject, List<RfXvmObjectInstance>> rootToUvmRegisterBlocks = new IdentityHashMap<>();
		final Map<RfXvmObject, List<RfXvmObjectInstance>> rootToTransitiveUvmRegisterBlocks = new IdentityHashMap<>();

		Set<RfClass> registerBlockChildren = new LinkedHashSet<>();
		// Fills the set with every subclass of the block class, at any depth.
		regBlockClass.getChildrenRecursive(registerBlockChildren);
		if (registerBlockChildren == null || registerBlockChildren.isEmpty()) {
			return null;
		}

		Set<RfXvmObject> rootsOfInterest = new HashSet<>();
		for (RfClass childClass : registerBlockChildren) {
			RfXvmObject rbInstance = xvmFactory.getRegisteredObject(childClass);
			if (rbInstance == null) {
				continue;
			}
			// These instances are kept per object and become the returned root instances if the
			// object survives as a root.
			List<RfXvmObjectInstance> roots = VlogVHBreadcrumbUtils.getInstance().computeXVMInstances(
					XVlogContributorUtils.getVlogProject(project), rbInstance, Integer.MAX_VALUE, monitor);
			// Classes with no instances or no child instances are never candidates.
			if (roots == null || roots.isEmpty()) {
				continue;
			}

			List<RfXvmObjectInstance> directChildren = RfXvmFactory.getChildInstances(rbInstance);
			if (directChildren == null || directChildren.isEmpty()) {
				continue;
			}

			// only use the non-registers from the block children
			List<RfXvmObjectInstance> directChildrenReg = new ArrayList<>();
			for (RfXvmObjectInstance directChildren_ : directChildren) {
				RfClass rfClass = directChildren_.getObject().getRfClass();
				if (rfClass != null && rfClass.isChildOfClass(regBlockClass)
						&& !rfClass.isChildOfClass(regClass)) {
					directChildrenReg.add(directChildren_);
				}
			}
			// Added only after both checks pass, so every candidate has entries in both identity
			// maps.
			rootsOfInterest.add(rbInstance);
			rootToUvmRegisterBlocks.put(rbInstance, directChildrenReg);
			rootToTransitiveUvmRegisterBlocks.put(rbInstance, roots);
		}

		if (rootToUvmRegisterBlocks.isEmpty()) {
			return null;
		}
		// compute the top-most parents for each root
		for (Map.Entry<RfXvmObject, List<RfXvmObjectInstance>> rootToBlocksEntry : new LinkedHashSet<>(
				rootToUvmRegisterBlocks.entrySet())) {
			List<RfXvmObjectInstance> blocks = rootToBlocksEntry.getValue();
			if ((blocks == null) || blocks.isEmpty()) {
				continue;
			}

			for (RfXvmObjectInstance instance : blocks) {
				try {
					// Removes this child block and all its block descendants from the candidates.
					// For example, with A holding B and B holding C, A's entry removes B and C,
					// leaving A as the only root.
					collectRoots(regClass, regBlockClass, rootsOfInterest, instance.getObject(), 0);
				} catch (LimitExceededException ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
			}

		}
		List<RfXvmObject> allRootsAsList = new ArrayList<>(rootsOfInterest);
		// Sorted by name so the roots come in a stable order between runs.
		allRootsAsList.sort((a, b) -> a.getName().compareTo(b.getName()));

		List<RfXvmObjectInstance> rootList = new ArrayList<>();
		this.registerCount = 0;
		for (RfXvmObject root : allRootsAsList) {
			List<RfXvmObjectInstance> mod = rootToTransitiveUvmRegisterBlocks.get(root);
			if (mod == null || mod.isEmpty()) {
				continue;
			}

			rootList.addAll(mod);

			try {
				// Counts the registers of the first instance's object and multiplies by the
				// instance count, because all instances share one object's children. For example,
				// 3 instances of a block holding 5 registers give 15.
				this.registerCount += countRegisters(mod.get(0), regBlockClass, regClass, 0) * mod.size();
			} catch (LimitExceededException ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		}

		// Sent whenever this point is reached, even when no root had instances.
		notifyListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_DONE));

		List<RfXvmObjectInstance> ret = new ArrayList<>();
		Collections.sort(rootList, (a, b) -> a.getName().compareTo(b.getName()));
		ret.addAll(rootList);
		return ret;
	}

	/**
	 * Returns the number of register children under the instance's object, recursing through child
	 * blocks. A child whose class extends both base classes counts as a register. Children of any
	 * other class are ignored. The depth guard throws once depth reaches Integer.MAX_VALUE, and
	 * callers log it.
	 */
	private long countRegisters(RfXvmObjectInstance instance, RfClass regBlockClass, RfClass regClass, int depth)
			throws LimitExceededException {
		if (depth >= Integer.MAX_VALUE) {
			throw new LimitExceededException("Limit excedeed while counting registers model roots!");
		}
		if (instance == null) {
			return 0;
		}
		RfXvmObject object = instance.getObject();
		if (object == null) {
			return 0;
		}
		List<RfXvmObjectInstance> childInstances = RfXvmFactory.getChildInstances(object);
		if (childInstances == null || childInstances.isEmpty()) {
			return 0;
		}
		long count = 0;
		for (RfXvmObjectInstance childInstance : childInstances) {
			RfXvmObject childObject = childInstance.getObject();
			if (childObject == null || childObject.getRfClass() == null) {
				continue;
			}
			final RfClass rfClass = childObject.getRfClass();
			if (rfClass.isChildOfClass(regBlockClass) && !rfClass.isChildOfClass(regClass)) {
				count += countRegisters(childInstance, regBlockClass, regClass, ++depth);
			} else if (rfClass.isChildOfClass(regClass)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Removes childObject from the candidates, then recurses into every child whose class is a
	 * block but not a register. Register children and children of other classes are left alone. It
	 * throws LimitExceededException when depth reaches Integer.MAX_VALUE.
	 */
	private void collectRoots(RfClass regClass, RfClass regBlockClass, Set<RfXvmObject> rootsOfInterest,
			RfXvmObject childObject, int depth) throws LimitExceededException {
		if (depth >= Integer.MAX_VALUE) {
			throw new LimitExceededException("Limit excedeed while computing registers model roots!");
		}

		rootsOfInterest.remove(childObject);
		List<RfXvmObjectInstance> instances = RfXvmFactory.getChildInstances(childObject);
		if (instances == null || instances.isEmpty()) {
			return;
		}
		for (RfXvmObjectInstance childInstance : instances) {
			RfXvmObject obj = childInstance.getObject();
			RfClass rfClass = obj.getRfClass();
			if (rfClass == null || !rfClass.isChildOfClass(regBlockClass) || rfClass.isChildOfClass(regClass)) {
				continue;
			}
			collectRoots(regClass, regBlockClass, rootsOfInterest, obj, ++depth);
		}
	}

	/**
	 * Returns all register blocks.
	 */
	@Override
	public List<XXVMRegister> getAllRegBlocks(IProject project, IProgressMonitor monitor) {
		if (rootInstances == null) {
			rootInstances = computeRootInstances(project, monitor);
		}
		if (rootInstances == null || rootInstances.isEmpty()) {
			return Collections.emptyList();
		}
		/**
		 * The map of registers grouped by roots.
		 */
		Map<RfXvmObjectInstance, Map<String, RfXvmObjectInstance>> groups = new LinkedHashMap<>();
		for (RfXvmObjectInstance uvmRootInstance : rootInstances) {
			List<RfXvmObjectInstance> directChildren = RfXvmFactory.getChildInstances(uvmRootInstance.getObject());
			if (directChildren == null || directChildren.isEmpty()) {
				continue;
			}
			Deque<String> fullPath = new ArrayDeque<>();
			// Paths start at the root's name. For example, root top with child block blk and
			// register r0 gives top.blk.r0.
			fullPath.add(uvmRootInstance.getName());
			// Registers with the same full name overwrite each other, keeping the one seen last.
			// Iteration order is unspecified, so each group is sorted below.
			Map<String, RfXvmObjectInstance> registerFullNameToRegisterInstance = new HashMap<>();
			try {
				// A failure is logged, and the registers gathered so far are still kept in the
				// group.
				collectRegisterLeaves(directChildren, registerFullNameToRegisterInstance, fullPath, 0, project,
						monitor);
			} catch (LimitExceededException ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
			groups.put(uvmRootInstance, registerFullNameToRegisterInstance);
		}

		List<XXVMRegister> ret = new ArrayList<>();
		for (Map.Entry<RfXvmObjectInstance, Map<String, RfXvmObjectInstance>> entry : groups.entrySet()) {
			final List<XXVMRegister> retGroup = new ArrayList<>();
			Map<String, RfXvmObjectInstance> registerFullNameToRegisterInstance = entry.getValue();
			if (registerFullNameToRegisterInstance == null || registerFullNameToRegisterInstance.isEmpty()) {
				continue;
			}

			for (Map.Entry<String, RfXvmObjectInstance> entry2 : registerFullNameToRegisterInstance.entrySet()) {
				String registerName = entry2.getKey();
				RfXvmObjectInstance registerInstance = entry2.getValue();
				XXVMRegister regBlock = createRegister(registerInstance, registerName, null);
				regBlock.addCreateCalls(registerInstance.getCreateCalls());
				retGroup.add(regBlock);
			}
			Collections.sort(retGroup, (a, b) -> a.getFullName().compareTo(b.getFullName()));
			// The listener call below runs once per non-empty group, each time with the running
			// total.
			ret.addAll(retGroup);
			this.registerCount = ret.size(); // for reg list equivalent of calculating registerCount is just the
												// number of registers
			notifyListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_DONE));
		}
		return ret;
	}

	/**
	 * Walks the child instances depth first, pushing each name onto fullPath. A register child
	 * records its dotted path, and a block child recurses into its own children. Every branch that
	 * moves to the next sibling first pops the name it pushed. Cancellation stops the walk and
	 * leaves the map partly filled.
	 */
	private void collectRegisterLeaves(List<RfXvmObjectInstance> childInstances,
			Map<String, RfXvmObjectInstance> registerFullNameToRegisterInstance, Deque<String> fullPath, int depth,
			IProject project, IProgressMonitor monitor) throws LimitExceededException {

		if (depth >= Integer.MAX_VALUE) {
			throw new LimitExceededException("Limit exceeded when trying to compute register leafs");
		}

		if (monitor.isCanceled()) {
			return;
		}
		// The cache is looked up again on each recursive call. A missing base class ends this
		// level with nothing recorded.
		VlogRegistersCache vrc = getCache(project);
		final RfClass vhRegBlockClass = VlogRegistersCache.getRegBlockClassOf(vrc);
		final RfClass vhRegClass = VlogRegistersCache.getRegClassOf(vrc);
		if (vhRegClass == null || vhRegBlockClass == null) {
			return;
		}
		for (RfXvmObjectInstance instance : childInstances) {
			if (monitor.isCanceled()) {
				return;
			}
			fullPath.add(instance.getName());
			if (monitor.isCanceled()) {
				return;
			}
			RfClass rfClass = instance.getObject().getRfClass();
			if (rfClass == null) {
				// The name pushed above is removed before skipping, so it does not stay in
				// fullPath for the rest of the siblings.
				fullPath.removeLast();
				continue;
			}
			// The register check comes before the block check here, so a class extending both is
			// recorded as a register.
			if (rfClass.isChildOfClass(vhRegClass)) {
				String registerFullName = DVTStringUtil.joinIterable(new ArrayList<>(fullPath), ".");
				registerFullNameToRegisterInstance.put(registerFullName, instance);
				fullPath.removeLast();
				continue;
			}
			if (rfClass.isChildOfClass(vhRegBlockClass)) {
				List<RfXvmObjectInstance> grandChildInstances = RfXvmFactory
						.getChildInstances(instance.getObject());
				// A block with no children contributes nothing, and its name is popped.
				if (grandChildInstances == null || grandChildInstances.isEmpty()) {
					fullPath.removeLast();
					continue;
				}
				collectRegisterLeaves(grandChildInstances, registerFullNameToRegisterInstance, fullPath, ++depth,
						project, monitor);
			}
			// Pops the name of the current child after its subtree has been walked.
			fullPath.removeLast();
		}

	}

	/**
	 * Computes the children (register blocks and registers) of the given target block.
	 * 
	 * @return null if the project has no registers, the computation is canceled or the register classes are missing,
	 *         otherwise the sorted list of children.
	 */
	@Override
	public List<Object> collectItems(Object target, boolean includeRegisters, IProject project,
			IProgressMonitor monitor) {
		if (!hasRegisters(project)) {
			return null;
		}
		final RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		if (xvmFactory == null || !xvmFactory.isInitDone()) {
			return Collections.emptyList();
		}

		List<Object> regBlocks = new ArrayList<>();
		// Cancellation at this point gives null. Cancellation during the loop below instead
		// returns the items gathered so far.
		if (monitor.isCanceled()) {
			return null;
		}
		VlogRegistersCache vrc = getCache(project);
		final RfClass vhRegBlockClass = VlogRegistersCache.getRegBlockClassOf(vrc);
		final RfClass vhRegClass = VlogRegistersCache.getRegClassOf(vrc);
		if (vhRegClass == null || vhRegBlockClass == null) {
			return null;
		}
		if (!(target instanceof IXXVMRegBlock)) {
			return Collections.emptyList();
		}
		IXXVMRegBlock parentBlock = (IXXVMRegBlock) target;
		// Children come from the factory object registered for the target's class, as in
		// attachChildren.
		RfXvmObject object = xvmFactory.getRegisteredObject((RfClass) parentBlock.getNamedElementClass());
		if (object == null) {
			return regBlocks;
		}

		List<RfXvmObjectInstance> childInstances = RfXvmFactory.getChildInstances(object);
		for (RfXvmObjectInstance childInstance : childInstances) {
			if (monitor.isCanceled()) {
				return regBlocks;
			}
			RfClass rfClass = childInstance.getObject().getRfClass();
			if (rfClass == null) {
				continue;
			}
			// Only block and register children are listed. Children of any other class, or with no
			// class, are skipped.
			if (rfClass.isChildOfClass(vhRegBlockClass)) {
				regBlocks.add(createRegBlock(childInstance, parentBlock));
			} else if (rfClass.isChildOfClass(vhRegClass)) {
				regBlocks.add(createRegister(childInstance, null, parentBlock));
			}
		}
		IRegistersViewContributor.sortRegBlocks(regBlocks);
		return regBlocks;
	}

	/**
	 * Names the block after the instance. The object's named element is set as the class, which
	 * attachChildren and collectItems later use for factory lookups. The getLHField field, when
	 * present, supplies the named element and a comment cut to 100 characters. Create calls are
	 * copied from the instance.
	 */
	private static XXVMRegBlock createRegBlock(RfXvmObjectInstance instance, IXXVMRegBlock parentBlock) {

		String fullName = instance.getName();
		XXVMRegBlock rb = new XXVMRegBlock(fullName, parentBlock);
		RfXvmObject object = instance.getObject();
		if (object != null) {
			rb.setNamedElementClass(object.getNamedElement());
		}

		RfField lhField = instance.getLHField();
		if (lhField != null) {
			rb.setNamedElement(lhField);
			rb.setComment(ViewsUtils.abbreviateText(lhField.getComment(), 100, true));
		}
		rb.addCreateCalls(instance.getCreateCalls());
		return rb;
	}

	/**
	 * Builds a register node whose value starts at a 64-bit zero. Its rights come from
	 * getRightsValue with one pair of surrounding double quotes removed. The full name comes from
	 * fullNameOverride when given, otherwise from the field's label, otherwise "".
	 */
	private static XXVMRegister createRegister(RfXvmObjectInstance instance, String fullNameOverride,
			IXXVMRegBlock parent) {

		RfXvmObject object = instance.getObject();
		RfField lhField = instance.getLHField();

		String rightsStrValue = getRightsValue(lhField);
		// The length check leaves a lone quote character as it is, instead of giving substring an
		// end before its start.
		if (rightsStrValue != null && rightsStrValue.startsWith("\"") && rightsStrValue.endsWith("\"")
				&& rightsStrValue.length() > 1) {
			rightsStrValue = rightsStrValue.substring(1, rightsStrValue.length() - 1);
		}
		final String fullName;
		if (fullNameOverride != null) {
			fullName = fullNameOverride;
		} else if (lhField != null) {
			fullName = lhField.getFullNameLabel();
		} else {
			fullName = "";
		}
		XXVMRegister reg = new XXVMRegister(instance.getName(), fullName,
				ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_64), rightsStrValue, null,
				lhField != null ? lhField.getComment() : "", parent, lhField, object.getRfClass());
		reg.addCreateCalls(instance.getCreateCalls());
		reg.setComment(ViewsUtils.abbreviateText(lhField == null ? "" : lhField.getComment(), 100, true));
		return reg;
	}

	/**
	 * Finds the rights text for a register field. It scans the add_reg calls of the field's
	 * enclosing class for one whose first argument names the field, then reads that call's rights
	 * argument. A string literal is returned as written, and any other value is evaluated and
	 * shown as a display string. It returns "" when the field, the class or a matching call is
	 * missing, or when the value is empty.
	 */
	private static String getRightsValue(RfField lhField) {

		if (lhField == null) {
			return "";
		}
		RfClass paramsClass = lhField.getEnclosingScope(RfClass.class);
		if (paramsClass == null) {
			return "";
		}
		Set<MethodCall> registerConfigureCalls = RfClass.getRegisterConfigureCalls(paramsClass, ADD_REG_CALL);
		// The resolver uses a standalone elaboration manager with standard memory, no build phase,
		// no expression controls and no debug zones. It is built once per call, before any
		// argument needs evaluating.
		RfTypesResolver typesResolver = RfTypesResolver.forPath(paramsClass, null,
				new ELManager(paramsClass.getRfProject().getMixedLangProjectParent(),
						IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
						ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class),
								Collections.emptySet(), false),
						new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class)),
				0);
		for (final MethodCall registerConfigureCall : registerConfigureCalls) {
			Map<IRfFieldElement, IHidObject> map = registerConfigureCall.argumentValuesMapRaw;
			if (map == null) {
				continue;
			}
			// Only the first value produced by the map's iterator is checked against the field.
			Iterator<IHidObject> valuesIterator = map.values().iterator();
			if (valuesIterator == null || !valuesIterator.hasNext()) {
				continue;
			}
			IHidObject blockHid = valuesIterator.next();
			if (blockHid instanceof RfHidAccess) {
				// skip reg_name
				blockHid = ((RfHidAccess) blockHid).getParentHid();
			}
			if (!(blockHid instanceof Hid)) {
				continue;
			}
			final Hid hid = (Hid) blockHid;
			// The call's target must have the same name as the field, otherwise the call is
			// skipped.
			if (!lhField.getName().equals(hid.getName())) {
				continue;
			}
			for (Map.Entry<IRfFieldElement, IHidObject> regConfigureArg : map.entrySet()) {
				if (!RIGHTS_ARGUMENT.equals(regConfigureArg.getKey().getName())) {
					continue;
				}
				IHidObject value = regConfigureArg.getValue();
				// Literals are returned as their toString form, and createRegister strips the
				// surrounding quotes.
				if (value instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) value).isStringLiteral()) {
					return value.toString();
				}
				IELParamValue evaluated = ELUtils.evaluateHidObject(value, typesResolver,
						BitVectorContext.forElement((IRfNamedElement) regConfigureArg.getKey(), false),
						IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN).value;
				IELParamValue proxy = XUtils.getSelectProxy(evaluated);
				if (ELUtils.isEmptyParamValue(proxy)) {
					return "";
				}
				// The first rights argument of the first matching call decides the result; later
				// calls are not examined.
				return ELUtils.toDisplayString(proxy);
			}
		}
		return "";
	}

	/**
	 * History items have no description for this contributor.
	 * 
	 * @return always an empty string.
	 */
	@Override
	public String describeHistoryItem(HistoryItem item) {
		return "";
	}

	/**
	 * Returns whether the project has an initialized XVM factory and can therefore support the registers view
	 */
	@Override
	public boolean hasRegisters(IProject project) {

		// A null project, a missing factory or a factory still initializing all report no
		// registers.
		if (project == null) {
			return false;
		}

		final RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		if (xvmFactory == null) {
			return false;
		}

		return xvmFactory.isInitDone();
	}

	/**
	 * Only looks up the factory and discards the result. The per-project class cache here is left
	 * unchanged.
	 */
	@Override
	public void clearCache(IProject project) {
		RfVHUtils.getXvmFactory(project);
	}

	@Override
	public long getElementCount() {
		return registerCount;
	}

	/**
	 * Only RegistersView instances are kept, cast to IDVTModelStateListener. Attaching the same
	 * view twice gets it notified twice.
	 */
	@Override
	public void attachView(DVTLazyView view) {
		if (!(view instanceof RegistersView)) {
			return;
		}
		listeners.add((IDVTModelStateListener) view);
	}

	/**
	 * Calls each listener in attach order on the calling thread.
	 */
	public void notifyListeners(DVTModelEvent event) {
		for (IDVTModelStateListener listener : listeners) {
			listener.modelStateChanged(event);
		}
	}

	/**
	 * Drops all listeners, so a view must be attached again to get events.
	 */
	@Override
	public void onDeactivate() {
		listeners.clear();
	}

	/**
	 * Clears roots and count so the next request recomputes them. Unlike refresh, it keeps the
	 * per-project class caches.
	 */
	@Override
	public void onActivate() {
		rootInstances = null;
		registerCount = 0;
	}

}
