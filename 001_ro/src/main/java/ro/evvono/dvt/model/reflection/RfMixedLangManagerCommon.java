/*
 * Routes model-reflection requests for an Eclipse project to the language contributors enabled for
 * it, and keeps per-project state for those contributors. Most public methods get the enabled list
 * from getEnabledContributors and then either call every contributor in turn or return the first
 * non-null answer, so the order of that list decides which contributor wins. Project wrappers come
 * from the abstract getRfMixedLangProject. Persistence objects are cached lazily per project and
 * file format in persistenceMaps, and both close methods drop that cache. Elaboration runs only on
 * projects with one of the two natures checked below, with DesignPathManager disabled for the
 * project while the build runs and enabled again afterwards.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/** Manages the model reflection mechanism */
public abstract class RfMixedLangManagerCommon {
	/** Maps projects on the model reflection managers */
	protected Map<IProject, RfMixedLangProject> rfProjects = new HashMap<IProject, RfMixedLangProject>();
	/** Maps Projects on Persistence maps for the supported languages */
	protected Map<IProject, Map<String, PersistenceBase>> persistenceMaps = new ConcurrentHashMap<IProject, Map<String, PersistenceBase>>();
	/**
	 * Extension point ID from the plugin.xml file for model reflection contributor.
	 */
	public static final String DVT_REFLECTION_EXTENSION_POINT_ID = "ro.evvono.dvt.reflectionContributors";

	/**
	 * Element ID from the plugin.xml file for model reflection contributor.
	 */
	public static final String DVT_REFLECTION_CONTRIBUTOR_ELEMENT = "reflectionContributor";

	/**
	 * Extension point ID from the plugin.xml file for the search contributors.
	 */
	public static final String DVT_SEARCH_EXTENSION_POINT_ID = "ro.evvono.dvt.searchContributors";

	/**
	 * Element ID from the plugin.xml file for the search contributor.
	 */
	public static final String DVT_SEARCH_CONTRIBUTOR_ELEMENT = "searchContributor";

	/**
	 * Extension point ID from the plugin.xml file for the GUI search contributors.
	 */
	public static final String DVT_GUI_SEARCH_EXTENSION_POINT_ID = "ro.evvono.dvt.guiSearchContributors";

	/**
	 * Element ID from the plugin.xml file for the GUI search contributor.
	 */
	public static final String DVT_GUI_SEARCH_CONTRIBUTOR_ELEMENT = "guiSearchContributor";

	/**
	 * Feeds getEnabledContributors. A null result is treated as having no contributors, and the
	 * order of the returned list sets the priority of every first-non-null lookup in this class.
	 */
	protected abstract List<IReflectionContributor> getAllContributors();

	/**
	 * Called only from the finally block of incrementalElaborate, and only when a FULL run was
	 * requested or the ELManager reports changes.
	 */
	protected abstract void notifyElaborationChanged();

	
	
	/** Closes the model reflection analysis for the given project */
	protected void closeRfProject(IProject iProject) {
		// A project that is not in rfProjects is ignored, so a second close of the same project
		// returns here.
		if (!rfProjects.containsKey(iProject)) {
			return;
		}

		RfMixedLangProject rfProject = rfProjects.get(iProject);
		rfProject.close();

		// After both maps drop the project, the next getPersistence call for it builds a new inner
		// map and asks the contributors for fresh persistence objects.
		rfProjects.remove(iProject);
		persistenceMaps.remove(iProject);
	}

	/**
	 * Returns the configuration of the first enabled contributor whose nature string equals the
	 * given one. The result is null for null arguments or when no contributor matches.
	 */
	public DVTSourceViewerConfiguration getSourceViewerConfigurationForFile(String nature, IProject iProject) {
		DVTSourceViewerConfiguration svc = null;
		if (nature == null || iProject == null) {
			return null;
		}
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			if (nature.equals(rc.getNature())) {
				svc = rc.getSourceViewerConfiguration();
				break;
			}
		}
		return svc;
	}

	/** Resets the manager */
	public void reset() {
		rfProjects.clear();
	}

	/**
	 * Two-level lazy cache: project to inner map, then format to PersistenceBase. For example, the
	 * first call with a format equal to a contributor's nature creates the inner map, calls
	 * makePersistence and stores the result, and later calls return that cached object.
	 */
	public PersistenceBase getPersistence(IProject iProject, String fileFormat) {
		if (iProject == null || fileFormat == null) {
			return null;
		}
		Map<String, PersistenceBase> pMap = persistenceMaps.get(iProject);
		if (pMap == null) {
			pMap = new HashMap<String, PersistenceBase>();
			persistenceMaps.put(iProject, pMap);
		}
		PersistenceBase p = pMap.get(fileFormat);
		// The loop does not break, so if several enabled contributors share the nature, the object
		// from the last one is stored and returned. If none matches, p stays null and nothing is
		// cached, so the search repeats on the next call.
		if (p == null) {
			for (IReflectionContributor rc : getEnabledContributors(iProject)) {
				if (fileFormat.equals(rc.getNature())) {
					p = rc.makePersistence(iProject);
					pMap.put(fileFormat, p);
				}
			}
		}
		return p;
	}

	/** Get the persistence map for a project */
	public Map<String, PersistenceBase> getPersistenceMap(IProject iProject) {
		// Returns null for a project that has not yet reached getPersistence or has been closed.
		return persistenceMaps.get(iProject);
	}

	/**
	 * Provides the IELMemory engine for the given project
	 */
	public IELMemory getELMemory(IProject iProject) {
		if (iProject == null) {
			return null;
		}
		// Null at any step (project, project wrapper or manager) yields null, because the lookup
		// goes through getELManager.
		ELManager m = getELManager(iProject);
		if (m == null) {
			return null;
		}
		return m.getMemory();
	}

	public ELManager getELManager(IProject iProject) {
		if (iProject == null) {
			return null;
		}
		// Passes false as the second argument, as every wrapper lookup in this class does. If no
		// wrapper is returned, the result is null.
		RfMixedLangProject rfProject = getRfMixedLangProject(iProject, false);
		if (rfProject == null) {
			return null;
		}
		return rfProject.getELManager();
	}

	/**
	 * Uses the same lookup as getELManager, but returns the wrapper's other manager.
	 */
	public ELManager getNonELManager(IProject iProject) {
		if (iProject == null) {
			return null;
		}
		RfMixedLangProject rfProject = getRfMixedLangProject(iProject, false);
		if (rfProject == null) {
			return null;
		}
		return rfProject.getNonELManager();
	}

	/** Runs the Elaboration process on the given IProject */
	public void elaborate(IProject iProject, boolean availableForReuse, boolean updateVersions) {
		if (iProject == null) {
			return;
		}
		RfMixedLangProject rfProject = getRfMixedLangProject(iProject, false);
		if (rfProject == null) {
			return;
		}

		// Returns before touching DesignPathManager unless the project has at least one of the two
		// natures.
		if (!DVTNature.checkNature(iProject, "ro.evvono.vlogdt.VlogNature")
				&& !DVTNature.checkNature(iProject, "ro.evvono.vhdldt.VhdlNature")) {
			return;
		}

		// Each disableProject is paired with enableProject in the finally block, so the path
		// manager is released even when the build throws.
		DesignPathManager.getInstance().disableProject(iProject);
		try {
			// The two trailing flags are false here. The FULL branch of incrementalElaborate
			// passes true as the third argument instead.
			rfProject.runElaborationBuild(availableForReuse, updateVersions, false, false);
		} finally {
			// Linter elaboration specs are collected even when the build throws, and before the
			// path manager is enabled again.
			rfProject.collectLinterElabSpecs();
			DesignPathManager.getInstance().enableProject(iProject);
		}
	}

	/**
	 * Synchronized on the manager instance, so concurrent incrementalElaborate calls run one after
	 * another. elaborate is not synchronized and can run alongside them.
	 */
	public synchronized void incrementalElaborate(IProject iProject,
			IncrementalElaborationKind incrementalElaborationKind) {
		if (iProject == null) {
			return;
		}
		RfMixedLangProject rfProject = getRfMixedLangProject(iProject, false);
		if (rfProject == null) {
			return;
		}

		if (!DVTNature.checkNature(iProject, "ro.evvono.vlogdt.VlogNature")
				&& !DVTNature.checkNature(iProject, "ro.evvono.vhdldt.VhdlNature")) {
			return;
		}

		DesignPathManager.getInstance().disableProject(iProject);
		try {
		// The kind selects the work: ADAPTIVE runs the adaptive incremental pass, FULL runs a
		// complete elaboration build, and NONE elaborates only the incremental changes. A null or
		// other kind does no elaboration, but the finally block still runs.
		if (incrementalElaborationKind == IncrementalElaborationKind.ADAPTIVE) {
			rfProject.runIncrementalElaboration();
		} else if (incrementalElaborationKind == IncrementalElaborationKind.FULL) {
			rfProject.runElaborationBuild(false, true, true, false);
		} else if (incrementalElaborationKind == IncrementalElaborationKind.NONE) {
			rfProject.elaborateIncrementalChanges();
		}
		}
		finally {
			rfProject.collectLinterElabSpecs();
			DesignPathManager.getInstance().enableProject(iProject);
			// The manager is read after the work so its change flag reflects this run. For
			// example, an ADAPTIVE run with a null manager sends no notification, while a FULL run
			// always notifies.
			ELManager elm = rfProject.getELManager();
			boolean changeNotificationsEnabled = incrementalElaborationKind == IncrementalElaborationKind.FULL
					|| ((elm != null) && elm.hasChanges());
			if (changeNotificationsEnabled) {
				notifyElaborationChanged();
			}
		}

	}

	/** Checks if a file is compiled as a given format */
	public boolean isCompiledAs(IProject iProject, ParserPath filePath, String desiredFormat) {
		// Reads rfProjects directly instead of calling getRfMixedLangProject, so a project not yet
		// in that map answers false.
		RfMixedLangProject rfProject = rfProjects.get(iProject);
		if (rfProject == null) {
			return false;
		}
		return rfProject.isCompiledAs(filePath, desiredFormat);
	}

	public boolean isCompiledAs(IFile iFile, String desiredFormat) {
		// iFile must not be null. Its project selects the wrapper, and an unknown project answers
		// false.
		RfMixedLangProject rfProject = rfProjects.get(iFile.getProject());
		if (rfProject == null) {
			return false;
		}
		return rfProject.isCompiledAs(iFile, desiredFormat);
	}

	/** Validates the content type of the document */
	public boolean validContentType(IProject iProject, IDocument iDocument, int start) {
		return RfSearchUtils.validContentType(iProject, iDocument, start);
	}

	/** Checks if the document has a valid partitioner */
	public boolean hasValidPartitioner(IProject iProject, IDocument iDocument) {
		return RfSearchUtils.hasValidPartitioner(iProject, iDocument);
	}

	/** Installs the correct partitioner for the given IFile */
	public void installPartitionerForFile(IFile iFile, IDocument iDocument) {
		// The file is converted to a ParserPath first, and the partitioner is chosen from that
		// path description and the file's project.
		ParserPath fileDesc = DVTFileUtils.getInstance().toParserPath(iFile);
		RfSearchUtils.installPartitionerForFile(iFile.getProject(), iDocument, fileDesc);
	}

	/**
	 * Public method used to detect if a list of objects given as parameters has hits in a file
	 * document.
	 **/
	public boolean hasHits(IFile iFile, String[] qualifiers, Matcher matcher, boolean includeInactive) {
		if (iFile == null) {
			return false;
		}

		// Use the contributors
		List<IReflectionContributor> rcList = getEnabledContributors(iFile.getProject());
		// Stops at the first enabled contributor that reports a hit. A null file returns false
		// before any contributor is asked.
		for (IReflectionContributor rc : rcList) {
			if (rc.hasHits(iFile, qualifiers, matcher, includeInactive)) {
				return true;
			}
		}
		return false;
	}

	public void clearBacklogElements(IProject iProject) {
		// Every enabled contributor clears its own backlog for the project. No result is
		// collected.
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			rc.clearBacklogElements(iProject);
		}
	}

	/**
	 * Each contributor's nature string is converted through LanguageKind.from, and the first one
	 * equal to lk is returned.
	 */
	public IReflectionContributor getEnabledContributor(IProject iProject, LanguageKind lk) {
		if (lk == null) {
			return null;
		}
		for (IReflectionContributor cont : getEnabledContributors(iProject)) {
			if (lk.equals(LanguageKind.from(cont.getNature()))) {
				return cont;
			}
		}
		return null;
	}

	/** Invokes the incremental build on all enabled contributors */
	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo last, IDocument iDocument,
			IProject iProject) {
		// Every enabled contributor receives the same monitor, compile info and document, in list
		// order.
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			rc.cbIncrementalBuild(monitor, last, iDocument, iProject);
		}
	}

	/**
	 * Collects the contributors with their backlog elements for the given project. <br>
	 * Note, that only the contributor with a non-null backlog set is added to the returned map.
	 **/
	public Map<IReflectionContributor, Set<FileCompileInfo>> getBacklogElements(IProject iProject) {
		// The LinkedHashMap keeps contributor order. A contributor that returns an empty set is
		// still included, and only a null set is left out.
		List<IReflectionContributor> contributors = getEnabledContributors(iProject);
		Map<IReflectionContributor, Set<FileCompileInfo>> backlogElements = new LinkedHashMap<IReflectionContributor, Set<FileCompileInfo>>();
		for (IReflectionContributor contributor : contributors) {
			Set<FileCompileInfo> backlog = contributor.getChangedElements(iProject);
			if (backlog != null) {
				backlogElements.put(contributor, backlog);
			}
		}
		return backlogElements;
	}

	/** Checks if a parameter is found in a file */
	public boolean hasHits(ParserPath pp, IProject iProject, String[] qualifiers, Matcher matcher,
			boolean includeInactive) {
		if (pp == null) {
			return false;
		}
		// Same first-hit rule as the IFile overload, but the project is passed explicitly and a
		// null ParserPath returns false.
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			if (rc.hasHits(pp, iProject, qualifiers, matcher, includeInactive)) {
				return true;
			}
		}
		return false;
	}

	/** Get the current element from the text editor */
	public IRfNamedElementAndScope getRfElement(IFile iFile, IDocument iDocument, int offset,
			boolean includeInactiveCode) {
		// iFile must not be null here, since its project is read before any check.
		for (IReflectionContributor rc : getEnabledContributors(iFile.getProject())) {
			IRfNamedElementAndScope nes = rc.getRfElement(iFile, iDocument, offset, includeInactiveCode);
			if (nes != null) {
				return nes;
			}
		}
		return null;
	}

	/** Get the current element from the text editor */
	public IRfNamedElementAndScope getRfElement(IFile iFile, IDocument iDocument, int offset) {
		// Defaults to including inactive code.
		return getRfElement(iFile, iDocument, offset, true);
	}

	public List<? extends IDVTFileInstance> getFileInstances(IProject iProject, ParserPath desc) {
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			List<? extends IDVTFileInstance> fiList = rc.getFileInstances(iProject, desc);
			if (fiList != null) {
				return fiList;
			}
		}
		return null;
	}

	public List<QFileCompileInfo> getQFileCompileInfos(IProject iProject, ParserPath desc, boolean replaceRoot,
			boolean newRoot) {
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			// Only the contributor with this exact nature string is asked. Its answer is returned
			// even when null, and no later contributor is consulted.
			if (!"ro.evvono.vhdldt.VhdlNature".equals(rc.getNature())) {
				continue;
			}
			return rc.getQFileCompileInfos(iProject, desc, replaceRoot, newRoot);
		}
		return null;
	}

	public IRfNamedElement getNamedElementForDH(IRfNamedElement rfNamedElement) {
		// The element, its wrapper and its project must be non-null, because there is no guard,
		// unlike getDefOfScopeElement.
		for (IReflectionContributor rc : getEnabledContributors(rfNamedElement.getRfProject().getProject())) {
			IRfNamedElement rfNamedElementTransformed = rc.getDHTransformedNamedElement(rfNamedElement);
			if (rfNamedElementTransformed != null) {
				return rfNamedElementTransformed;
			}
		}
		return null;
	}

	public HistoryItem createHistoryItem(DVTXmlSaveConfig cfg, IProject iProject, HistoryItemType historyItemType) {
		if (iProject == null) {
			return null;
		}
		// Returns the first non-null item. A null project returns null without asking any
		// contributor.
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			HistoryItem hi = rc.createHistoryItem(cfg, iProject, historyItemType);
			if (hi != null) {
				return hi;
			}
		}
		return null;
	}

	/**
	 * A new list is built on every call, so callers may change it freely. isEnabled is evaluated
	 * again each time, so a contributor that is enabled or disabled shows up on the next call. The
	 * capacity of 3 is only an initial size.
	 */
	public List<IReflectionContributor> getEnabledContributors(IProject iProject) {
		List<IReflectionContributor> contributors = getAllContributors();
		if (contributors == null) {
			return Collections.emptyList();
		}
		List<IReflectionContributor> enabledContributors = new ArrayList<>(3);
		for (IReflectionContributor c : contributors) {
			if (!c.isEnabled(iProject)) {
				continue;
			}
			enabledContributors.add(c);
		}
		return enabledContributors;
	}

	public HistoryItem getHistoryItemFromBCXmlString(String xmlString, IProject iProject,
			HistoryItemType hit) {
		if (iProject == null) {
			return null;
		}
		// Same first-non-null pattern as createHistoryItem. The XML string is passed unchanged to
		// each contributor.
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			HistoryItem hi = rc.getHistoryItemFromBCXmlString(xmlString, iProject, hit);
			if (hi != null) {
				return hi;
			}
		}
		return null;
	}

	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem hi,
			IProject iProject,
			BCXmlTopSaverViewType bcXmlTopSaverViewType) {
		if (iProject == null) {
			return null;
		}
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			NamedElementAndConfigInfo neaci = rc.getNamedElementAndConfigFromHistoryItem(hi, iProject,
					bcXmlTopSaverViewType);
			if (neaci != null) {
				return neaci;
			}
		}
		return null;
	}

	public HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem hi, IProject iProject,
			BCXmlTopSaverViewType bcXmlTopSaverViewType) {
		if (iProject == null) {
			return null;
		}
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			HistoryItemType hit = rc.getHistoryItemTypeFromHistoryItem(hi, iProject, bcXmlTopSaverViewType);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	public List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfNamedElement rfNamedElement) {
		// Unlike getNamedElementForDH, every link of the element-to-project chain is checked, and
		// null is returned when one is missing.
		if (    rfNamedElement == null 
				|| rfNamedElement.getRfProject() == null
				|| rfNamedElement.getRfProject().getProject() == null) {
			return null;
		}
		for (IReflectionContributor rc : getEnabledContributors(rfNamedElement.getRfProject().getProject())) {
			List<? extends DVTRfNameTypeScopeHelper> rfNameTypeScopeHelpers = rc
					.getDefOfScopeElement(rfNamedElement);
			if (rfNameTypeScopeHelpers != null) {
				return rfNameTypeScopeHelpers;
			}
		}
		return null;
	}

	/**
	 * d must not be null. A DCanceledException thrown by a contributor propagates, and
	 * contributors after it are not asked.
	 */
	public CHRoot makeSubRoot(ICHDiagram d, DProgressMonitor pm) throws DCanceledException {
		IProject iProject = d.getProject2();
		if (iProject == null) {
			return null;
		}
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			CHRoot r = rc.makeSubRoot(d, pm);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Every enabled contributor restores its invocations info from the same map of build-config
	 * file instances.
	 */
	public void updateInvocationsInfo(IProject iProject, Map<String, BCFileInstance> relevantBCFileInstances) {
		for (IReflectionContributor rc : getEnabledContributors(iProject)) {
			rc.restoreInvocationsInfo(iProject, relevantBCFileInstances);
		}
	}

	/** Parse the pattern for a given language */
	public IHidObject parsePattern(String nature, String appendWhere, Map<String, String> options,
			IBuildConfigParserConstants.ToolCompat toolCompat,
			boolean compileTimeEvaluated,
			IRfSingleLangProject rfSingleLangProject) {
		// Contributors are picked from the abstract getProject(), not from rfSingleLangProject.
		// The nature argument is passed to each contributor rather than used to filter them.
		for (IReflectionContributor rc : getEnabledContributors(getProject())) {
			IHidObject objToCheck = rc.parsePattern(nature, appendWhere, options, toolCompat, 
					compileTimeEvaluated,
					rfSingleLangProject);
			if (objToCheck != null) {
				return objToCheck;
			}
		}
		return null;
	}

	public int getStatementLine(IFile file, DVTEditor editor, IRfNamedElement namedElement,
			IRfDefElement defElement, int statementIndex, int line) {
		for (IReflectionContributor rc : getEnabledContributors(file.getProject())) {
			int statementLine = rc.getStatementLine(file, editor, namedElement, defElement, statementIndex, line);
			// -1 means no answer. The first contributor that returns any other value wins, and -1
			// is returned if all of them decline.
			if (statementLine != -1) {
				return statementLine;
			}
		}
		return -1;
	}

	protected abstract IProject getProject();
	protected abstract RfMixedLangProject getRfMixedLangProject(IProject iProject, boolean b);

	
	/**
	 * A project map separate from rfProjects. closeProject acts on this map while closeRfProject
	 * acts on rfProjects, and both remove the project's persistence map.
	 */
	protected Map<IProject, RfMixedLangProject> projects = new HashMap<IProject, RfMixedLangProject>();

	/**
	 * Closes the stored wrapper before removing it. An unknown project is ignored.
	 */
	protected void closeProject(IProject project) {
		if (projects.containsKey(project)) {
			projects.get(project).close();
			projects.remove(project);
			persistenceMaps.remove(project);
		}
	}

	protected abstract void rebuildAfterElaboration();

}
