/*
 * Adapts a parser exception to ISourceProblem by forwarding both severity-after-waive accessors to
 * the wrapped exception.
 */
package ro.evvono.edt.base.model.problems;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.etools.eparser.EToolsException;

/**
 * Wrapper to be able to do {@link EToolsException}.setSeverityAfterWaive() works
 */
public class EToolsExceptionWrapper implements ISourceProblem {
    /**
     * The wrapped exception holds the only copy of the severity; this field is set once, in the
     * constructor.
     */
    private EToolsException sourceProblem;

    public EToolsExceptionWrapper(EToolsException sourceProblem) {
        super();
        this.sourceProblem = sourceProblem;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.problems.ISourceProblem#getSeverityAfterWaive()
     */
    @Override
    public Severity getSeverityAfterWaive() {
        // The cast narrows the value the exception stores to Severity.
        return (Severity) sourceProblem.getSeverityAfterWaive();
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.problems.ISourceProblem#setSeverityAfterWaive(ro.evvono.dvt.model.problems.Severity)
     */
    @Override
    public void setSeverityAfterWaive(Severity severity) {
        // Stored on the exception itself, so the getter above reads it back.
        sourceProblem.setSeverityAfterWaive(severity);
    }

}
