/*
 * Collects the constraints a class can override and inserts the chosen ones into an editor.
 * getOverridableConstraints takes the constraints visible through the class, skips nulls and those
 * the class declares locally, and groups the rest by declaring class in encounter order.
 * buildInsertSignatures sorts the user's choice and hands it, with the target class, to the
 * constraint inserter. hasConstraintMatching reuses the grouping through the shared enum instance
 * to test a name pattern.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.ui.editor.utils.VlogConstraintsInsertConfigurationProvider;

public interface OverrideConstraintsUtilsCommon extends OverrideUtils<RfConstraint> {

    default Map<RfClass, List<RfConstraint>> getOverridableConstraints(RfClass enclosingClass) {
        // LinkedHashMap keeps classes in the order their first constraint appears in the lookup,
        // so the grouping comes back in a stable order.
        Map<RfClass, List<RfConstraint>> result = new LinkedHashMap<>();
        if (enclosingClass == null) {
            return result;
        }
        List<RfConstraint> localMembers = enclosingClass.getLocalMembers(RfConstraint.class);
        List<RfConstraint> constraints = getConstraintsOfClass(enclosingClass);
        for (RfConstraint c : constraints) {
            // A constraint already among the class's local members is not offered; a null local
            // list excludes nothing.
            if (c == null || (localMembers != null && localMembers.contains(c))) {
                continue;
            }
            // The cast assumes each constraint's enclosing scope is a class; for example c1 from
            // class A and c2, c3 from class B give {A=[c1], B=[c2, c3]}.
            RfClass defClass = (RfClass) c.getEnclosingScope();
            List<RfConstraint> crtResult = result.get(defClass);
            if (crtResult == null) {
                crtResult = new ArrayList<>();
                result.put(defClass, crtResult);
            }
            crtResult.add(c);
        }
        return result;
    }

    static List<RfConstraint> getConstraintsOfClass(RfClass enclosingClass) {

        // The empty prefix selects constraints of every name.
        return enclosingClass.getConstraintsWithPrefix("", 2, 2);
    }

    default InsertSignaturesInfo buildInsertSignatures(RfElementPathInProject pathInProject,
            ITextEditor _te, int lineNr,
            List<RfConstraint> chosenConstraints, List<RfClass> usedClasses, boolean firstFromClass, int indent) {
        if (chosenConstraints == null) {
            return null;
        }
        if (!(_te instanceof DVTEditor)) {
            return null;
        }

        List<RfConstraint> selectedOverrides = chosenConstraints;
        // The sort works on the caller's list itself, so chosenConstraints is reordered in place,
        // following compareElements over usedClasses.
        Collections.sort(selectedOverrides, (a, b) -> compareElements(usedClasses, a, b));

        IRfNamedElement namedElement = pathInProject.toNamedElement();
        // The path must resolve to a class; otherwise null is returned and no inserter is built.
        if (!(namedElement instanceof RfClass)) {
            return null;
        }
        VlogConstraintsInsertConfigurationProvider vlogConstraintsConfigProvider = new VlogConstraintsInsertConfigurationProvider(
                (RfClass) namedElement, selectedOverrides, (DVTEditor) _te, indent, lineNr, firstFromClass);
        return VlogOveriddenElementInserter.getInstance().insertSignatures(vlogConstraintsConfigProvider);
    }

    static boolean hasConstraintMatching(RfClass enclosingClass, String pattern) {
        // A static interface method has no receiver, so the grouping is reached through the enum's
        // single instance.
        Map<RfClass, List<RfConstraint>> allConstraints = OverrideConstraintsUtils.INSTANCE.getOverridableConstraints(enclosingClass);
        if (allConstraints.isEmpty()) {
            return false;
        }
        // Matching is tested against the bare constraint names only.
        StringMatcher matcher = ViewsUtils.createMatcher(pattern, true, true);

        for (List<RfConstraint> constraints : allConstraints.values()) {
            for (RfConstraint constraint : constraints) {
                if (ViewsUtils.matches(matcher, constraint.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
