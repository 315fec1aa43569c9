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

/**
 * Verilog implementation of the search contributor: gates on the Vlog project nature and the
 * "__vlog_partitioning" document partitioning, and hands reference searches to
 * VlogRfReferencesUtils.
 */
public abstract class VlogSearchContributorCommon implements ISearchContributor {

	public VlogSearchContributorCommon() {
		super();
	}

	@Override
	public boolean isEnabled(IProject project) {
		// Any failure while reading the nature, such as a closed or missing project, counts as
		// "not enabled" instead of propagating.
		try {
			return project.hasNature("ro.evvono.vlogdt.VlogNature");
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void installPartitionerForFile(IDocument document) {
		VlogDocumentSetupParticipant setupParticipant = new VlogDocumentSetupParticipant();
		setupParticipant.setup(document);
	}	
	
	@Override
	public boolean hasValidPartitioner(IDocument document) {
		// A document that does not implement IDocumentExtension3 fails the cast and is reported as
		// lacking the partitioner.
		try {		
		if (((IDocumentExtension3)document).getDocumentPartitioner("__vlog_partitioning") == null) {
			return false;
		}
		return true;
		} catch (Exception e) {
			return false;
		}
	}	

	@Override
	public boolean isInstantiable(IRfNamedElement element) {
		// VHDL design kinds are listed too, so a VHDL unit resolved through the design kind still
		// counts as instantiable here.
		IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(element);
		switch (designKind) {
		case VHDL_ARCHITECTURE:
		case VHDL_ENTITY:
		case VHDL_CONFIGURATION:
		case VLOG_MODULE:
		case VLOG_PROGRAM:
		case VLOG_INTERFACE:
		case VLOG_PRIMITIVE:
			return true;
		default:
			return false;
		}
	}

	@Override
	public String getScopeInfo(IProject project, ParserPath parserPath,
			int documentLine, int documentOffset) {
		// The document line is ignored; the scope is resolved from the offset alone.
		return RfEnclosingScopeUtils.getScopeInfo(project, parserPath, documentOffset);
	}

	@Override
	public IRfDefElement getScope(IProject project, ParserPath parserPath,
			int documentLine, int documentOffset) {
		return RfEnclosingScopeUtils.getEnclosingScope(project, parserPath, documentOffset,
				true);
	}

	@Override
	public boolean validContentType(IDocument document, int offset) {
		try {
			// Offsets at or past the end have no partition; -1 is rejected before the partition
			// lookup is attempted.
			if (offset >= document.getLength()) {
				return false;
			}
			if (offset == -1) {
				return false;
			}
			String[] partitionings = ((IDocumentExtension3) document)
					.getPartitionings();
			if (partitionings == null) {
				return false;
			}
			// The partitioning must be installed; asking for the content type of an unknown
			// partitioning would throw BadPartitioningException.
			boolean containingPartitioning = false;
			for (String partitioning : partitionings) {
				if (partitioning
						.equals("__vlog_partitioning")) {
					containingPartitioning = true;
					break;
				}
			}
			if (!containingPartitioning) {
				return false;
			}
			String contentType = ((IDocumentExtension3) document)
					.getContentType("__vlog_partitioning",
							offset, false);
			// Only default code and escaped identifiers qualify, so offsets inside comments,
			// strings and other partitions are rejected.
			if (!contentType
					.equals("__dftl_partition_content_type")
					&& !contentType
							.equals("__vlog_escaped_id")) {
				return false;
			}
		} catch (BadLocationException | BadPartitioningException e) {
			// Location and partitioning errors surface to callers as an unchecked
			// IndexOutOfBoundsException without the original cause.
			throw new IndexOutOfBoundsException();
		}
		return true;
	}

	@Override
	public void reportReferenceMatches(
			IReportHitsListener<SearchHit> isSynched,
			IProgressMonitor monitor, IRfSingleLangProject project2,
			IRfNamedElement objectToFind, IHidEvaluator typesResolver,
			String name, Map<IProject, Set<ParserPath>> paths,
			FileSynchedAndAvailableManager synchedFilesManager,
			boolean reportComments, boolean reportStrings,
			boolean reportCodeBlocks,
			Map<Integer, List<SearchedElementWrapper>> positions,
			RenameAcrossHierarchyInfo hierarchyInfo,
			SearchedElementWrapper elementWrapper, boolean enableIndirect,
			boolean hierarchicalSearch) {
		// Only Verilog reflection projects are searched; any other project type yields no hits.
		if (!(project2 instanceof RfProject)) {
			return;
		}
		RfProject project = (RfProject) project2;
		IProject eProject = project.getProject();
		if (eProject == null) {
			return;
		}
		// Macros are matched textually; the macro name is compiled as a regular expression, so
		// regex metacharacters in it change the match.
		if (objectToFind instanceof VlogMacroInfo) {
			Pattern pattern = Pattern.compile(objectToFind.getName());
			VlogRfReferencesUtils.reportMacroReferences(objectToFind, project, pattern, paths,
					synchedFilesManager, reportComments, monitor, isSynched);
			return;
		}
		// The document manager must be deactivated on every path, hence the finally block after
		// both the reporting and processing steps.
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();
			// A supplied resolver is reused only when it is an RfTypesResolver; otherwise a new
			// one is built for the searched element.
			VlogRfReferencesUtils.reportReferences(isSynched, project, eProject, monitor,
					synchedFilesManager, reportComments, reportStrings,
					reportCodeBlocks, new HashMap<>(), documentManager,
					objectToFind, name, false, positions, hierarchyInfo,
					elementWrapper, (typesResolver instanceof RfTypesResolver) ? (RfTypesResolver) typesResolver
							: RfTypesResolver.createResolver(objectToFind, project,
									8), hierarchicalSearch);
			// Matches collected by the listener are post-processed only after reportReferences has
			// finished filling it.
			VlogRfReferencesUtils.processMatches(isSynched.getMatches(),
					documentManager, synchedFilesManager, project, eProject,
					isSynched, monitor, objectToFind.getName());
		} catch (RfNamedElementVisitorException e) {
			// Cancellation wrapped by the visitor is rethrown unwrapped so callers see a plain
			// OperationCanceledException; other causes are only logged.
			if (e.getCause() instanceof OperationCanceledException) {
				throw new OperationCanceledException();
			} else {
				DVTLogger.INSTANCE.logError(e.getCause());
			}
		} catch (OperationCanceledException e) {
			// Rethrown here so the generic Exception handler below does not swallow cancellation.
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			documentManager.deactivate();
		}
	}

	@Override
	public boolean isTypeElement(IRfNamedElement declarationElement) {
		return declarationElement instanceof RfCovergroup
				|| declarationElement instanceof RfPackage
				|| declarationElement instanceof RfInterface
				|| declarationElement instanceof RfTypeAlias
				|| declarationElement instanceof RfProgram
				|| declarationElement instanceof RfClass
				|| declarationElement instanceof RfModule
				|| declarationElement instanceof RfModport
				|| declarationElement instanceof RfLibrary
				|| declarationElement instanceof RfForwardTypedef;
	}

	@Override
	public IRfNamedElement getElementFromString(IProject project, String name) {
		return RfBatchUtils.getElementFromString(project, name, true);
	}

	@Override
	public IDVTFile getIDVTFile(IFile file) {
		IVlogModel model = VlogModelManager.getInstance().getModel();
		if (model == null) {
			return null;
		}
		return model.getDVTFile(file);
	}

	@Override
	public String getNature() {
		return "ro.evvono.vlogdt.VlogNature";
	}

	@Override
	public PortSignalEnum getPortOrSignalEnum(IRfNamedElement objectToFind) {
		if (objectToFind instanceof RfPort) {
			return PortSignalEnum.PORT_MATCH;
		} else if (objectToFind instanceof RfField) {
			if (((RfField) objectToFind).isSignal()) {
				return PortSignalEnum.SIGNAL_MATCH;
			}
		}
		return PortSignalEnum.NO_MATCH;
	}

	@Override
	public boolean hasPortConnections(IRfNamedElement definition,
			IProject project) {
		final RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return false;
		}
		final PortConnectionsHidOperatorVisitor operator = new PortConnectionsHidOperatorVisitor(
				definition);
		Set<IRfNamedElement> allComps = VlogRfReferencesUtils.getAllComponents(
				definition, rfProject, false, false, false);
		// The enclosing scope is searched as well, so connections made inside the definition's own
		// container are found.
		IRfScopeElement enclosingScope = definition.getEnclosingScope();
		if (enclosingScope instanceof IRfNamedElement) {
			allComps.add((IRfNamedElement) enclosingScope);
		}
		// The null check comes after add, so a null set would already have thrown at the add
		// above.
		if (allComps == null || allComps.isEmpty()) {
			return false;
		}
		for (IRfNamedElement compElement : allComps) {
			// Stops visiting components once any connection is found; one hit is enough for the
			// boolean answer.
			if (operator.hasConnections()) {
				break;
			}
			compElement.visitHidObject(null, operator);

		}
		return operator.hasConnections();
	}

	@Override
	public DVTRenameDelegate getRenameAcrossHierarchyDelegate(
			DVTRenameRefactorInfo findResult) {
		return new VlogRenameAcrossDesignHierarchyDelegate(findResult);
	}

	@Override
	public DVTFileStatusContext getFileStatusContext() {
		return new VlogFileStatusContext();
	}

	@Override
	public IStatus getConflictingStatus(String newName, IProject project,
			IRfNamedElement oldElement, IRfScopeElement enclosingScope) {
		// Scopes that are not named elements cannot conflict, so the rename is accepted.
		if (!(enclosingScope instanceof IRfNamedElement)) {
			return Status.OK_STATUS;
		}
		return VlogRfReferencesUtils.getConflictingStatus(newName, project, oldElement,
				(IRfNamedElement) enclosingScope, true);
	}

	@Override
	public boolean isImplicitElement(IRfNamedElement objectToFind) {
		if (objectToFind == null) {
			return false;
		}
		if (objectToFind instanceof RfThisImplicitVariable) {
			return true;
		}
		// Besides the implicit "this", only predefined elements are implicit, except predefined
		// fields that are named array method items.
		if (!objectToFind.isPredefined()) {
			return false;
		}
		if (objectToFind instanceof RfPredefinedField) {
			return !((RfPredefinedField) objectToFind).isNamedArrayMethodItem();
		}
		return true;
	}

	@Override
	public boolean isPrecompiledDb(IRfNamedElement objectToFind) {
		if (objectToFind == null) {
			return false;
		}
		return objectToFind.isPrecompiledDB();
	}
}
