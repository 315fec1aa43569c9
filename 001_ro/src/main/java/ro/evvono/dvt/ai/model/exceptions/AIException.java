package ro.evvono.dvt.ai.model.exceptions;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

/**
 * Base of the AI errors: answered to the client as a failed request whose error data is the
 * {@link AIExceptionData}.
 */
public class AIException extends ResponseErrorException {

	private static final long serialVersionUID = 1L;

	public AIException(AIExceptionData data) {
		// The message is sent both as the error message and inside the data, so data must not be
		// null.
		super(new ResponseError(ResponseErrorCode.RequestFailed, data.getMessage(), data));
	}
}
