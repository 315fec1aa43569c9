package ro.evvono.dvt.ui.views;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.SearchedElementWrapper;

/**
 * This class provides a search contributor interface.
 * 
 * Whenever a new language is supported in DVT, a contributor must be provided
 * for it.
 *
 */
public interface ISearchContributor {
	/**
	 * Returns true if the search engine can perform search for the project
	 */
	public boolean isEnabled(IProject project);

	/**
	 * Returns the nature of the search engine
	 */
	public String getNature();

	/**
	 * The default implementations below are neutral answers (false, null, no-op, NO_MATCH, OK
	 * status), so a language only overrides what it supports.
	 */
	default boolean isInstantiable(IRfNamedElement elem) {
		return false;
	}

	/**
	 * Returns the scopeInfo string so that the editor does not need to support any
	 * parsing mechanism
	 * 
	 * @param scopePath
	 * @return the scope info
	 */
	default String getScopeInfo(IProject project, ParserPath scopePath, int lineNumber, int charNumber) {
		return null;
	};

	default boolean isTypeElement(IRfNamedElement elem) {
		return false;
	}

	default IRfNamedElement getElementFromString(IProject project, String resourcePath) {
		return null;

	};

	/**
	 * A no-op by default: contributors that do not override it report no reference hits.
	 */
	default void reportReferenceMatches(IReportHitsListener<SearchHit> collector, IProgressMonitor sMonitor,
			IRfSingleLangProject singleLang, IRfNamedElement element, IHidEvaluator hid, String vhdl, Map<IProject, Set<ParserPath>> resourcePaths, FileSynchedAndAvailableManager fileStatus, boolean prepStr, boolean lowestMethodOverloading, boolean cVarFuncMatching, Map<Integer, List<SearchedElementWrapper>> numSublevels, RenameAcrossHierarchyInfo renameAcrossHierarchyInfo, SearchedElementWrapper root, boolean cdtFileOpened, boolean isCppFile) {

	};

	default void getPredefinedProposals() {

	};

	default IDVTFile getIDVTFile(IFile file) {
		return null;
	}

	default PortSignalEnum getPortOrSignalEnum(IRfNamedElement baseElement) {
		return PortSignalEnum.NO_MATCH;
	}

	public default IRfDefElement getScope(IProject project, ParserPath vhdlPath, int aiLine, int aiColumn) {
		return null;
	}

	public default boolean hasPortConnections(IRfNamedElement baseElement, IProject project) {
		return false;
	}

	public default DVTRenameDelegate getRenameAcrossHierarchyDelegate(DVTRenameRefactorInfo renameRefactorinfo) {
		return null;
	}

	public default boolean overlappingScopes(IRfScopeElement scopeInstance, IRfScopeElement scopeVariable) {
		// Two scopes overlap only when they are equal. A null scopeInstance never overlaps, even
		// when scopeVariable is also null.
		return (scopeInstance != null && (scopeInstance.equals(scopeVariable))) ? true : false;
	}

	public default DVTFileStatusContext getFileStatusContext() {
		return null;
	}

	public default IStatus getConflictingStatus(String newName, IProject project, IRfNamedElement elem,
			IRfScopeElement scope) {
		// By default a rename never conflicts.
		return Status.OK_STATUS;
	}

	/**
	 * Returns true if the partitioner is setup correctly for the document, false in
	 * the opposite case
	 */
	public boolean hasValidPartitioner(IDocument document);

	/**
	 * Installs the correct partitioner for the document
	 */
	public void installPartitionerForFile(IDocument doc);

	/**
	 * Returns true if the content of the document at the given offset has a valid
	 * content type; in the opposite case returns false
	 */
	public boolean validContentType(IDocument document, int offset);

	public default boolean isPredefinedElement(IRfNamedElement element) {
		// A null element is never treated as predefined.
		if (element != null && element.isPredefined())
			return true;
		return false;
	}

	public default boolean isHidden(IRfNamedElement element) {
		return false;
	}

}
