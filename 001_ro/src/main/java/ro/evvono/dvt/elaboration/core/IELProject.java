/*
 * Contract for a project that elaboration runs on. Its methods report whether incremental changes
 * exist and fill caller-given per-language maps with changed packages, elements, instances,
 * designs and blocks. They also prepare the project before elaboration or unelaboration, then
 * update markers and check for unelaborated elements.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;

public interface IELProject {


	/**
	 * Interface fields are implicitly static and final, so this limit is fixed at 10 for every
	 * implementation.
	 */
	public static final int PASS_LIMIT = 10;

	boolean hasIncrementalStructuralDesignChanges();

	boolean hasIncrementalRemovedDescriptions();

	/**
	 * The collect methods add into the map passed in rather than returning a new one.
	 */
	void collectIncrementalChangedPackages(Map<LanguageKind, List<IRfPackageElement>> dest);

	void collectIncrementalChangedNonDesignElements(Map<LanguageKind, Set<IRfNamedElement>> elements);

	void collectIncrementalDeltaInstances(Map<LanguageKind, List<IRfInstanceElement>> deltaInstances);

	void collectIncrementalDeltaDesigns(Map<LanguageKind, List<IRfDesignElement>> deltaDesigns);

	void collectIncrementalDeltaBlocks(Map<LanguageKind, List<IRfDesignElement>> deltaBlocks);

	void preElaborationSetup(boolean updateOnly, boolean markerPopulate);

	void preElaborationIncrementalSetup(Map<ParserPath, Set<IRfNamedElement>> dirtyPaths);

	void preUnelaborationSetup(boolean updateMiscData, boolean markerPopulate,
			Map<ParserPath, Set<IRfNamedElement>> dirtyPaths);

	void updateElaborationMarkers(boolean elaborationDebugMode, boolean elabMarkersCheck);

	void checkUnelaborated(boolean elaborationDebugMode, boolean elabMarkersCheck);

	void checkUnelaboratedIncremental(boolean elaborationDebugMode, Set<IRfNamedElement> changedElems,
			Set<IRfPackageElement> changedPackages, Set<IRfNamedElement> changedUnits);

	/**
	 * This default does nothing, so implementations only override it when they need
	 * post-elaboration checks.
	 */
	default void postElaborationChecks(boolean elaborationDebugMode) {

	}

	/**
	 * Also implicitly static and final, fixed at 10.
	 */
	int ELABORATION_DEPTH_LIMIT = 10;
}
