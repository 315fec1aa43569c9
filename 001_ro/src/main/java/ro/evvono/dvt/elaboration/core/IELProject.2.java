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

	public boolean hasIncrementalStructuralDesignChanges();
	public boolean hasIncrementalRemovedDescriptions();
	public void collectIncrementalChangedPackages(Map<LanguageKind, List<IRfPackageElement>> newPackages);
	public void collectIncrementalChangedNonDesignElements(Map<LanguageKind, Set<IRfNamedElement>> newNonDesignElement);
	public void collectIncrementalDeltaInstances(Map<LanguageKind, List<IRfInstanceElement>> newInstances);
	public void collectIncrementalDeltaDesigns(Map<LanguageKind, List<IRfDesignElement>> newDesigns);
	public void collectIncrementalDeltaBlocks(Map<LanguageKind, List<IRfDesignElement>> newBlocks);

	public void preElaborationSetup(boolean detectImplicitErrors, boolean quietMode);

	public void preElaborationIncrementalSetup(Map<ParserPath, Set<IRfNamedElement>> newDesignsPerMarkersFile);

	public void preUnelaborationSetup(boolean detectImplicitErrors, boolean quietMode, Map<ParserPath,Set<IRfNamedElement>> removedDesignsPerMarkersFile);

	public void updateElaborationMarkers(boolean detectImplicitErrors, boolean quietMode);

	public void checkUnelaborated(boolean detectImplicitErrors, boolean quietMode);

	/**
	 * Takes the sets of removed elements so only affected parts are rechecked.
	 */
	public void checkUnelaboratedIncremental(boolean detectImplicitErrors, Set<IRfNamedElement> removedElements,
			Set<IRfPackageElement> removedPackages, Set<IRfNamedElement> removedParserElements);

	/**
	 * No checks by default; implementations override as needed.
	 */
	public default void postElaborationChecks(boolean detectImplicitErrors) {	
	}

	/**
	 * Upper bound on elaboration depth.
	 */
	int ELABORATION_DEPTH_LIMIT = 10;
}
