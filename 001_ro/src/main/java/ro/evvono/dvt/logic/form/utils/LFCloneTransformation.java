/*
 * Singleton transformation that passes the input's program list to LogicForm.ofPrograms, or
 * returns LogicForm.empty() when that list is null or empty.
 */
package ro.evvono.dvt.logic.form.utils;

import ro.evvono.dvt.logic.form.ILFTransformation;
import ro.evvono.dvt.logic.form.LogicForm;

/**
 * The Class LFCloneTransformation.
 */
public enum LFCloneTransformation implements ILFTransformation {

    /** The instance. */
    INSTANCE;

    /** {@inheritDoc} */
    @Override
    public LogicForm doWork(LogicForm lf) {
        // A null list and an empty list are handled alike.
        if (lf.programs == null || lf.programs.isEmpty()) {
            return LogicForm.empty();
        }

        return LogicForm.ofPrograms(lf.programs);
    }
}
