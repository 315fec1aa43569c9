package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.ai.mcp.IMcpConnector;
import ro.evvono.dvt.ai.mcp.McpEndpointStore;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * Shared helpers that AI tools use to resolve the target project and verification top and to
 * report progress over MCP.
 */
public interface IAIToolUtils {

	IProject getToolCallProject(JsonObject arguments);
	
	/**
	 * Callers treat a null result as no verification top being set.
	 */
	HistoryItem getVHTop(IProject project);
	
	/**
	 * Callers check for both null and an empty list before using the result.
	 */
	List<String> getAvailableVHTops(IProject project);
	
	/**
	 * Sends a progress notification with a value of 0.0 to an MCP connection. 
	 * 
	 * <p>This method is intended for cases where only a progress token and a message
	 * need to be transmitted, without providing explicit numeric progress values.
	 * It wraps the generic progress notification mechanism by passing default
	 * progress and total values of {@code 0.0}.
	 * 
	 * @param progressToken the token identifying the progress of the task
	 * @param message       descriptive message about the current state of the operation
	 * @param connectionID  a reference to the MCP connection associated with the message
	 */
	default void sendProgress(Object progressToken,String message, Integer connectionID) {
		// Progress and total are both 0.0, so the client gets the message without a numeric
		// progress value.
		sendProgressNotification(progressToken, 0.0, 0.0, message, connectionID);
	}
	
	/**
	 * Sends a progress notification to an MCP connection. The method validates
	 * required parameters and, if valid, retrieves the
	 * {@link org.eclipse.lsp4j.jsonrpc.Launcher} associated with the specified
	 * connection ID. If successful, it obtains the remote proxy implementing
	 * {@link IMcpConnector} and uses it to send a progress update
	 * containing both progress and total estimates along with a status message.
	 * 
	 * <p>The method safely returns without action if the progress token or
	 * connection ID is {@code null}, if the corresponding launcher is not found,
	 * or if the remote connector object is not available.
	 * 
	 * @param progressToken the token identifying the progress of the task
	 * @param progress      current progress estimate
	 * @param total         total progress estimate
	 * @param message       descriptive message about the current state of the operation
	 * @param mcpConnectionId a reference to the MCP connection intended to receive the notification
	 */
	default void sendProgressNotification(Object progressToken, double progress, double total, String message,
			Integer mcpConnectionId) {
		// Progress reporting is best effort. A missing token, connection, launcher or proxy skips
		// the notification silently, and the tool call goes on.
		if(progressToken == null || mcpConnectionId == null) {
			return;
		}
		Launcher<IMcpConnector> launcher  = McpEndpointStore.INSTANCE.get().getConnector(mcpConnectionId);
		if(launcher == null) {
			return;
		}
		IMcpConnector connector = launcher.getRemoteProxy();
		if(connector == null) {
			return;
		}
		connector.sendProgressNotification(progressToken, progress, total, message);
	}	

	/**
	 * Prepares an error message to be returned by a tool in case it fails to
	 * evaluate arguments
	 * 
	 * @param identifier is the identifier passed as an argument
	 * @param matches    is the list of matches which resemble with the given
	 *                   identifier
	 * @return an error message which is basically the list of matching candidates
	 */
	default String buildNotFoundMessage(String identifier, List<String> matches) {
		// The matches list must be non-null. For identifier "foo" and matches ["fooA", "fooB"],
		// the heading is followed by a blank line and then "- fooA" and "- fooB".
		StringBuilder builder = new StringBuilder(String.format("Identifier '%s' was not found! Below is a list of identifiers with similar names:", identifier));
		builder.append(System.lineSeparator().repeat(2));
		
		matches.forEach(s->{
			builder.append("- " + s);
			builder.append(System.lineSeparator());
		});
		
		// trim drops the trailing separator. With an empty matches list it also drops the blank
		// line, so only the heading remains.
		return builder.toString().trim();
	}
}
