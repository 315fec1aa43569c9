/*
 * Holds one page of log messages together with the total number of entries that matched the query.
 */
package ro.evvono.dvt.logviewer.ai;

import java.util.List;

public class GetSimulationLogMessagesResult {
	
	private final List<String> messages;
	
	private final int count;
	
	protected GetSimulationLogMessagesResult(final List<String> messages, final int count) {
		this.messages = messages;
		this.count = count;
	}
	
	public List<String> getMessages() {
		return messages;
	}

	public int getCount() {
		return count;
	}
	
}
