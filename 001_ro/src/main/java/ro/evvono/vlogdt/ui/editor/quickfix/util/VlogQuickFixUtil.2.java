/*
 * Supplies the Verilog quick-fix helper for editors opened through the language-server layer,
 * filling in the hooks its common base class leaves open. Documents are found by looking up the
 * editor for a file's parser path, and text is read only from LSDocument instances. Proposal
 * collection goes through the inherited collectProposalsBasic. The factory hooks build fixes that
 * add a port or parameter, or update a module instance, picking Verilog or VHDL fix classes by the
 * nature id of the design element being changed.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DesignElementQuickFixProxy;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddGenericQuickFix;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddParameterQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddPortQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.UpdateModuleInstanceQuickFix;

public class VlogQuickFixUtil extends VlogQuickFixUtilCommon{

	private static final Object lock = new Object();
	
	private static VlogQuickFixUtil instance;
		
	/**
	 * Returns the shared instance, creating it when none exists yet; the constructor is public, so
	 * separate instances can also be made directly.
	 */
	public static VlogQuickFixUtil getInstance() {
		if (instance == null){
			synchronized (lock) {
				instance = new VlogQuickFixUtil();
			}	
		}
	    return instance;
	}

	public VlogQuickFixUtil() {
		super();
	}

	@Override
	List<ICompletionProposal> collectProposals(int fixCode, boolean quickAssistProcessor, IMarker problem,
			ITextViewer viewer, IRfScopeElement parent, int id, Position position, String documentText,
			List<ICompletionProposal> proposals, boolean duplicated, IProgressMonitor monitor) {
		// The duplicated flag is not passed on, and the final argument to the basic collector is
		// always false.
		return collectProposalsBasic(fixCode,  quickAssistProcessor, problem, viewer, parent,
				 id,  position,  documentText, proposals, monitor,  false);
	}	
	
	@Override
	ICompletionProposal getDefaultProposal(boolean hasQuickFixProxy, IProgressMonitor monitor){
		// Both arguments are ignored; the inherited defaultProposal field is returned as it
		// stands.
		return defaultProposal;
	}

	@Override
	List<ICompletionProposal> collectProposalsWithoutMonitor(int fixCode, boolean quickAssistProcessor, IMarker problem,
			ITextViewer viewer, IRfScopeElement parent, int id, Position position, String documentText,
			List<ICompletionProposal> proposals, boolean duplicated) {
		return null;
	}

	@Override
	void fixStructDef(IMarker marker, RfStructDef structDef) throws CoreException {
	}

	@Override
	public String getDocumentText(DVTEditor editor, IDocument document) {
		// Documents of any other kind give an empty string rather than null, so callers always get
		// text to search.
		if (!(document instanceof LSDocument))
			return "";
		else 
			return DVTFileUtils.getInstance().getDocumentText((LSDocument)document);
	}
	
	@Override
	protected IDocument getDocument(RfFileDef vlogFile) {
		// A file with no parser path, or whose path has no editor registered with
		// LSEditorsManager, gives null, so callers must handle a missing document.
		ParserPath path = vlogFile.getParserPath();
		if (path == null)
			return null;
		DVTEditor dvtEditor = null;
		dvtEditor = LSEditorsManager.INSTANCE.getEditor(path);
		if (dvtEditor == null)
			return null;
		return dvtEditor.getDocument();
	}

	@Override
	protected IFile getFile(IProject prj, IPath path) {
		// The path is resolved against the given project, so it is expected to be relative to that
		// project.
		return prj.getFile(path);
	}

	@Override
	protected AbstractQuickFix createModuleInstanceFix(ITextViewer viewer, IMarker problem,
			IRfInstanceElement instanceElement, List<IHidOperator> ops, DesignElementQuickFixProxy quickFixProxy,
			Collection<? extends IRfPortElement> remainingPorts) {
		// A null collection of remaining ports becomes an empty list, so the fix always receives a
		// collection to iterate.
		return new UpdateModuleInstanceQuickFix(problem, viewer, instanceElement, ops, remainingPorts == null ? Collections.<IRfPortElement>emptyList() : remainingPorts);
	}
	
	@Override
	protected AbstractQuickFix createPortFix(IHidOperator hidOperator,
			DesignElementQuickFixProxy quickFixProxy, IMarker problem,
			ITextViewer viewer) {
		// The nature id selects the language of the element that gets the new port: a Verilog
		// element gets the Verilog fix, a VHDL one the VHDL fix, and a missing or unknown nature
		// id yields null. The port connections come from the operator's right-hand identifiers,
		// filtered by the inherited rhHidsOption.
		if (quickFixProxy.getNatureId() != null)
			switch (quickFixProxy.getNatureId()) {
			case "ro.evvono.vlogdt.VlogNature":
				return new AddPortQuickFix(problem, viewer, quickFixProxy.getDesignElement(),
						hidOperator.getRHHids(rhHidsOption), quickFixProxy.getElementName(),
						quickFixProxy.getElementType());
			case "ro.evvono.vhdldt.VhdlNature":
				return new ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddPortQuickFix(problem, viewer, quickFixProxy.getDesignElement(),
						hidOperator.getRHHids(rhHidsOption), quickFixProxy.getElementName(),
						quickFixProxy.getElementType());
			}
		return null;
	}
	
	@Override
	protected AbstractQuickFix createParameterFix(IHidOperator hidOperator,
			DesignElementQuickFixProxy quickFixProxy, IMarker problem,
			ITextViewer viewer) {
		// Same dispatch by nature id as for ports, except that a VHDL element gets a generic
		// rather than a parameter, and no identifiers from the operator are used.
		if (quickFixProxy.getNatureId() != null)
			switch (quickFixProxy.getNatureId()) {
			case "ro.evvono.vlogdt.VlogNature":
				return new AddParameterQuickFix(problem, viewer, quickFixProxy.getDesignElement(),
						quickFixProxy.getElementName(), quickFixProxy.getElementType());
			case "ro.evvono.vhdldt.VhdlNature":
				return new AddGenericQuickFix(problem, viewer, quickFixProxy.getDesignElement(),
						quickFixProxy.getElementName(), quickFixProxy.getElementType());
			}
		return null;
	}
	
	@Override
	protected IPath getLocation(IFile file) {
		// The workspace location is returned as is, with no extra handling for files whose
		// location cannot be determined.
		return file.getLocation();
	}
}
