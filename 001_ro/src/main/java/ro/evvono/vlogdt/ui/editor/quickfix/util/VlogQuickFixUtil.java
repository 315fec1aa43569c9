/*
 * Supplies the Verilog-specific pieces that the common quick-fix base calls: how proposal creation
 * runs, how document text and files are reached, and which fix objects to build for instance,
 * port-connection and implicit-port problems. Documents are found through the language-server
 * editors manager using the file's parser path. Fix construction switches on the nature id of the
 * target design element, so a Verilog instance that refers to a VHDL entity gets the VHDL variant
 * of the fix.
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
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddGenericQuickFix;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddParameterQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddPortQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.UpdateModuleInstanceQuickFix;

/**
 * Maintains the single instance of the Verilog quick fix utility.
 */
public class VlogQuickFixUtil extends VlogQuickFixUtilCommon {
	private static VlogQuickFixUtil instance = null;
	private static final Object lock = new Object();

	/**
	 * When no instance is stored yet, one is built inside the lock and kept in the static field,
	 * so calls after that return the same object.
	 */
	public static VlogQuickFixUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogQuickFixUtil();
			}
		}
		return instance;
	}

	@Override
	List<ICompletionProposal> dispatchQuickFixesWithMonitor(int type, boolean e, IMarker marker, ITextViewer viewer, IRfScopeElement element, int priority, Position origin, String hashKey, List<ICompletionProposal> firstChanceQFs, boolean isSequential, IProgressMonitor monitor) {
		// The sequential flag is ignored, and the creation always runs with its last argument set
		// to false.
		return createQuickFixes(type, e, marker, viewer, element, priority, origin, hashKey, firstChanceQFs, monitor, false);
	}

	@Override
	ICompletionProposal createCancelledProposal(boolean addedCp, IProgressMonitor monitor) {
		// Returns the shared cancel proposal from the base class, whatever flag or monitor is
		// passed.
		return cancelProposal;
	}

	@Override
	List<ICompletionProposal> dispatchQuickFixes(int type, boolean e, IMarker marker, ITextViewer viewer, IRfScopeElement element, int priority, Position origin, String hashKey, List<ICompletionProposal> firstChanceQFs, boolean isSequential) {
		return null;
	}

	@Override
	void addEnumDeclarationFix(IMarker marker, RfStructDef currentClass) throws CoreException {
	}

	@Override
	public String getEditorText(DVTEditor editor, IDocument doc) {
		// Only language-server documents yield text, and for them the whole content is returned;
		// any other document kind gives an empty string.
		if (!(doc instanceof LSDocument)) {
			return ""; //$NON-NLS-1$
		}
		return doc.get();
	}

	@Override
	protected IDocument getDocument(RfFileDef fileDef) {
		// A document is found only when the file has a parser path and an editor for that path is
		// open in the language-server editors manager; otherwise the result is null.
		ParserPath parserPath = fileDef.getParserPath();
		if (parserPath == null) {
			return null;
		}
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(parserPath);
		if (editor == null) {
			return null;
		}
		return editor.getDocument();
	}

	@Override
	protected IFile getFile(IProject project, IPath path) {
		return project.getFile(path);
	}

	@Override
	protected AbstractQuickFix createPortFix(ITextViewer viewer, IMarker marker, IRfInstanceElement instance, List<IHidOperator> operators, DesignElementQuickFixProxy proxy, Collection<? extends IRfPortElement> connectPorts) {
		// A null set of ports to connect becomes an empty list, so the update fix always receives
		// a non-null collection.
		AbstractQuickFix qf = new UpdateModuleInstanceQuickFix(marker, viewer, instance, operators, connectPorts == null ? Collections.emptyList() : connectPorts);
		return qf;
	}

	// The nature of the target design element selects the Verilog or VHDL variant of the fix
	@Override
	protected AbstractQuickFix createPortConnectionFix(IHidOperator operator, DesignElementQuickFixProxy proxy, IMarker marker, ITextViewer viewer) {
		// A null or unrecognised nature id matches no case and falls through to return null, so no
		// port fix is offered. Both variants receive the operator's right-hand hids, computed with
		// IGNORED_FLATTENING_OPTIONS.
		if (proxy.getNatureId() != null) {
			switch (proxy.getNatureId()) {
				case "ro.evvono.vlogdt.VlogNature": {
					return new AddPortQuickFix(marker, viewer, proxy.getInstanceElement(), operator.getRHHids(IGNORED_FLATTENING_OPTIONS), proxy.getDesignElement(), proxy.getOtherElement());
				}
				case "ro.evvono.vhdldt.VhdlNature": {
					return new ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddPortQuickFix(marker, viewer, proxy.getInstanceElement(), operator.getRHHids(IGNORED_FLATTENING_OPTIONS), proxy.getDesignElement(), proxy.getOtherElement());
				}
			}
		}
		return null;
	}

	@Override
	protected AbstractQuickFix createImplicitPortFix(IHidOperator operator, DesignElementQuickFixProxy proxy, IMarker marker, ITextViewer viewer) {
		// An implicit connection to a Verilog module becomes an added parameter, and one to a VHDL
		// entity an added generic. The operator is not passed to either fix, and an unknown or
		// null nature yields null.
		if (proxy.getNatureId() != null) {
			switch (proxy.getNatureId()) {
				case "ro.evvono.vlogdt.VlogNature": {
					return new AddParameterQuickFix(marker, viewer, proxy.getInstanceElement(), proxy.getDesignElement(), proxy.getOtherElement());
				}
				case "ro.evvono.vhdldt.VhdlNature": {
					return new AddGenericQuickFix(marker, viewer, proxy.getInstanceElement(), proxy.getDesignElement(), proxy.getOtherElement());
				}
			}
		}
		return null;
	}

	@Override
	protected IPath getFileLocation(IFile file) {
		// Returns the file's location as reported by the workspace file.
		return file.getLocation();
	}
}
