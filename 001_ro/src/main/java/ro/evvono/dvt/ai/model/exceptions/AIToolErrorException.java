/*
 * Distinct AIException subtype whose only constructor hands its AIExceptionData to the parent.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AIToolErrorException extends AIException {

    private static final long serialVersionUID = 1L;

    public AIToolErrorException(AIExceptionData data) {
        super(data);
    }

}
