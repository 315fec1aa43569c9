/*
 * Supplies the constraint-specific parts of the override flow: which inherited constraints to
 * offer at a caret, how their signatures read, the client command and wizard element type, and how
 * chosen constraints are inserted. The single enum instance hands the shared work to the defaults
 * in OverrideConstraintsUtilsCommon and to the inherited enclosing-class lookup.
 */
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

public enum OverrideConstraintsUtils implements OverrideConstraintsUtilsCommon {

    INSTANCE;

    @Override
    public boolean shouldFilterCandidateOnQuickPickCreation(RfConstraint c,
            Map<RfClass, List<RfConstraint>> map) {
        // No constraint candidate is ever dropped from the quick pick, unlike methods, where a
        // non-virtual function can be filtered out.
        return false;
    }

    @Override
    public String getCandidateSignature(RfConstraint c) {
        // resolve types in the constraint's scope and compute its signature
        RfTypesResolver tr = RfTypesResolver.forProject(c, c.getRfProject(), 14);
        return c.getSignature(tr);
    }

    @Override
    public String getElementKinds() {
        // Plural noun naming the kind of element this variant offers.
        return "constraints";
    }

    @Override
    public InsertSignaturesInfo getInsertSignature(RfElementPathInProject pathInProject, ITextEditor textEditor,
            int lineNr, List<RfConstraint> chosenConstraints, List<RfClass> usedClasses, boolean firstFromClass,
            int indent) {
        return buildInsertSignatures(pathInProject, textEditor, lineNr, chosenConstraints, usedClasses, firstFromClass, indent);
    }

    @Override
    public Command getCommand() {
        // The title and identifier are fixed strings; changing the identifier changes which
        // command the client runs.
        return new Command("Override Constraints", "dvt.contentAssist.getAllOverrideConstraints");
    }

    @Override
    public boolean isOverrideWizardElement(Object candidate) {
        return candidate instanceof R2LOverrideWizardConstraint;
    }

    @Override
    public Map<RfClass, List<RfConstraint>> getOverrideContext(DVTEditor editor, int caretPosition) {
        RfClass enclosingClass = findEnclosingClass(editor, caretPosition);
        // Null, not an empty map, when no class encloses the caret, so callers can tell "no class"
        // from "nothing to override".
        if (enclosingClass == null) {
            return null;
        }
        // The result groups constraints by declaring class and leaves out the ones the class
        // declares itself.
        return getOverridableConstraints(enclosingClass);
    }
}
