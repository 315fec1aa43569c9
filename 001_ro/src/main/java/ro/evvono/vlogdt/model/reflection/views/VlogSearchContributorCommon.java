/*
 * Supplies the Verilog answers that a generic search and rename framework asks for: whether a
 * project or document is Verilog-capable, which document partitions hold searchable code, how an
 * element is classified (instantiable, type, port or signal, predefined), and how reference
 * matches are found and reported. The heavy work is delegated to reference, scope and batch
 * utilities. reportReferenceMatches sends macros to a text search with their name as the pattern.
 * Every other element goes through a DocumentManager that is activated before two passes, first
 * over compiled files and then over files not compiled, and deactivated in a finally block. The
 * class has no fields, so calls share no state.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vlogdt.model.IVlogModel;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfEnclosingScopeUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.VlogDocumentSetupParticipant;
import ro.evvono.vlogdt.ui.refactor.rename.VlogFileStatusContext;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameAcrossDesignHierarchyDelegate;

public abstract class VlogSearchContributorCommon implements ISearchContributor {
	
	@Override
	public boolean isEnabled(IProject project) {
		// Any exception from the nature check, for example for a closed or missing project, counts
		// as not enabled.
		try{
			return project.hasNature("ro.evvono.vlogdt.VlogNature");
		}catch(Exception ex){
			return false;
		}
	}

	@Override
	public void installPartitionerForFile(IDocument document) {
		(new VlogDocumentSetupParticipant()).setup(document);
	}

	@Override
	public boolean hasValidPartitioner(IDocument document) {
		try{
			// The cast fails for documents without partitioning support; the catch turns that into
			// false as well.
			IDocumentPartitioner p = ((IDocumentExtension3)document).getDocumentPartitioner("__vlog_partitioning");
			if(p == null)
				return false;
			return true;
		}catch(Exception ex){
			return false;
		}
	}

	@Override
	public boolean isInstantiable(IRfNamedElement refElement) {
		IRfNamedElement.ElementKind kind = DesignUtils.getDesignKind(refElement);
		// Every listed kind falls through to true, VHDL units included as well as Verilog modules,
		// programs, interfaces and primitives; any other kind reaches the false below.
		switch(kind) {
		case VHDL_ARCHITECTURE:
		case VHDL_ENTITY:
		case VHDL_CONFIGURATION:
		case VLOG_MODULE:
		case VLOG_PROGRAM:
		case VLOG_INTERFACE:
		case VLOG_PRIMITIVE:
			return true;
		}
		return false;
	}
	
	@Override
	public String getScopeInfo(IProject project, ParserPath path, int line,
			int offset) {
		// The line argument is ignored, so the label is resolved from the character offset alone.
		return RfEnclosingScopeUtils.getScopeLabel(project, path, offset);
	}

	@Override
	public IRfDefElement getScope(IProject project, ParserPath currentFile, int line,
			int offset) {
		return RfEnclosingScopeUtils.findDefElement(project, currentFile, offset, true);
	}
	
	@Override
	public boolean validContentType(IDocument doc, int offset) {
		boolean found = false;
		try {
			// Offsets at or past the end are rejected before any partition lookup; in a
			// 10-character document, offset 10 returns false.
			if (offset >= doc.getLength()) {
				return false;
			}

			// Only -1 is screened here; any other negative offset reaches getContentType, and its
			// BadLocationException becomes an IndexOutOfBoundsException below.
			if (offset == -1) {
				return false;
			}
			
			String partitionings [] = ((IDocumentExtension3)doc).getPartitionings();
			if(partitionings == null)
				return false;
			
			// The Verilog partitioning must be registered on the document, for example by
			// installPartitionerForFile; without it getContentType would throw
			// BadPartitioningException.
			for(String partNames : partitionings){
				if(partNames.equals("__vlog_partitioning")){
					found = true;
					break;
				}
			}
			
			if(!found)
				return false;
			
			// Only default-type code and escaped identifiers count as searchable; every other
			// content type of this partitioning returns false.
			String contentType = ((IDocumentExtension3)doc).getContentType("__vlog_partitioning", offset, false);
			if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)
					|| contentType.equals("__vlog_escaped_id"))
				return true;
			return false;
		} catch(BadLocationException | BadPartitioningException e) {
			// Both checked exceptions become an unchecked exception without a message, so callers
			// see no checked exception from this method.
			throw new IndexOutOfBoundsException();
		}
	}
	
	@Override
	public void reportReferenceMatches(final IReportHitsListener<SearchHit> reporter, // the reporting object
			final IProgressMonitor monitor, final IRfSingleLangProject project,
			IRfNamedElement el,
			IHidEvaluator hidEvaluator,
			String referenceName,
			Map<IProject, Set<ParserPath>> projectMap,
			FileSynchedAndAvailableManager synchedFiles,
			boolean searchInDesign,
			boolean stopInstanceSearch,
			boolean closedElement,
			Map<Integer, List<SearchedElementWrapper>> elementClassPool,
			RenameAcrossHierarchyInfo renameInfo,
			SearchedElementWrapper elementWrapper,
			boolean headOnly,
			boolean talkativePerformance) {
		
		// Only Verilog projects backed by a workspace project are searched; otherwise the method
		// returns without reporting anything.
		if(!(project instanceof RfProject))
			return;
		RfProject vlogProject = (RfProject)project;
		IProject iproject = vlogProject.getProject();
		if(iproject == null)
			return;
		
		// Macros are matched by text, and the element name is compiled directly as the regular
		// expression.
		if(el instanceof VlogMacroInfo){
			VlogRfReferencesUtils.searchWithMacroEngine(el, vlogProject, Pattern.compile(el.getName()), projectMap, synchedFiles, searchInDesign, monitor, reporter);
			return;
		}
		
		// One document manager serves both search passes; because it is activated inside the try,
		// the finally block always deactivates it.
		DocumentManager docManager = new DocumentManager();
				
		try {
			docManager.activate();
			
			// serachAtomMap starts empty on each call and is only handed to searchReferences.
			Map serachAtomMap = new HashMap();
			// A caller-supplied evaluator is reused when it is an RfTypesResolver; otherwise a
			// resolver is built for the element and project, with 8 as its third argument.
			VlogRfReferencesUtils.searchReferences(reporter, vlogProject, iproject, monitor, synchedFiles,
					searchInDesign, stopInstanceSearch, closedElement, serachAtomMap, docManager,
					el, referenceName, false, elementClassPool, renameInfo, elementWrapper, 
					hidEvaluator instanceof RfTypesResolver ? (RfTypesResolver)hidEvaluator : //for now we assume the rftypesResolver...
						RfTypesResolver.forProject(el, vlogProject, 8),talkativePerformance);
			
			// The hits from the compiled pass go into the second pass, which searches files not
			// compiled, matching by the element's name.
			Set<SearchHit> hits = reporter.getMatches();
			VlogRfReferencesUtils.searchNotCompiledFiles(
					hits,
					docManager, synchedFiles, vlogProject, iproject, reporter,
					monitor, el.getName());
		} catch (final RfNamedElementVisitorException ex) {
			// A cancellation wrapped in a visitor exception is rethrown as a plain
			// OperationCanceledException so the caller's cancel handling sees it; any other
			// visitor failure logs its cause and keeps whatever hits were already reported.
			if ((ex.getCause() instanceof OperationCanceledException)) {
				throw new org.eclipse.core.runtime.OperationCanceledException();

			} else {
				DVTLogger.INSTANCE.logError(ex.getCause());
				return;
			}
		} catch (OperationCanceledException ex) {
			// Rethrown here so the broad Exception handler below does not swallow a cancellation.
			throw ex;
		}catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return;
		} finally {
			docManager.deactivate();
		}
	}

	@Override
	public boolean isTypeElement(IRfNamedElement node) {
		// Only these scope-like kinds count as types; fields, ports and other elements return
		// false.
		if ((node instanceof RfCovergroup)
				|| (node instanceof RfPackage)
				|| (node instanceof RfInterface)
				|| (node instanceof RfTypeAlias)
				|| (node instanceof RfProgram)
				|| (node instanceof RfClass)
				|| (node instanceof RfModule)
				|| (node instanceof RfModport)
				|| (node instanceof RfLibrary)
				|| (node instanceof RfForwardTypedef)) {
			
			return true;
		}
		return false;
	
	}

	@Override
	public IRfNamedElement getElementFromString(IProject project,
			String mangledNameWithAncestry) {
		return RfBatchUtils.findNamedElementInLibraries(project, mangledNameWithAncestry, true);
	}

	@Override
	public IDVTFile getIDVTFile(IFile file) {
		IVlogModel model = VlogModelManager.getInstance().getModel();
		// With no Verilog model loaded there is no file object to return.
		if(model == null)
			return null;
		return model.getVlogModule(file);
	}
	
	@Override
	public String getNature() {
		return "ro.evvono.vlogdt.VlogNature";
	}
	
	@Override
	public PortSignalEnum getPortOrSignalEnum(IRfNamedElement el){
		// Ports are checked first, so a port is never reported as a signal; a field matches only
		// when flagged as a signal.
		if(el instanceof RfPort)
			return PortSignalEnum.PORT_MATCH;

		if(el instanceof RfField)
			if(((RfField) el).isSignal())
				return PortSignalEnum.SIGNAL_MATCH;
		return PortSignalEnum.NO_MATCH;
	}
	
	@Override
	public boolean hasPortConnections(IRfNamedElement el, IProject project) {
		
		RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
		if(vlogProject == null)
			return false;
		
		// The visitor records whether any hid reference it sees is a port connection of el.
		PortConnectionsHidOperatorVisitor hidVisitor = new PortConnectionsHidOperatorVisitor(el);
		
		Set<IRfNamedElement> dependencies = VlogRfReferencesUtils.getSortedDependencies(el, vlogProject, false, false, false);
		
		//add the enclosing scope to the dependencies 
		IRfScopeElement enclScope = el.getEnclosingScope();
		if(enclScope instanceof IRfNamedElement) {
			IRfNamedElement enclScopeNamedElement = (IRfNamedElement) enclScope;
			dependencies.add(enclScopeNamedElement);
		}
		
		if(dependencies == null || dependencies.isEmpty()) 
			return false;
		
		// The match flag is checked before each visit, so the loop stops after the first
		// dependency that produced a match; the final return covers a match in the last element
		// visited.
		for(IRfNamedElement depElement : dependencies){
			if(hidVisitor.isMatched())
				return true;
			depElement.visitHidObject(null, hidVisitor);
		}
		return hidVisitor.isMatched();
	}

	@Override
	public DVTRenameDelegate getRenameAcrossHierarchyDelegate(DVTRenameRefactorInfo info) {
		return new VlogRenameAcrossDesignHierarchyDelegate(info);
	}

	@Override
	public DVTFileStatusContext getFileStatusContext() {
		return new VlogFileStatusContext();
	}

	@Override
	public IStatus getConflictingStatus(String requestedName, IProject project, IRfNamedElement refElement, IRfScopeElement scope) {
		
		// Scopes that are not named elements get no name-clash check and always yield OK.
		if(!(scope instanceof IRfNamedElement))
			return Status.OK_STATUS;
		
		return VlogRfReferencesUtils.checkNewName(requestedName, project, refElement, (IRfNamedElement)scope, true);
	}

	@Override
	public boolean isPredefinedElement(IRfNamedElement el) {
		if(el == null)
			return false;
		
		// The implicit this variable counts as predefined even without checking its predefined
		// flag.
		if(el instanceof RfThisImplicitVariable)
			return true;
		
		if(!el.isPredefined())
			return false;
		
		// Named array method items are excluded even though they are flagged predefined.
		if(el instanceof RfPredefinedField) {
			return !((RfPredefinedField)el).isNamedArrayMethodItem();
		}

		
		return true;
	}

	@Override
	public boolean isSearchable(IRfNamedElement el) {
		if(el == null)
			return false;
		
		// Searchability is exactly the element's precompiled-database flag.
		return el.isPrecompiledDB();
	}
	


	public VlogSearchContributorCommon() {
		super();
	}

	/**
	 * Applies the same checks, in the same order, as isPredefinedElement.
	 */
	public boolean isImplicitElement(IRfNamedElement objectToFind) {
		if (objectToFind == null) {
			return false;
		}
		if (objectToFind instanceof RfThisImplicitVariable) {
			return true;
		}
		if (!objectToFind.isPredefined()) {
			return false;
		}
		if (objectToFind instanceof RfPredefinedField) {
			return !((RfPredefinedField) objectToFind).isNamedArrayMethodItem();
		}
		return true;
	}

	/**
	 * Returns the same result as isSearchable.
	 */
	public boolean isPrecompiledDb(IRfNamedElement objectToFind) {
		if (objectToFind == null) {
			return false;
		}
		return objectToFind.isPrecompiledDB();
	}
}
