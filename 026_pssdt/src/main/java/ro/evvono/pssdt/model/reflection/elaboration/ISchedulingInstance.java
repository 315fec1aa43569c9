package ro.evvono.pssdt.model.reflection.elaboration;

/**
 * Used as parent instance for scheduling info.
 * Where are defined relations between actions:
 *  - before
 *  - with
 *  - parallel
 *
 */
public interface ISchedulingInstance {
}
