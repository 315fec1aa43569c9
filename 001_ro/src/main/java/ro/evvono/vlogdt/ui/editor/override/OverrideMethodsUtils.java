/*
 * Supplies the method-specific parts of the override flow: which inherited functions to offer, how
 * their signatures are rendered, the client command and wizard element type, and how chosen
 * functions are inserted. The single enum instance leaves the grouping of functions by class, the
 * enclosing-class lookup and the insertion to inherited defaults.
 */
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

public enum OverrideMethodsUtils implements OverrideMethodsUtilsCommon {

    INSTANCE;

    @Override
    public boolean shouldFilterCandidateOnQuickPickCreation(RfFunction candidate,
            Map<RfClass, List<RfFunction>> functionsByClass) {
        String name = candidate.getName();
        // A candidate is dropped (true) only when it is non-virtual, not a constructor, and not
        // named pre_randomize or post_randomize; for example, a non-virtual function "compute" is
        // dropped, while a non-virtual "post_randomize" is kept.
        if (!candidate.isVirtual() && !candidate.isConstructor() && !"pre_randomize".equals(name)
                && !"post_randomize".equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    public String getCandidateSignature(RfFunction f) {
        // resolve types in the function's scope and compute its signature
        RfTypesResolver tr = RfTypesResolver.forProject(f, f.getRfProject(), 14);
        return f.getSignature(tr, false);
    }

    @Override
    public String getElementKinds() {
        return "methods";
    }

    @Override
    public InsertSignaturesInfo getInsertSignature(RfElementPathInProject enclosingClassPath,
            ITextEditor textEditor, int caretPosition, List<RfFunction> functions, List<RfClass> orderedClasses,
            boolean firstFromClass, int indentLevel) {
        return insertSignatures(enclosingClassPath, textEditor, caretPosition, functions, orderedClasses, firstFromClass, indentLevel);
    }

    @Override
    public Command getCommand() {
        // The title and identifier are sent to the client; the identifier decides which command
        // runs.
        return new Command("Override Methods", "dvt.contentAssist.getAllOverrideMethods");
    }

    @Override
    public boolean isOverrideWizardElement(Object candidate) {
        // Only method wizard elements are recognised; any other candidate gives false.
        return candidate instanceof R2LOverrideWizardMethod;
    }

    @Override
    public Map<RfClass, List<RfFunction>> getOverrideContext(DVTEditor editor, int caretPosition) {
        RfClass enclosingClass = findEnclosingClass(editor, caretPosition);
        if (enclosingClass == null) {
            // Null marks a caret outside any class, as distinct from a class that has nothing to
            // override.
            return null;
        }
        // The candidates are grouped per class by the inherited groupFunctionsByClass.
        return groupFunctionsByClass(enclosingClass);
    }
}
