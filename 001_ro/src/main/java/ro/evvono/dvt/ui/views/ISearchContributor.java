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
 * Base implementation for Source code Search.
 * It contains the methods necessary to search or match source code patterns in files.
 *
 */
public interface ISearchContributor {
	
	/**
	 * Can be overwritten by different implementations to disable the plugin
	 *  on specific projects
	 * @param project
	 * @return
	 */
	public boolean isEnabled(IProject project);
	
	/**
	 * Provides the necessary distinction between types of searches
	 * 
	 * @return Nature attached to the source code indexer
	 */
	public String getNature();

	/**
	 * Checks whether an element is instantiable or not.
	 * 
	 * @param element The element to check
	 *
	 * @return True if the element is instantiable, false otherwise
	 */
	public default boolean isInstantiable(IRfNamedElement element) { return false;}
	
	/**
	 * Gets the broad scope of the searched member.
	 * 
	 * @param project The project to search in
	 * @param parserPath The file path
	 * @param eventOffset The search offset
	 * @param type The code type
	 * 
	 * @return A string representing the broad scope
	 */
	public default String getScopeInfo(IProject project, ParserPath parserPath, int eventOffset, int type) { return null;}

	/**
	 * Check's if a RF Named Element is a type definition (typedef).
	 * 
	 * @param pattern the rf named element
	 * 
	 * @return true, if is type element
	 */
	public default boolean isTypeElement(IRfNamedElement pattern) { return false; }

	/**
	 * Get the RF Named Element from the string.
	 * 
	 * @param searchProject The project to search in
	 * @param pattern The element pattern in string form
	 * 
	 * @return The Rf Named Element encapsualting the pattern if any
	 */
	public default IRfNamedElement getElementFromString(IProject searchProject, String pattern) { return null; }


	/**
	 * This <{@link ISearchContributor}> specific implementation to identify references of types, tasks or functions
	 * 
	 * @param hitsListener The hits context to report to
	 * @param progressMonitor The monitor used to report the search progress
	 * @param project The project to search in
	 * @param definitionElement The member definition element (the definition container element)
	 * @param hidEvaluator The HID evaluator
	 * @param searchText The search string
	 * @param currentScope The curently analyzed files
	 * @param filesSyncrhonization The DV files synchronization context to be used to identify project files and check reference
	 * @param excludeMemberReferencesInInheritedBy The member references in inherited by classes exclusion status flag
	 * @param searchInstances The instance declaration(s) reference reporting flag
	 * @param searchPorts The port or signal instance(s) reference reporting flag
	 * @param localIndices The index position cache structure used internally
	 * @param memberVasions The overriden versions method(s) or variable(s)
	 * @param dvtSearchQuery The currently running search query
	 * @param shouldUseScopeMatching The scope match flag
	 * @param searchComments The comment references reporting flag
	 */

	public default void reportReferenceMatches(IReportHitsListener<SearchHit> hitsListener, 
			IProgressMonitor progressMonitor, IRfSingleLangProject project, IRfNamedElement definitionElement, 
			IHidEvaluator hidEvaluator, String searchText, Map<IProject, Set<ParserPath>> currentScope, 
			FileSynchedAndAvailableManager filesSyncrhonization, boolean excludeMemberReferencesInInheritedBy, 
			boolean searchInstances, boolean searchPorts, Map<Integer, List<SearchedElementWrapper>> localIndices, 
			RenameAcrossHierarchyInfo memberVasions, SearchedElementWrapper dvtSearchQuery, boolean shouldUseScopeMatching, boolean searchComments) { };
	
	/**Gets the pre defined proposal for the element in hand, if for a given keywords there are lang defined
	 * proposals, these will be shown within the completion proposals result
	 */
	public default void getPredefinedProposals() {}
	
	/**Gets the DV wrapper of given IFile
	 * @param file
	 * @return
	 */
	public default IDVTFile getIDVTFile(IFile file) {return null;}
	
	/**Identifies the ports or signals and returns the type
	 * @param definitionElement
	 * @return
	 */
	public default PortSignalEnum getPortOrSignalEnum(IRfNamedElement definitionElement) {return PortSignalEnum.NO_MATCH;}
	
	/**Get the type of element or scope ( task, function, task / function port)
	 * @return
	 */
	public default IRfDefElement getScope(IProject searchProject, ParserPath currentScope, int eventOffset, int type) {return null;}
	
	/**Port is either driven or instantated
	 * @param definitionElement
	 * @return
	 */
	public default boolean hasPortConnections(IRfNamedElement definitionElement, IProject searchProject) { return false;}
	
	
	/**
	 * By default a contributor offers no rename-across-hierarchy delegate, so callers must handle
	 * null.
	 */
	public default DVTRenameDelegate getRenameAcrossHierarchyDelegate(DVTRenameRefactorInfo refactorInfo) { return null; }

	/** Checks to see if the *element* and the *scope* being tested overlap
	 * @param testElement definition (i.e task, function) element
	 * @param containingElement - the element being tested where we search for the current definitionElement
	 * @return
	 */
	public default boolean overlappingScopes(IRfScopeElement testElement, IRfScopeElement containingElement) { 
		// By default scopes overlap only when they are equal; a null test element never overlaps,
		// and nesting is not detected here.
		if(testElement != null && testElement.equals(containingElement)) {
			return true;
		}
		return false;
	}
	/**
	 * @return -
	 */
	public default DVTFileStatusContext getFileStatusContext() { return null; }

	/** 
	 * If there is an error encountered in a status presenter, that needs to be separately computed.
	 * 
	 * @param name
	 * @param project
	 * @param node
	 * @param scope
	 * @return a IStatus containing conflicting containing information
	 */
	public default IStatus getConflictingStatus(String name, IProject project, IRfNamedElement node, IRfScopeElement scope) { return Status.OK_STATUS;}
	
	/**
	 * Checks if the document has a valid partitioner for documentScanner to work
	 * 
	 * @param document
	 * @return -
	 */
	public boolean hasValidPartitioner(IDocument document);
	
	/**
	 * Installs a partitioner according for the provided document
	 * 
	 * @param document
	 */
	public void installPartitionerForFile(IDocument document);
	
	/**
	 * Checks validity for provided input on document partitioning
	 * 
	 * @param document - document to be tested
	 * @param offset - offset from where to determine if the content type is valid is given
	 * @return -
	 */
	public boolean validContentType(IDocument document, int offset);
	
	/** 
	 * Checks if the element is predefined or not.
	 * 
	 * @param rfElement
	 * @return
	 */
	public default boolean isPredefinedElement(IRfNamedElement rfElement) {
		
		// A null element counts as not predefined.
		if(rfElement != null && rfElement.isPredefined()) {
			return true;
		}
		
		return false;
	}
	
	/** 
	 * Determines if an element can be searched or not by 
	 * the search index contributors.
	 *  
	 * @param rfElement The element to check for
	 *
	 * @return True if the analyzed element is searchable, false otherwise
	 */
	public default boolean isSearchable(IRfNamedElement rfElement) { return false;}

	public default boolean isHidden(IRfNamedElement element) {
		return false;
	}
}
