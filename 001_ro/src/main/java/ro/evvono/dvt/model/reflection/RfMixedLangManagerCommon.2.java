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

/**
 * Coordinates reflection contributors per project; most queries ask each enabled contributor in
 * list order and return the first non-null answer.
 */
public abstract class RfMixedLangManagerCommon {
	
	/**
	 * Plain HashMap with no locking here, so access to it is not synchronized by this class,
	 * unlike persistenceMaps.
	 */
	protected Map<IProject, RfMixedLangProject> projects = new HashMap<IProject, RfMixedLangProject>();
		
	// persistence
	protected Map<IProject, Map<String, PersistenceBase>> persistenceMaps = new ConcurrentHashMap<IProject, Map<String, PersistenceBase>>();
	
	public static final String DVT_REFLECTION_EXTENSION_POINT_ID = "ro.evvono.dvt.reflectionContributors";
	public static final String DVT_REFLECTION_CONTRIBUTOR_ELEMENT = "reflectionContributor";
	public static final String DVT_SEARCH_EXTENSION_POINT_ID = "ro.evvono.dvt.searchContributors";
	public static final String DVT_SEARCH_CONTRIBUTOR_ELEMENT = "searchContributor";
	public static final String DVT_GUI_SEARCH_EXTENSION_POINT_ID = "ro.evvono.dvt.guiSearchContributors";
	public static final String DVT_GUI_SEARCH_CONTRIBUTOR_ELEMENT = "guiSearchContributor";
	
	protected abstract RfMixedLangProject getRfMixedLangProject(IProject project, boolean elaborate);
	
	protected abstract IProject getProject();

	/**
	 * Closes the project model before dropping both its entry and its cached persistences; a
	 * project with no entry is ignored.
	 */
	protected void closeProject(IProject project) {
		if (projects.containsKey(project)) {
			projects.get(project).close();
			projects.remove(project);
			persistenceMaps.remove(project);
		}
	}

	protected abstract List<IReflectionContributor> getAllContributors();

	public DVTSourceViewerConfiguration getSourceViewerConfigurationForFile(String fileNature, IProject project) {
		if (fileNature == null || project == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors(project);
		for (IReflectionContributor ctr : contributors) {
			if (fileNature.equals(ctr.getNature())) {
				return ctr.getSourceViewerConfiguration();
			}
		}
		return null;
	}

	/**
	 * Clears only the project map; cached persistences in persistenceMaps are kept.
	 */
	public void reset() {
		projects.clear();
	}

	/**
	 * Lazily creates and caches one persistence per file nature; returns null when no enabled
	 * contributor has that nature.
	 */
	public PersistenceBase getPersistence(IProject project, String fileNature) {
		if (project == null || fileNature == null) {
			return null;
		}
		Map<String, PersistenceBase> persistences = persistenceMaps.get(project);
		// The get-then-put is not atomic, so two callers can each install a fresh inner map and
		// one set of cached persistences is lost.
		if(persistences == null) {
			persistences = new HashMap<String, PersistenceBase>();
			persistenceMaps.put(project, persistences);
		}
		PersistenceBase result = persistences.get(fileNature);
		if (result != null) {
			return result;
		}
		List<IReflectionContributor> contributors = getEnabledContributors(project);
		// The loop does not stop at a match, so if several contributors share a nature the last
		// one's persistence is both cached and returned.
		for (IReflectionContributor ctr : contributors) {
			if (fileNature.equals(ctr.getNature())) {
				result = ctr.makePersistence(project); 
				persistences.put(fileNature, result);
			}
		}
		return result;
	}
	
	public Map<String, PersistenceBase> getPersistenceMap(IProject project) {
		return persistenceMaps.get(project);
	}

	public IELMemory getELMemory(IProject project) {
		if (project == null) {
			return null;
		}
		ELManager elManager = getELManager(project);
		if (elManager == null) {
			return null;
		}
		return elManager.getMemory();
	}
	
	public ELManager getELManager(IProject project) {
		if (project == null) {
			return null;
		}
		RfMixedLangProject rfProject = getRfMixedLangProject(project, false);
		if (rfProject == null) {
			return null;
		}
		return rfProject.getELManager();
	}
	
	public ELManager getNonELManager(IProject project) {
		if (project == null) {
			return null;
		}
		RfMixedLangProject rfProject = getRfMixedLangProject(project, false);
		if (rfProject == null) {
			return null;
		}
		return rfProject.getNonELManager();
	}
	
	/**
	 * Does nothing unless the project has the Verilog or VHDL nature, checked after the project
	 * model lookup.
	 */
	public void elaborate(IProject project, boolean discardRunTimeInformation, boolean dumpStatus) {
		if (project == null) {
			return;
		}
		RfMixedLangProject rfProject = getRfMixedLangProject(project, false);
		if (rfProject == null) {
			return;
		}
		// elaborate only if Vlog or Vhdl project
		if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature") 
				&& !DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			return;
		}
		
		DesignPathManager.getInstance().beforeElaboration(project);
		// The finally block keeps linter spec collection and the afterElaboration call paired with
		// beforeElaboration even when elaboration throws.
		try {
			rfProject.elaborate(discardRunTimeInformation, dumpStatus, false, false);
		} finally {
			rfProject.collectLinterElabSpecs();
			
			DesignPathManager.getInstance().afterElaboration(project);
		}
	}
	
	/**
	 * Synchronized so incremental elaborations of this manager do not overlap; an unknown kind
	 * elaborates nothing but still runs the finally steps.
	 */
	public synchronized void incrementalElaborate(IProject project, IncrementalElaborationKind elabKind) {
		if (project == null) {
			return;
		}
		RfMixedLangProject rfProject = getRfMixedLangProject(project, false);
		if (rfProject == null) {
			return;
		}
		// elaborate only if Vlog or Vhdl project
		if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature") 
				&& !DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			return;
		}
		
		DesignPathManager.getInstance().beforeElaboration(project);
		try {
			if (elabKind == IncrementalElaborationKind.ADAPTIVE) {
				rfProject.elaborateAdaptive();
			} else if (elabKind == IncrementalElaborationKind.FULL) {
				rfProject.elaborate(false, true, true, false);
			} else if (elabKind == IncrementalElaborationKind.NONE) {
				rfProject.elaborateNone();
			}
		} finally {
			rfProject.collectLinterElabSpecs();
			
			DesignPathManager.getInstance().afterElaboration(project);

			// A rebuild always follows FULL; for other kinds it follows only if the elaboration
			// manager reports it has elaborated.
			boolean runDD = false;
			ELManager elManager = rfProject.getELManager();
			
			if (elabKind == IncrementalElaborationKind.FULL) {
				runDD = true;
			} else {
				if (elManager != null) {
					if (elManager.hasElaborated()) {
						runDD = true;
					}
				}
			}
			
			if (runDD) {
				rebuildAfterElaboration();
			}
		}
	}
	
	/**
	 * Looks only at projects already in the map and never creates one, so an unopened project
	 * answers false.
	 */
	public boolean isCompiledAs(IProject project, ParserPath path, String fileNature) {
		RfMixedLangProject rfProject = projects.get(project);
		if (rfProject == null) {
			return false;
		}
		return rfProject.isCompiledAs(path, fileNature);
	}


	public boolean isCompiledAs(IFile file, String fileNature) {
		RfMixedLangProject rfProject = projects.get(file.getProject());
		if (rfProject == null) {
			return false;
		}
		return rfProject.isCompiledAs(file, fileNature);
	}

	public boolean validContentType(IProject project, IDocument document,
			int offset) {
		return RfSearchUtils.validContentType(project, document, offset);
	}

	public boolean hasValidPartitioner(IProject project, IDocument document) {
		return RfSearchUtils.hasValidPartitioner(project, document);
	}
	
	public void installPartitionerForFile(IFile file, IDocument document) {
		ParserPath filePath = DVTFileUtils.getInstance().getParserPath(file);
		RfSearchUtils.installPartitionerForFile(file.getProject(), document, filePath);
	}
	
	public boolean hasHits(IFile file, String[] segments, Matcher matcher, boolean isVHDL) {
		if (file == null) {
			return false;
		}
		for (IReflectionContributor ctr : getEnabledContributors(file.getProject())) {
			if (ctr.hasHits(file, segments, matcher, isVHDL)) {
				return true; 
			}
		}
		return false;
	}
	
	public void clearBacklogElements(IProject project) {
		for (IReflectionContributor ctr : getEnabledContributors(project)) {
			ctr.clearBacklogElements(project);
		}
	}

	/**
	 * Matches by converting each contributor's nature to a language kind; returns the first
	 * enabled match.
	 */
	public IReflectionContributor getEnabledContributor(IProject project, LanguageKind lang) {
		if (lang == null) {
			return null;
		}

		for (IReflectionContributor ctr: getEnabledContributors(project)) {
			if (lang.equals(LanguageKind.from(ctr.getNature()))) {
				return ctr;
			}
		}

		return null;
	}

	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo compileInfo, 
		IDocument document, IProject project) 
	{
		List<IReflectionContributor> contributors = this.getEnabledContributors(project);

		for (IReflectionContributor ctr : contributors) {
			ctr.cbIncrementalBuild(monitor, compileInfo, document, project);
		}
	}

	/**
	 * Collects the changed elements of each enabled contributor of a project.
	 */
	public Map<IReflectionContributor, Set<FileCompileInfo>> getBacklogElements(IProject project) {
		List<IReflectionContributor> contributors = this.getEnabledContributors(project);

		// LinkedHashMap keeps contributors in enabled order; contributors reporting null changes
		// are left out rather than mapped to empty.
		Map<IReflectionContributor, Set<FileCompileInfo>> artifacts = new LinkedHashMap<IReflectionContributor, Set<FileCompileInfo>>();
		for (IReflectionContributor ctr : contributors) {
			Set<FileCompileInfo> names = ctr.getChangedElements(project);
    		
    		if (names != null) {
    			artifacts.put(ctr, names);
    		}
    	}
		return artifacts;
	}

	public boolean hasHits(ParserPath path, IProject project, String[] segments,
			Matcher matcher, boolean isVHDL) {
		if (path == null) {
			return false;
		}
		for (IReflectionContributor ctr : getEnabledContributors(project)) {
			if (ctr.hasHits(path, project, segments, matcher, isVHDL)) {
				return true; 
			}
		}
		return false;
	}
	
	/**
	 * Returns the first element found by an enabled contributor at the given file position.
	 * 
	 * @return null if none found
	 */
	public IRfNamedElementAndScope getRfElement(final IFile file, IDocument doc,
			final int position, boolean onSourceParserFile) {
		for (IReflectionContributor ctr : getEnabledContributors(file.getProject())) {
			IRfNamedElementAndScope result = ctr.getRfElement(file, doc, position, onSourceParserFile);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Same as the four-argument variant, with the last flag set to true.
	 *
	 * @return null if none found
	 */
	public IRfNamedElementAndScope getRfElement(final IFile file, IDocument doc,
			final int position) {
		return getRfElement(file, doc, position, true);
	}
	
	public List<? extends IDVTFileInstance> getFileInstances(IProject project, ParserPath path) {
		for (IReflectionContributor contributor : getEnabledContributors(project)) {
			List<? extends IDVTFileInstance> result = contributor.getFileInstances(project, path);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Only the contributor with the VHDL nature is asked; null means no enabled VHDL contributor.
	 */
	public List<QFileCompileInfo> getQFileCompileInfos(IProject project, ParserPath path, boolean onlyOneInstanceNeeded, boolean argsNeeded) {
		// only the VHDL contributor is asked
		for (IReflectionContributor contributor : getEnabledContributors(project)) {
			if (! ("ro.evvono.vhdldt.VhdlNature".equals(contributor.getNature())) ) {
				continue;
			}
			return contributor.getQFileCompileInfos(project, path, onlyOneInstanceNeeded, argsNeeded);
		}
		return null;
	}

	public IRfNamedElement getNamedElementForDH(IRfNamedElement element) {
		// element and its project must be non-null here; there is no guard as in
		// getDefOfScopeElement.
		Iterator<IReflectionContributor> iter = getEnabledContributors(element.getRfProject().getProject()).iterator(); 
		while (iter.hasNext()) {
			IRfNamedElement result = iter.next().getDHTransformedNamedElement(element); 
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	public HistoryItem createHistoryItem(DVTXmlSaveConfig saveConfig, IProject rootProject, HistoryItemType type) {
		if (rootProject == null) {
			return null;
		}
		Iterator<IReflectionContributor> iter = getEnabledContributors(rootProject).iterator(); 
		while (iter.hasNext()) {
			HistoryItem result = iter.next().createHistoryItem(saveConfig, rootProject, type);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Re-evaluated on every call, so enabling or disabling a contributor takes effect immediately;
	 * never returns null.
	 */
	public List<IReflectionContributor> getEnabledContributors(IProject rootProject) {
		List<IReflectionContributor> allContributors = getAllContributors();
		if (allContributors == null) {
			return Collections.emptyList();
		}
		// keep only the contributors enabled for the project
		List<IReflectionContributor> enabledContributors = new ArrayList<IReflectionContributor>(3);
		for (IReflectionContributor c : allContributors) {
			if (c.isEnabled(rootProject)) {
				enabledContributors.add(c);
			}
		}
		return enabledContributors;
	}
	
	
	public HistoryItem getHistoryItemFromBCXmlString(String xmlString, IProject rootProject, HistoryItemType type) {
		if (rootProject == null) {
			return null;
		}
		Iterator<IReflectionContributor> iter = getEnabledContributors(rootProject).iterator(); 
		while (iter.hasNext()) {
			HistoryItem result = iter.next().getHistoryItemFromBCXmlString(xmlString, rootProject, type);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem historyItem, IProject rootProject,
			BCXmlTopSaverViewType type) {
		if (rootProject == null) {
			return null;
		}
		Iterator<IReflectionContributor> iter = getEnabledContributors(rootProject).iterator(); 
		while (iter.hasNext()) {
			NamedElementAndConfigInfo result = iter.next().getNamedElementAndConfigFromHistoryItem(historyItem, rootProject, type);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem historyItem, IProject rootProject,
			BCXmlTopSaverViewType type) {
		if (rootProject == null) {
			return null;
		}
		Iterator<IReflectionContributor> iter = getEnabledContributors(rootProject).iterator(); 
		while (iter.hasNext()) {
			HistoryItemType result = iter.next().getHistoryItemTypeFromHistoryItem(historyItem, rootProject, type);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	public List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfNamedElement element) {
		if (element == null || element.getRfProject() == null || element.getRfProject().getProject() == null) {
			return null;
		}
		Iterator<IReflectionContributor> iter = getEnabledContributors(element.getRfProject().getProject()).iterator(); 
		while (iter.hasNext()) {
			List<? extends DVTRfNameTypeScopeHelper> result = iter.next().getDefOfScopeElement(element);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	protected abstract void rebuildAfterElaboration(); 

	public CHRoot makeSubRoot(ICHDiagram diagram, DProgressMonitor monitor) throws DCanceledException {
		IProject rootProject = diagram.getProject();
		if (rootProject == null) {
			return null;
		}
		Iterator<IReflectionContributor> iter = getEnabledContributors(rootProject).iterator(); 
		while (iter.hasNext()) {
			CHRoot root = iter.next().makeSubRoot(diagram, monitor); 
			if (root != null) {
				return root;
			}
		}
		return null;
	}

	/**
	 * Lets each enabled contributor restore its invocations info.
	 */
	public void updateInvocationsInfo(IProject projectToBeRestored, Map<String, BCFileInstance> restoreTargetsForProjects) {
		List<IReflectionContributor> contributors = getEnabledContributors(projectToBeRestored);
		for (IReflectionContributor ctr : contributors) {
			ctr.restoreInvocationsInfo(projectToBeRestored, restoreTargetsForProjects);
		}
	}

	public IHidObject parsePattern(String fileName, String specifiedLibOrProject,
			Map<String, String> suppressions, IBuildConfigParserConstants.ToolCompat parseMode,
			boolean onlyKnownMarkersAllowed, IRfSingleLangProject rfSingleLangProject) {

		// Uses the project from getProject rather than a parameter to select contributors.
		Iterator<IReflectionContributor> iter = getEnabledContributors(getProject()).iterator();
		while (iter.hasNext()) {
			IHidObject result = iter.next().parsePattern(fileName, specifiedLibOrProject, suppressions,
					parseMode, onlyKnownMarkersAllowed, rfSingleLangProject); 
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * -1 means no contributor found a line; the first other value wins.
	 */
	public int getStatementLine(IFile file, DVTEditor editor, IRfNamedElement namedElement, IRfDefElement selectedStatement,
			int selectionLine, int selectionOffset) {
		Iterator<IReflectionContributor> iter = getEnabledContributors(file.getProject()).iterator(); 
		while (iter.hasNext()) {
			int result = iter.next().getStatementLine(file, editor, namedElement, selectedStatement, selectionLine, selectionOffset);
			if (result != -1) {
				return result;
			}
		}
		return -1;
	}
}
