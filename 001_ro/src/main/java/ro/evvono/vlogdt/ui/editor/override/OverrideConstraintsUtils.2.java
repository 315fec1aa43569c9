package ro.evvono.vlogdt.ui.editor.override;

import java.util.List;
import java.util.Map;

import org.eclipse.lsp4j.Command;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.r2lparser.R2LOverrideWizardConstraint;

/**
 * Constraint version of the override helpers, as a single enum instance. getOverrideContext finds
 * the class at the offset and groups its inherited constraints by declaring class with
 * getConstraintsByClass. getInsertSignature forwards to the shared getInsertSignatureInfo, and
 * commands and wizard checks are keyed to constraints.
 */
public enum OverrideConstraintsUtils implements OverrideConstraintsUtilsCommon {
	INSTANCE;

	@Override
	public boolean shouldFilterCandidateOnQuickPickCreation(RfConstraint candidate,Map<RfClass, List<RfConstraint>> constraintsMap) {
		// No constraint is removed from the quick pick, unlike methods, where only some candidates
		// are kept.
		return false;
	}

	@Override
	public String getCandidateSignature(RfConstraint candidate) {
		// The types resolver is built for the candidate's own project, with the candidate as its
		// context.
		return candidate.getSignature(RfTypesResolver.forProject(candidate, candidate.getRfProject(), 14));
	}

	@Override
	public String getElementKinds() {
		return "constraints";
	}

	@Override
	public InsertSignaturesInfo getInsertSignature(RfElementPathInProject scopePath, ITextEditor editor, int indentLevel,
			List<RfConstraint> selections, List<RfClass> orderedKeys, boolean asJavadocSeeLink, int startLine) {
		return getInsertSignatureInfo(scopePath, editor, indentLevel, selections, orderedKeys, asJavadocSeeLink, startLine);
	}

	@Override
	public Command getCommand() {
		return new Command("Override Constraints", "dvt.contentAssist.getAllOverrideConstraints");
	}

	@Override
	public boolean isOverrideWizardElement(Object candidate) {
		return candidate instanceof R2LOverrideWizardConstraint;
	}

	@Override
	public Map<RfClass, List<RfConstraint>> getOverrideContext(DVTEditor editor, int document) {
		RfClass candidateClass = getClassAtOffset(editor, document);
		// Returning null here, rather than an empty map, lets callers tell "no class at this
		// offset" apart from "class with nothing to override".
		if (candidateClass == null) {
			return null;
		}
		return getConstraintsByClass(candidateClass);
	}

}
