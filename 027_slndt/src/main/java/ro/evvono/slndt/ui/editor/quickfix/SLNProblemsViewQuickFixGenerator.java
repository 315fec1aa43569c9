/*
 * Produces quick fixes for SLN problems shown in the problems view. getRfScope maps a resource and
 * an offset to the scope element of its module, returning null when there is no project, model
 * project or module. getProposalsByKind hands that scope, together with the marker and the error
 * details, to the shared quick-fix utility under the SLN plugin configuration.
 */
package ro.evvono.slndt.ui.editor.quickfix;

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
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.model.reflection.RfManager;

public class SLNProblemsViewQuickFixGenerator extends ProblemsViewQuickFixGenerator {

	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean replaceTransformation,
			IMarker problemMarker, ITextViewer viewer, IRfScopeElement rfScope, int errorOffset, Position errorPosition,
			String lineContent) {
		// Starts from an empty proposal list and a NullProgressMonitor, so no progress is reported
		// while fixes are computed.
		return EQuickFixUtil.getInstance().getQuickFixes(SLNPluginConfig.getInstance(), quickFixKind,
				replaceTransformation, problemMarker, viewer, rfScope, errorOffset, errorPosition, lineContent,
				new ArrayList<>(), true, new NullProgressMonitor());
	}

	public IRfScopeElement getRfScope(IResource targetResource, int offset) {
		IProject project = targetResource.getProject();
		if (project == null) { return null; }

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) { return null; }

		IRfFileDef rfFile = rfProject.getFile(targetResource);
		// Only module files carry scopes; any other file definition, or none, yields null.
		if ((rfFile instanceof RfModule)) {
			return ((RfModule) rfFile).getScope(-1, offset);
		} else {
			return null;
		}
	}
}
