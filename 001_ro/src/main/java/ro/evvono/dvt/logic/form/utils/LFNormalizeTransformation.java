package ro.evvono.dvt.logic.form.utils;

import java.util.ArrayList;

import ro.evvono.dvt.logic.form.ILFTransformation;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFProgram;

/**
 * The Transformation LFNormalizeTransformation.
 */
public enum LFNormalizeTransformation implements ILFTransformation {

    /** The instance. */
    INSTANCE;

    /** {@inheritDoc} */
    @Override
    public LogicForm doWork(LogicForm form) {
        // A null form passes through unchanged so chains of transformations need no null checks.
        if (form == null) {
            return null;
        }

        // All top-level programs are first joined into one sequence so that break guards in
        // earlier programs can constrain the ones after them during flattening.
        LFProgram sequence = LFUtils.sequenceAll(form.programs);
        // run through a flatten to keep only pairs (condition, atomic program)
        ArrayList<LFProgram> newList = new ArrayList<>();
        // Flattening of a null sequence (empty or null program list) adds nothing, so the form
        // ends with an empty list.
        LFUtils.flatten(sequence, newList);
        // The form is modified in place; the previous program list is replaced, not merged.
        form.programs = newList;

        return form;
    }
}
