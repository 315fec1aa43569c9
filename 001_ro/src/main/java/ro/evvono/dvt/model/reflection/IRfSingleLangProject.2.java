package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The model for a build configuration, aka a single language project.
 *
 *
 */
public interface IRfSingleLangProject extends IRfScopeElement {

	/**
	 * Categories of semantic errors
	 */
	public enum SemanticErrorsCategory {
		/**
		 * The order of these constants sets their ordinal values, so reordering changes any
		 * ordinal-based use.
		 */
		RESOLVE_USES,
		RESOLVE_TYPES,
		RESOLVE_IMPORTS,
		CLASS_PARENTS,
		ELABORATION,
		UNELABORATED_ELEMENTS,
		DUPLICATES,
		UNUSED_SIGNALS,
		ENCRYPT_PRAGMAS,
		CUSTOM_PRAGMAS,
		DPIC_METHODS;
	}

	/**
	 * Selects which value holder factory contributor to look up.
	 */
	public enum FactoryContributorKind {
		CHS,
		UVM
	};

	/**
	 * Sets the enclosing mixedLangProject.
	 */
	void setMixedLangProjectParent(RfMixedLangProject mixedLangProjectParent);

	/**
	 * Gets the enclosing mixedLangProject.
	 */
	RfMixedLangProject getMixedLangProjectParent();

	/**
	 * Sets the progressMonitor for the build task.
	 */
	void setBuildProgressMonitor(IProgressMonitor monitor);

	/**
	 * Gets the list of available libraries.
	 */
	Collection<? extends IRfLibraryElement> getLibraries();

	/**
	 * Gets the libraries whose names start with the given prefix, up to maxResults.
	 */
	List<? extends IRfLibraryElement> getLibrariesWithPrefix(String prefix, int maxResults);

	/**
	 * Gets the library.
	 */
	IRfLibraryElement getLibraryWithPrefix(String prefix, int maxResults);

	/** Gets the fileDef for the given path. */
	IRfFileDef getFile(ParserPath fileName);

	/** Gets the fileDef for the given resource. */
	IRfFileDef getFile(IResource resource);

	/**
	 * Gets the nature of this project.
	 */
	String getNature();

	/**
	 * The flag is ignored unless overridden; this falls back to the plain clean.
	 */
	default void clean(boolean newParserForks) {
		clean();
	}

	/**
	 * Cleans all project information from memory.
	 */
	void clean();

	/**
	 * Restores the mixed language project state before elaboration.
	 */
	void restoreMixedLangProjectPreElab(IProgressMonitor monitor);

	/**
	 * Does nothing unless overridden.
	 */
	default void restoreMixedLangProjectPostElab(IProgressMonitor monitor) {
		//
	}

	/**
	 * Returns -1 for unknown files unless overridden; IndexInfo treats a negative file index as an
	 * implicit reference.
	 */
	default int getFileIndex(ParserPath file_name) {
		return -1;
	}

	void removeMixedLangProject();

	IProject getProject();

	String getBuildConfig();

	/**
	 * Fills the given map, keyed by file matcher, with the files each matching top includes.
	 */
	void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> fileMatchersToIncludedFiles);

	Set<String> computeFilesInMacroReparseStack(IRfDefElement defEl);
	/**
	 * Logic for determining the type of an element
	 *
	 * @param element
	 * @return type of the element
	 */
	ElementType computeElementType(IRfNamedElement element, ElementPath hierPath);

	/**
	 * Like the overload above, with the defining element given explicitly.
	 */
	ElementType computeElementType(IRfDefElement defEl, IRfNamedElement element, ElementPath hierPath);

	/**
	 * Gets the project state.
	 */
	RfProjectState getProjectState();

	void setProjectState(RfProjectState state);

	/**
	 * Prepares for a restore; the result reports whether the restore should go ahead.
	 */
	boolean preRestore();

	/**
	 * Returns null unless overridden, meaning no compiled files were read.
	 */
	default RfCompiledFiles readCompiledFiles(BuildConfigManagerCommon.PersistenceModeWrapper fileNameWrapper) {
		return null;
	}

	/**
	 * Restore the project state from the reflection files.
	 *
	 * @param monitor
	 */
	void restore(IProgressMonitor monitor);

	Set<ParserPath> getCompiledFilesSet();

	Set<IResource> getCompiledFileResourcesSet();

	/**
	 * Gets the compiled files as they were collected, before any further processing.
	 */
	Set<ParserPath> getRawCompiledFilesSet();

	boolean hasSomethingToCompile();

	/**
	 * Gets the {@link IRfProjectContent} for this SingleLangProject.
	 */
	IRfProjectContent getRfProjectContent();

	/**
	 * Returns null unless overridden, since only VHDL projects have standard types.
	 */
	default IRfNamedElement getStandardType(IRfVhdlTypeElement.VhdlStdType type) {
		// Return null if if is not vhdl project
		return null;
	}

	IIdleListener getIdleListener();

	default void resolveConfigurations() {
	}

	void setRfProjectContent(IRfProjectContent project);

	void restoreInvocationsInfo(IRfProjectContent project2, RfCompiledFiles rfc, Map<String, BCFileInstance> bcFileInstances);

	void init(IProject project, IDVTRfManager reflectionManager, boolean initVhdlStdLib);

	RfCompiledFiles getRfCompiledFiles();

	void setRfCompiledFiles(RfCompiledFiles compiledFiles);

	void syncCancelSave();

	void getSortCandidatesForContentAssist(IRfNamedElement[] proposals, String matchingPrefix);

	/**
	 * Records a semantic error at the given location; the result reports whether it was added.
	 */
	boolean addSemanticError(int elSLine, String elFileName, LibraryPackageScope libPkgScope, int start, int length,
			Map<String, Object> addAttributes, int severity, ParserPath positionResourceFileName, Object... args);

	boolean isLintingEnabled();

	void stopLintTracking();

	DVTPFModel getPFModel();

	@Override
	LanguageKind getLanguageKind();

	void setPFModel(DVTPFModel pfModelFromCache);

	/**
	 * @return the progressMonitor for the build task.
	 */
	IProgressMonitor getBuildProgressMonitor();

	/**
	 * Returns null unless overridden, meaning no incremental deltas are tracked.
	 */
	default IIncrementalDeltaContainer getIncrementalDeltaContainer() {
		return null;
	}

	default void cleanIncrementalDeltaContainer() {
		// Empty
	}

	default IRfNamedElement getPackage(String qualifiedName) {
		return null;
	}

	/**
	 * Visits the project's elements through the given proxy.
	 *
	 * @param mixedSvVhdlPrj
	 */
	default void acceptMixedProxy(IRfMixedNamedElementVisitorProxy mixedSvVhdlPrj) {
		// NOP
	}

	/**
	 * Returns null unless overridden; callers must handle a project without an elaboration
	 * manager.
	 */
	default ELManager getELManager() {
		return null;
	}

	default ELManager getNonELManager() {
		return null;
	}

	/**
	 * False unless overridden.
	 */
	default boolean isIrunRNMTech() {
		return false;
	}

	/**
	 * Defaults to DVT compatibility unless overridden.
	 */
	default IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return IBuildConfigParserConstants.ToolCompat.DVT;
	}

	/**
	 * Returns null unless overridden, meaning nothing was resolved.
	 */
	default IRfConfiguration resolveDesignOrConfigInLibrary(IRfLibraryElement mainLib, String mainModuleType, boolean contentAssist) {
		return null;
	}

	/** Returns an empty map by default. */
	default Map<String, String> getPreprocessingParamsForDiagrams(IRfNamedElement ele, String oldInput, int vhdlVersion) {
		// The returned map is immutable, so callers must not add to it.
		return Collections.emptyMap();
	}

	default DVTEditor getEditor(ParserPath fileName) {
		return null;
	}

	default void connectFileToDocument(ParserPath fileName, DVTEditor dvtEditor, boolean hasBoundModel) {
		// Starts with an empty, mutable offsets map so an implementation may fill it.
		connectFileToDocument(fileName, dvtEditor, hasBoundModel, new HashMap<>());
	}

	default void connectFileToDocument(ParserPath fileName, DVTEditor dvtEditor, boolean hasBoundModel, Map<Position, Position> positionsOffsets) {
	}

	default void disconnectFileFromDocument(ParserPath fileName) {
	}

	/**
	 * @return the fileDef for the given path
	 */
	default IRfFileDef getFileDefUsingParserPath(ParserPath fileName) {
		return null;
	}

	/**
	 * Returns null, not an empty list, unless overridden.
	 */
	default List<? extends IRfPackageElement> getPackages() {
		return null;
	}

	/**
	 * Returns null unless overridden, meaning no contributor for this kind.
	 */
	default IXValueHolderFactoryContributor getFactoryContributor(FactoryContributorKind kind, IXSim interpreter) {
		return null;
	}

	/** Return true if the indicated file or a parent scope is (built from) encrypted sources */
	default boolean xHasEncryptedCode(IRfScopeElement file) {
		return false;
	}

	default boolean isXVMFactoryInitDone() {
		return false;
	}

	default void initXvmFactory() {
		// nop
	}

	IHidBuilders getHidBuilders();

	/**
	 * Gets how long the last full build took.
	 */
	long getLastFullBuildDuration();

	/**
	 * @return Difference between the memory at the start and at the end of the last full build.
	 */
	long getLastFullBuildMemoryAllocation();

	/**
	 * Must be called when a full build starts so that the duration can be measured.
	 */
	void setLastFullBuildStartTime();

	boolean isCompiled(ParserPath positionResourceFileName);

	/**
	 * Must be called when a full build starts so that the memory difference can be measured.
	 */
	void setLastFullBuildStartMemory();

	default void xCollectVirtualInterfaces(Set<IRfNamedElement> dollarRoot) {
		// nop
	}

	/**
	 * Returns null unless overridden, so callers must not assume a set.
	 */
	default Set<String> getIncludingFilesForFilePath(String filePath) {
		return null;
	}
}
