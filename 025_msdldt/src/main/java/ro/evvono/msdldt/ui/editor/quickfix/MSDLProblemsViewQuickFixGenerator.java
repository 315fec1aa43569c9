/*
 * Builds quick fix proposals for markers chosen in the problems view. Proposals come from
 * MSDLQuickFixUtil, and the scope is found by walking from the given resource to its project, then
 * to the project's reflection model and the file's definition in it.
 */
package ro.evvono.msdldt.ui.editor.quickfix;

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
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;

public class MSDLProblemsViewQuickFixGenerator extends ProblemsViewQuickFixGenerator
{
	@Override
	public List<ICompletionProposal> getProposalsByKind (int quickFixKind, boolean isHierarchical, IMarker marker, ITextViewer viewer,
			IRfScopeElement scope, int offset, Position position, String elementName
	) {
		// Each call starts from a fresh empty list and always asks for the monitor job.
		return MSDLQuickFixUtil.getProposalsByKind (quickFixKind, isHierarchical, marker, viewer, scope, offset, 
				position, elementName, new ArrayList<ICompletionProposal> (), true);
	}

	@Override
	public IRfScopeElement getRfScope (IResource file, int offset) {
		IProject project = file.getProject ();
		// A missing link in project, reflection project or file definition yields a null scope
		// rather than an exception.
		if (project == null) {
			return null;
		}
		
		RfProject rfProject = RfManager.getInstance ().getRfProject (project);
		if (rfProject == null) {
			return null;
		}
		
		IRfFileDef rfFileDef = rfProject.getFile (file);
		if (rfFileDef == null) {
			return null;
		}
		
		return rfFileDef.getScope (-1, offset);
	}
}
