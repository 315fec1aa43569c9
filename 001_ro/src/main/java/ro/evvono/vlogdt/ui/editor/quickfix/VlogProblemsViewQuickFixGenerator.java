/*
 * Supplies marker resolutions and quick-fix proposals for Verilog problems outside the editor. For
 * linting markers, getResolutions first tries the plain Verissimo autofix, then adds AI autofix
 * and AI explain proposals only when an AI host is present, reports its models as available and
 * does not report the marker's file as protected. Every other marker type falls back to the base
 * generator. Proposals by kind come from the Verilog quick-fix utility, and scope resolution walks
 * the reflection model from project to file to scope.
 */
package ro.evvono.vlogdt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IMarkerResolution;

import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.ProblemsViewQuickFixGenerator;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAIAutofixManager;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixQuickFixProposalsUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class VlogProblemsViewQuickFixGenerator extends ProblemsViewQuickFixGenerator {

	public VlogProblemsViewQuickFixGenerator() {
		super();
	}

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		// A marker that no longer exists gets an empty array before any of its attributes are
		// read.
		if (!marker.exists()) {
			return new IMarkerResolution[0];
		}

		try {
			// Only this exact type string takes the linting path; any other marker type goes to
			// the base class.
			if (marker.getType().equals("ro.evvono.vlogdt.LintingErrorMarker")) {

				List<ICompletionProposal> allVerissimoProposals = new ArrayList<>();

				// PROPOSALS THAT ARE GENERATED REGARDLESS OF FILE PROTECTION
				ICompletionProposal lintingAutofixProposalFromMarker = VerissimoAutofixQuickFixProposalsUtils.INSTANCE
						.getLintingAutofixProposalFromMarker(marker);
				if (lintingAutofixProposalFromMarker != null) {
					allVerissimoProposals.add(lintingAutofixProposalFromMarker);
				}

				// PROTECTED FILE CHECKING
				IResource markerResource = marker.getResource();
				// The project is needed for the protection check below, so a marker without a
				// resource or project yields an empty array here.
				if (markerResource == null) {
					return new IMarkerResolution[0];
				}

				IProject iProject = markerResource.getProject();
				if (iProject == null) {
					return new IMarkerResolution[0];
				}

				IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
				// The check is asked about a one-element list and element 0 holds the answer for
				// this marker's file; the conditions short-circuit, so protection is queried only
				// when a host exists and reports its models as available.
				if (aiHostContributor == null || !aiHostContributor.isAIModelsAvailable() || aiHostContributor
						.areFilesProtected(
								Collections.singletonList(
										VerissimoAutofixQuickFixProposalsUtils.INSTANCE.getFileNameFromVerissimoMarker(marker)),
								iProject)
						.get(0)) {
					// AI models are unavailable or the file is protected, so the AI quick fixes cannot be used on it.
					return allVerissimoProposals.toArray(new IMarkerResolution[0]);
				}

				List<ICompletionProposal> aiAutofixProposalsFromMarker = VerissimoAIAutofixManager.getInstance4().getAIAutofixProposalFromMarker(marker, true);
				if (aiAutofixProposalsFromMarker != null) {
					allVerissimoProposals.addAll(aiAutofixProposalsFromMarker);
				}

				List<ICompletionProposal> aiExplainProposalsFromMarker = VerissimoAIAutofixManager.getInstance4().getAIExplainProposalFromMarker(marker);
				if (aiExplainProposalsFromMarker != null) {
					allVerissimoProposals.addAll(aiExplainProposalsFromMarker);
				}

				// Converting into IMarkerResolution[] requires each collected proposal to also
				// implement IMarkerResolution, otherwise toArray throws an ArrayStoreException.
				return allVerissimoProposals.toArray(new IMarkerResolution[0]);
			} else {
				return super.getResolutions(marker);
			}
		} catch (CoreException e) {
			// A CoreException raised during the lookup is logged and turned into an empty result
			// instead of being propagated.
			DVTLogger.INSTANCE.logError(e);
			return new IMarkerResolution[0];
		}
	}
	
	/**
	 * Get a list of proposals based on quick fix kind.
	 * 
	 * @return a list with proposals
	 */
	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, 
														   IMarker marker, ITextViewer viewer, IRfScopeElement scope, 
														   int offset, Position selectedRegion, String selectedText){
		
		// Unlike the editor processor, this starts from a fresh empty proposal list and always
		// passes true for startMonitorJob, with a NullProgressMonitor.
		return VlogQuickFixUtil.getInstance().getQuickFixes(quickFixKind, isHierarchical, marker, viewer, scope, offset, selectedRegion, selectedText, new ArrayList<>(), true, new NullProgressMonitor());
	}

	@Override
	public IRfScopeElement getRfScope(IResource file, int offset) {
		IRfFileDef rfFileDef;

		// Each missing link (project, reflection project or file definition) yields null;
		// otherwise the file definition resolves the scope at the offset with -1 as its first
		// argument.
		IProject project = file.getProject();
		if (project == null) {
			return null;
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}

		rfFileDef = rfProject.getFile(file);
		if (rfFileDef == null) {
			return null;
		}

		return rfFileDef.getScope(-1, offset);
	}
}
