/*
 * Builds VHDL quick fixes for markers in the Problems view. It resolves a scope from the marker's
 * file and offset through the reflection model and collects proposals through the same
 * VhdlQuickFixUtil that the editor processor uses.
 */
package ro.evvono.vhdldt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.quickfix.ProblemsViewQuickFixGenerator;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;

public class VhdlProblemsViewQuickFixGenerator extends ProblemsViewQuickFixGenerator {

	/**
	 * Unlike the editor path, startMonitorJob is always false here.
	 */
	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker, ITextViewer viewer,
			IRfScopeElement scope, int offset, Position position, String elementName) {
		// A fresh list per call, built on the path that takes a monitor.
		return VhdlQuickFixUtil.getInstance().collectProposals(quickFixKind, isHierarchical, marker, viewer, scope, offset, position,
				elementName, new ArrayList<ICompletionProposal>(), false, new NullProgressMonitor());
	}

	@Override
	public IRfScopeElement getRfScope(IResource file, int offset) {
		// Walks from project to model project to file definition to scope; any missing link yields
		// null, for example for the workspace root, which has no project.
		IProject project = file.getProject();
		if (project == null) {
			return null;
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}

		// A file that is not in its project's VHDL model has no definition, so no scope is found.
		IRfFileDef rfFileDef = rfProject.getFile(file);
		if (rfFileDef == null) {
			return null;
		}

		return rfFileDef.getScope(-1, offset);
	}
}
