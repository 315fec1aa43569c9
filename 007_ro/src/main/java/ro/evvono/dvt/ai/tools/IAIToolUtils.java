/*
 * Declares the project and verification-top lookups that the AI tools rely on. It also provides
 * two default helpers: one forwards progress to an MCP connector found by process id, and the
 * other formats a not-found message with suggestions.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.ai.mcp.IMcpConnector;
import ro.evvono.dvt.ai.mcp.McpEndpointStore;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

public interface IAIToolUtils {

	IProject getToolCallProject(JsonObject input);

	HistoryItem getVHTop(IProject project);
	
	List<String> getAvailableVHTops(IProject project);
	
	default void sendProgressNotification(Object progressToken, String message, Integer connectorPid) {
		// A message-only notification passes 0 for both progress and total.
		sendProgressNotification(progressToken, 0, 0, message, connectorPid);
	}
	
	default void sendProgressNotification(Object progressToken, double progress, double total, String message, Integer connectorPid) {

		// Progress reporting is optional. Without a token or connector pid, or when no connection
		// or proxy is found, nothing is sent and no error is raised.
		if (progressToken == null || connectorPid == null) {
			return;
		}

		Launcher<IMcpConnector> connection = McpEndpointStore.INSTANCE.get().getConnection(connectorPid);
		if (connection == null) {
			return;
		}
		IMcpConnector mcpConnector = connection.getRemoteProxy();
		if (mcpConnector == null) {
			return;
		}

		mcpConnector.sendProgressNotification(progressToken, progress, total, message);
	}
	
	/**
	 * Example: query foo with proposals fob and fox gives the header line, a blank line, then "-
	 * fob" and "- fox". trim removes the final separator.
	 */
	default String getDidYouMeanMessage(String failedSearchQuery, List<String> failedSearchDidYouMeanProposals) {

		StringBuilder result = new StringBuilder(
				"Identifier '%s' was not found! Below is a list of identifiers with similar names:"
						.formatted(failedSearchQuery));

		result.append(System.lineSeparator().repeat(2));

		failedSearchDidYouMeanProposals.forEach(proposal -> result.append("- " + proposal)
				.append(System.lineSeparator()));

		return result.toString().trim();
	}
}
