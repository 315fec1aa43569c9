package ro.evvono.vlogdt.ui.editor.override;

import java.util.List;
import java.util.Map;

import org.eclipse.lsp4j.Command;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.r2lparser.R2LOverrideWizardMethod;

/**
 * Method version of the override helpers, as a single enum instance. getOverrideContext finds the
 * class at the offset and groups its methods with getMethodsByClass. Insertion goes through the
 * shared getInsertSignatureInfo, and the quick pick keeps only methods that can be overridden by
 * the rule in shouldFilterCandidateOnQuickPickCreation.
 */
public enum OverrideMethodsUtils implements OverrideMethodsUtilsCommon {
	INSTANCE;

	@Override
	public boolean shouldFilterCandidateOnQuickPickCreation(RfFunction candidate, Map<RfClass, List<RfFunction>> constraintsMap) {
		String name = candidate.getName();
		// Returning false keeps a candidate. Virtual methods, constructors and the pre_randomize
		// and post_randomize hooks are kept; for example, a non-virtual do_work returns true and
		// is filtered out.
		if (candidate.isVirtual() || candidate.isConstructor() || "pre_randomize".equals(name)
				|| "post_randomize".equals(name)) {
			return false;
		}
		return true;
	}

	@Override
	public String getCandidateSignature(RfFunction candidate) {
		// The signature is built with a resolver for the candidate's own project and the boolean
		// flag set to false.
		return candidate.getSignature(RfTypesResolver.forProject(candidate, candidate.getRfProject(), 14), false);
	}

	@Override
	public String getElementKinds() {
		return "methods";
	}

	@Override
	public InsertSignaturesInfo getInsertSignature(RfElementPathInProject scopePath, ITextEditor editor, int indentLevel,
			List<RfFunction> selections, List<RfClass> orderedKeys, boolean asJavadocSeeLink, int startLine) {
		return getInsertSignatureInfo(scopePath, editor, indentLevel, selections, orderedKeys, asJavadocSeeLink, startLine);
	}

	@Override
	public Command getCommand() {
		return new Command("Override Methods", "dvt.contentAssist.getAllOverrideMethods");
	}

	@Override
	public boolean isOverrideWizardElement(Object candidate) {
		return candidate instanceof R2LOverrideWizardMethod;
	}

	@Override
	public Map<RfClass, List<RfFunction>> getOverrideContext(DVTEditor editor, int document) {
		RfClass candidateClass = getClassAtOffset(editor, document);
		// As for constraints, a null map means no class was found at the offset.
		if (candidateClass == null) {
			return null;
		}
		return getMethodsByClass(candidateClass);
	}
}
