package ro.evvono.dvt.logic.form.utils;

import java.util.function.Predicate;

import ro.evvono.dvt.logic.form.ILFTransformation;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFProgram;

/**
 * This transformation will remove all programs that do NOT match the specified predicate.
 */
public class LFFilterTransformation implements ILFTransformation {

    /** The predicate. */
    private Predicate<? super LFProgram> predicate;

    /**
     * Instantiates a new LF filter transformation.
     *
     * @param predicate the predicate
     */
    public LFFilterTransformation(Predicate<? super LFProgram> predicate) {
        this.predicate = predicate;
    }

    /** {@inheritDoc} */
    @Override
    public LogicForm doWork(LogicForm lf) {
        // A null form passes through as null so transformations can be chained without checks.
        if (lf == null) {
            return null;
        }

        // The form is changed in place and the same instance is returned; a null program list
        // stays null.
        lf.programs = LFUtils.filterPrograms(lf.programs, predicate);

        return lf;
    }
}
