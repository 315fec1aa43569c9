/*
 * Static helpers that navigate from reflection elements to source locations. The targets are a
 * declaration, a port connection, a driver connection or the place where a parameter got its
 * elaborated value. goToPortConnectionOrDeclaration tries the port connection first, then (in the
 * TCNode variant) the first driver, and falls back to the declaration. Parameter jumps compute
 * their target in a background Job and open the editor on the UI thread through Utils.runNow.
 * Shared static state is the MEMBERS_* class sets and the hotswap HID cache, which
 * clearHotSwapDesignElementsHidsCache empties.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.ParamValueNumberFromConfig;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType.ParamValueTypeFromConfig;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalElementPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class DVTRfUtils {

	/**
	 * The class sets start empty here. isTypeElement tests MEMBERS_TYPES with
	 * contains(element.getClass()), so it matches the exact runtime class only; a subclass of a
	 * listed class does not match unless it is listed too.
	 */
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_DESIGN						= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_OTHERS						= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_TYPES						= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_PARAM_ELEMENT				= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_SPECIALIZED					= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_TYPES_NO_TYPE_ALIAS			= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_TYPES_NO_TYPE_PARAM			= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_GENERIC_TYPE_ELEMENTS		= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_METHOD						= new HashSet<>();
	public static final Set<Class<? extends IRfNamedElement>>			MEMBERS_CONFIG						= new HashSet<>();

	//TODO: add a cache registrator for all the hotswap members so we can clear them
	public static final Map<IRfNamedElement, Map<ParserPath, ListContainer<IHidObject>>> DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE	= new HashMap<>();

	/** Opens the source location of the given element.
	 *
	 * @param element The element to browse.
	 * @param activateEditor Whether the opened editor gets activated. */
	public static void goToDeclaration(IRfNamedElement element, boolean activateEditor) {
		// sourceOf can return null, for example for an element without a source location; then
		// nothing opens and no editor is activated.
		GoToInfo goToInfo = GoToInfo.sourceOf(element);
		if (goToInfo == null) {
			return;
		}

		goToInfo.open(DVTUtilsCommon.INSTANCE.getProject(element), activateEditor);
	}

	/**
	 * Each cached element is first told to drop its own cached map through removeCache, and only
	 * then is the shared map cleared. Clearing first would lose the keys that must be notified.
	 */
	public static void clearHotSwapDesignElementsHidsCache() {
		for (Map.Entry<IRfNamedElement, Map<ParserPath, ListContainer<IHidObject>>> entry : DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.entrySet()) {
			entry.getKey().removeCache(entry.getValue());
		}

		DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.clear();
	}

	@SuppressWarnings("unchecked")
	public static <T extends IRfNamedElement> T findScope(IRfScopeElement scope, T element, boolean checkSpecialized) {
		if (element == null) {
			return null;
		}

		while (scope != null) {
			if (checkSpecialized) {
				Object scopesGenericElement = scope instanceof IRfSpecializedTypeElement ?
						((IRfSpecializedTypeElement) scope).getGenericElement() :
						scope;
				Object genElem = element instanceof IRfSpecializedTypeElement ?
						((IRfSpecializedTypeElement) element).getGenericElement() :
						element;
				if (scopesGenericElement.equals(genElem)) {
					return (T) scope;
				}
			} else if (scope.equals(element)) {
				return (T) scope;
			}

			scope = scope.getEnclosingScope();
		}

		return null;
	}

	/**
	 * Returns the mode actually used: CONNECTION when a port connection was found, otherwise
	 * DECLARATION after jumping to the declaration.
	 */
	public static DVTOpenMode goToPortConnectionOrDeclaration(IRfNamedElement element, DesignUtils.DesignRequest designRequest,
			Map<IRfInstanceElement, Set<DummyPort>> dummyPorts, boolean activateEditor) {
		// For a hierarchical reference only the first segment is navigated, so a.b.c resolves
		// through a.
		if (element instanceof HierarchicalElement) {
			element = ((HierarchicalElement) element).getFirstSegment();
		}

		DVTOpenMode opened = openPortConnection(element, designRequest, dummyPorts, activateEditor);

		if (opened != null) {
			return opened;
		}

		goToDeclaration(element, activateEditor);

		return DVTOpenMode.DECLARATION;
	}

	/**
	 * Same as the overload above, but a driver connection is tried between the port and the
	 * declaration steps, and nothing is returned. A null element or node opens nothing at all.
	 */
	public static void goToPortConnectionOrDeclaration(IRfNamedElement element, TCNode node, boolean activateEditor) {
		if (element == null || node == null) {
			return;
		}

		if (element instanceof HierarchicalElement) {
			element = ((HierarchicalElement) element).getFirstSegment();
		}

		DVTOpenMode opened = openPortConnection(element, node.getDesignRequest(), node.dummyPortMap, activateEditor);

		if (opened != null) {
			return;
		}

		opened = openDriverConnection(element, node, activateEditor);

		if (opened != null) {
			return;
		}

		goToDeclaration(element, activateEditor);
	}

	/**
	 * Builds a path point for element inside node, asks TCUtils for its DRIVE path points and
	 * opens the first one. It returns null when there are no drivers or the first has no statement
	 * location, which lets the caller fall back to the declaration.
	 */
	private static DVTOpenMode openDriverConnection(IRfNamedElement element, TCNode node, boolean activateEditor) {
		if (node == null) {
			return null;
		}

		TCPathPoint tcPathPoint = TCPathPoint.create(node, element, null);

		List<TCPathPoint> result = TCUtils.findPathPoints(TCOperation.DRIVE, tcPathPoint, node, null, false);

		if (result == null || result.isEmpty()) {
			return null;
		}

		TCPathPoint pathPoint = result.get(0);

		if (pathPoint.statement == null || pathPoint.statement.goToInfo == null) {
			return null;
		}

		pathPoint.statement.goToInfo.open(DVTUtilsCommon.INSTANCE.getProject(element), activateEditor);

		return DVTOpenMode.CONNECTION;
	}

	@SuppressWarnings("unchecked")
	private static DVTOpenMode openPortConnection(IRfNamedElement element, DesignUtils.DesignRequest designRequest,
			Map<IRfInstanceElement, Set<DummyPort>> dummyPorts, boolean activateEditor) {
		// Only ports can have a port connection, and the design request is needed to map instance
		// connections.
		if (!(element instanceof IRfPortElement) || designRequest == null) {
			return null;
		}

		IRfPortElement portElement = (IRfPortElement) element;

		// Maps the ports of the request's instances to their connected signals, ignoring implicit
		// connections; the dummyPorts map is handed through to that mapping.
		Map<IRfPortElement, Set<TCConnSignal>> portConnMap = DesignUtils.mapInstancePortConnections(designRequest, dummyPorts, EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
		Set<TCConnSignal> connections = portConnMap.get(portElement);

		if (connections == null || connections.isEmpty()) {
			return null;
		}

		// With several connections, the first one the set iterates is opened.
		TCConnSignal cSignal = connections.iterator().next();

		// When the connection has no location, CONNECTION is still returned, so the caller does
		// not fall back to the declaration.
		if (cSignal.statement.goToInfo != null) {
			String name = portElement.getName();

			if (name == null) {
				name = "";
			}

			// A copy of the statement's location is opened with the port name, or "" when the name
			// is null, in place of the original name.
			GoToInfo info = cSignal.statement.goToInfo;
			new GoToInfo(info.filePath, info.offset, info.virtualOffset, info.line, info.endLine, name, info.languageKind).open(DVTUtilsCommon.INSTANCE.getProject(element),
					activateEditor);
		}

		return DVTOpenMode.CONNECTION;
	}

	/**
	 * Finds where the parameter element got its elaborated value at elementPath. Config values and
	 * defparam values carry their own index and location. A plain number value is located by a
	 * reference search for write hits. Each missing manager, memory, value or location yields
	 * null, and the highlighted length is always the parameter name's length.
	 */
	public static GoToInfoWithElementPath computeGoToParamAssignment(IRfFieldElement element, IRfSingleLangProject project, ElementPath elementPath) {
		if (element == null || project == null) {
			return null;
		}

		ELManager elaborationManager = project.getELManager();
		IProject projectIDE = project.getProject();

		if (elaborationManager == null || projectIDE == null) {
			return null;
		}

		IELMemory memory = elaborationManager.getMemory();
		if (memory == null) {
			return null;
		}

		ELParamValues parameters = memory.getParamValues(elementPath);
		if (parameters == null) {
			return null;
		}

		IELParamValue value = parameters.get(element.getName());

		if (value == null) {
			return null;
		}

		// Only the defparam branch fills the hierarchy path; both config branches pass null and
		// report CONFIG_VAL.
		if (value instanceof ParamValueTypeFromConfig) {
			int match = ((ParamValueTypeFromConfig) value).getIndex();
			ParserPath location = ((ParamValueTypeFromConfig) value).getLocation();

			if (location == null) {
				return null;
			}

			return new GoToInfoWithElementPath(match, element.getName().length(), location.path, null, GoToInfoWithElementPath.WriteType.CONFIG_VAL);
		} else if (value instanceof ParamValueNumberFromConfig) {
			int match = ((ParamValueNumberFromConfig) value).getIndex();
			ParserPath location = ((ParamValueNumberFromConfig) value).getLocation();

			if (location == null) {
				return null;
			}

			return new GoToInfoWithElementPath(match, element.getName().length(), location.path, null, GoToInfoWithElementPath.WriteType.CONFIG_VAL);

		} else if (value instanceof ParamValueNumberFromDefparam) {
			int match = ((ParamValueNumberFromDefparam) value).getIndex();
			ParserPath location = ((ParamValueNumberFromDefparam) value).getLocation();

			if (location == null) {
				return null;
			}

			ElementPath hierarchyPath = ((ParamValueNumberFromDefparam) value).getHierarchyPath();

			return new GoToInfoWithElementPath(match, element.getName().length(), location.path, hierarchyPath, GoToInfoWithElementPath.WriteType.DEFPARAM_VAL);
		} else if (value instanceof ParamValueNumber) {

			// For a plain number value, the elaborated instance at this path is needed to filter
			// search hits down to writes that belong to it.
			ELInstance instance = memory.getInstance(elementPath.toElaborationForm());
			if (instance == null) {
				return null;
			}

			IRfInstanceElement instanceElement = instance.getElement();
			if (instanceElement == null) {
				return null;
			}

			Set<SearchHit> matches = new HashSet<>();
			// Hits are collected into the local matches set through collectMatch; getMatches
			// returns null, and the set is read directly after the search.
			IReportHitsListener listener = new IReportHitsListener() {

				@Override
				public void addMatch(Object match) {
					collectMatch((SearchHit)match);
				}
				@Override
				public Set<SearchHit> getMatches() {
					return null;
				}

				// Keeps only the write hits that belong to the elaborated instance
				public void collectMatch(SearchHit match) {
					if (matches.contains(match)) {
						return;
					}

					// Only write hits count, and hits already marked done are skipped.
					if (match.getRWKind() != RWKind.WRITE || match.isDone()) {
						return;
					}

					IRfNamedElement matchElement = match.getInstance();

					// A hit with no instance is kept (a default-value write); a hit bound to
					// another instance is dropped.
					if (matchElement != null && !matchElement.checkEquals(instanceElement)) {
						return;
					}

					if (match.getPath() == null) {
						return;
					}

					matches.add(match);
				}
			};

			@SuppressWarnings("rawtypes")
			HashMap openedFiles = new HashMap<>();

			IProgressMonitor pm = new NullProgressMonitor();

			FileSynchedAndAvailableManager fsam = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(openedFiles), pm);

			// The search runs synchronously with its own NullProgressMonitor, independent of any
			// job's monitor.
			RfSearchUtils.computeReferences(listener, projectIDE, element, null, element.getName(), pm, openedFiles, fsam, false, false, false, false, false);

			if (matches.isEmpty()) {
				return null;
			}

			// With several hits, instance-bound writes are preferred. For example, a default write
			// plus one instance override gives two hits; the default is dropped and INSTANCE_VAL
			// results. A single default-only hit survives and gives DEFAULT_VAL.
			if (matches.size() > 1) {
				matches.removeIf(sh -> sh.getInstance() == null);
			}

			if (matches.isEmpty()) {
				return null;
			}

			// If several instance-bound hits remain, the first one the set iterates is used.
			SearchHit hit = matches.iterator().next();

			return new GoToInfoWithElementPath(hit.getStartOffset(), element.getName().length(), hit.getPath().path, null,
					hit.getInstance() != null ? GoToInfoWithElementPath.WriteType.INSTANCE_VAL : GoToInfoWithElementPath.WriteType.DEFAULT_VAL);
		}

		return null;
	}

	/**
	 * The target is computed in a user Job because the reference search can be slow. The editor
	 * work runs via Utils.runNow. A null target falls back to the declaration. Otherwise the
	 * target opens, the tree path is cleared and PARAMETER_JUMP is raised.
	 */
	public static void goToGenericConnectionOrDeclaration(IRfFieldElement element, IRfSingleLangProject project, TreePath treePath, boolean activateEditor) {
		final Job job = new Job("Go to generic connection") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				GoToInfoWithElementPath target = DVTRfUtils.computeGoToParamAssignment(element, project, TreePathUtils.toElementPath(treePath));

				Utils.runNow(() -> {

					if (target == null) {
						DVTRfUtils.goToDeclaration(element, activateEditor);
						return;
					}

					target.open(project.getProject(), activateEditor);

					IDesignPathProvider.clearTreePath(treePath);

					ObjectionManager.getInstance().raise(Objection.PARAMETER_JUMP);
				});

				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();

		// In test mode the objection is also raised right after scheduling, before the job has
		// finished.
		if (TestHelper.isTestMode()) {
			ObjectionManager.getInstance().raise(Objection.PARAMETER_JUMP);
		}
	}

	/**
	 * Wave-viewer variant of the method above. It also reveals the signal in the design hierarchy
	 * with DECLARATION or CONNECTION, matching what was opened. It clears no tree path and has no
	 * test-mode raise.
	 */
	public static void goToGenericConnectionOrDeclarationFromWaveViewer(IRfFieldElement element, IRfSingleLangProject project, WSignalElementPath signalPath,
			boolean activateEditor) {
		final Job job = new Job("Go to generic connection") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				GoToInfoWithElementPath target = DVTRfUtils.computeGoToParamAssignment(element, project, signalPath.getElementPath());

				Utils.runNow(() -> {

					if (target == null) {
						DVTRfUtils.goToDeclaration(element, activateEditor);
						DVTVCDUtils.openInDesignHierarchy(signalPath, DVTOpenMode.DECLARATION);
						return;
					}

					target.open(project.getProject(), activateEditor);
					DVTVCDUtils.openInDesignHierarchy(signalPath, DVTOpenMode.CONNECTION);

					ObjectionManager.getInstance().raise(Objection.PARAMETER_JUMP);
				});

				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();
	}

	/**
	 * Returns null when the instance or its parser path is missing; otherwise the path is resolved
	 * within project.
	 */
	public static IFile getFile(IDVTFileInstance instance, IProject project) {
		if (instance == null || instance.getParserPath() == null || instance.getParserPath().path == null) {
			return null;
		}

		return DVTFileUtils.getInstance().getFile(project, instance.getParserPath().path);
	}

	public static boolean isTypeElement(IRfNamedElement element) {
		// Fields are never reported as types, even when their class is in MEMBERS_TYPES.
		if (element instanceof IRfFieldElement) {
			return false;
		}

		if (element != null && DVTRfUtils.MEMBERS_TYPES.contains(element.getClass())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when the scope stack starts with a named element or the caret lies outside the
	 * element's declaration; false for null input.
	 */
	public static boolean isHierarchicalAccess(IRfNamedElementAndScope elementAndScope, int caretOffset) {
		if (elementAndScope == null) {
			return false;
		}

		if (hasScopeElement(elementAndScope) || isOffsetOutsideDeclaration(elementAndScope, caretOffset)) {
			return true;
		}

		return false;
	}

	private static boolean hasScopeElement(IRfNamedElementAndScope elementAndScope) {
		Deque<? extends IRfNamedElementAndScope> stack = elementAndScope.getElementAndScopeStack();
		return stack != null && !stack.isEmpty() && stack.getFirst() != null && stack.getFirst().getIRfNamedElement() != null;
	}

	private static boolean isOffsetOutsideDeclaration(IRfNamedElementAndScope elementAndScope, int caretOffset) {
		IRfNamedElement element = elementAndScope.getIRfNamedElement();

		// A block element that is not an instance never counts as outside its declaration.
		if (!(element instanceof IRfInstanceElement) && element instanceof IRfBlockElement) {
			return false;
		}

		// Without a declaration the offset cannot be checked, so the result is false.
		if (element != null && element.getDeclaration() != null) {
			return !element.getDeclaration().containsOffset(caretOffset);
		}

		return false;
	}


    /**
     * Same steps as openDriverConnection: it opens the first DRIVE path point, or returns null
     * when there is no driver or no location.
     */
    private static DVTOpenMode openDriveConnection(IRfNamedElement toOpen, TCNode node, boolean activate) {
        if (node == null) {
            return null;
        }
        // now query for root node
        TCPathPoint fromPoint = TCPathPoint.create(node, toOpen, null);
        List<TCPathPoint> drivers = ro.evvono.dvt.ui.trace.connections.utils.TCUtils.findPathPoints(TCOperation.DRIVE, fromPoint, node, null, false);
        if (drivers == null || drivers.isEmpty()) {
            return null;
        }
        TCPathPoint driver = drivers.get(0);
        if (driver.statement == null || driver.statement.goToInfo == null) {
            return null;
        }
        driver.statement.goToInfo.open(ro.evvono.dvt.utils.DVTUtilsCommon.INSTANCE.getProject(toOpen), activate);
        return DVTOpenMode.CONNECTION;
    }

    /**
     * Same test as hasScopeElement: true only when the stack's first entry exists and holds a
     * named element.
     */
    private static boolean hasNamedElementOnStack(IRfNamedElementAndScope nameElemAndScope) {
        Deque<? extends IRfNamedElementAndScope> nameStack = nameElemAndScope.getElementAndScopeStack();
        if (nameStack != null
                && !nameStack.isEmpty()
                && nameStack.getFirst() != null
                && nameStack.getFirst().getIRfNamedElement() != null) {
            return true;
        }
        return false;
    }
}
