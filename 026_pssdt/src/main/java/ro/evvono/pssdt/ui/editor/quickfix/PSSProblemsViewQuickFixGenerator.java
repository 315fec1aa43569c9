/*
 * Builds quick-fix proposals for markers in the Problems view. Proposals come from
 * PSSQuickFixUtil, and the scope is resolved by walking from the marker's resource to its project,
 * then to the reflection project and its file model.
 */
package ro.evvono.pssdt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.quickfix.ProblemsViewQuickFixGenerator;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.ui.editor.quickfix.util.PSSQuickFixUtil;

public class PSSProblemsViewQuickFixGenerator extends ProblemsViewQuickFixGenerator {

	@Override
	public List<ICompletionProposal> getProposalsByKind(int kind, boolean addDefProposal, IMarker problemMarker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position problemPosition, String markerDescription) {
		// Starts each call from a new empty list and always allows searching other files.
		return PSSQuickFixUtil.getProposalsByKind(kind, addDefProposal, problemMarker, viewer, scope, offset,
				problemPosition, markerDescription, new ArrayList<ICompletionProposal>(), true);
	}

	@Override
	public IRfScopeElement getRfScope(IResource file, int offset) {
		// Each lookup step may come back null; any null stops the walk and yields a null scope.
		IProject project = file.getProject();
		if (project == null) {
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		IRfFileDef rfFile = rfProject.getFile(file);
		if (rfFile == null) {
			return null;
		}
		return rfFile.getScope(-1, offset);
	}

}
