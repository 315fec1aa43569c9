/*
 * Tracks the UVM test name for one log source and asks the log viewer to refresh hyperlinks when
 * the name changes. The name starts from the contributor lookup and can be replaced by provisional
 * values. It becomes fixed once resolved by setFinalTestName or parseTestName, after which both
 * setters are ignored. One lock guards the resolved flag and the name writes together.
 */
package ro.evvono.dvt.logviewer.indexing;

import java.util.regex.Matcher;

import org.apache.lucene.document.Document;

import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.logviewer.webview.LogViewerRequestsManager;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateHyperlinksParams;

public class UvmTestWrapper {
	private final Object lock = new Object();
	private String testName;
	private String source;
	/**
	 * Volatile so that isResolved can read it without taking the lock.
	 */
	private volatile boolean resolved;

	public UvmTestWrapper(String source) {
		this.source = source;
		loadTestName();
	}

	private void loadTestName() {
		this.testName = LogViewerContributorUtils.get().getUvmTestName(source);
	}

	public String getTestName() {
		return this.testName;
	}

	/**
	 * Ignored once the name is resolved. The hyperlink update runs only when the name was
	 * accepted, and only after the lock is released.
	 */
	public void setTestName(String testName, boolean shouldUpdateHyperlinks) {
		synchronized(lock) {
			if(resolved) {
				return;
			}
			this.testName = testName;
		}

		if(shouldUpdateHyperlinks) {
			LogViewerRequestsManager.INSTANCE.updateHyperlinks(new LogViewerUpdateHyperlinksParams(source));
		}
	}

	/**
	 * The first call wins: it marks the name resolved and always triggers a hyperlink update,
	 * while later calls do nothing.
	 */
	public void setFinalTestName(String testName) {
		synchronized(lock) {
			if(resolved) {
				return;
			}

			resolved = true;
			this.testName = testName;
		}

		LogViewerRequestsManager.INSTANCE.updateHyperlinks(new LogViewerUpdateHyperlinksParams(source));
	}

	/**
	 * Takes group 1 of the UVM test name pattern, matched against the entry's message field, as
	 * the final name. Unlike setFinalTestName, it overwrites a name that is already resolved and
	 * sends no hyperlink update.
	 */
	public void parseTestName(Document doc) {
		if(doc == null) {
			return;
		}

		String message = doc.get("message");

		Matcher matcher = LogViewerConst.uvmTestNamePattern.matcher(message);

		if(!matcher.find()) {
			return;
		}

		// Nothing is applied unless the pattern declares at least two capture groups.
		if(matcher.groupCount() < 2) {
			return;
		}

		// Writes under the lock, so it cannot race with the setters above.
		synchronized(lock) {
			resolved = true;
			testName = matcher.group(1);
		}
	}

	public boolean isResolved() {
		return this.resolved;
	}
}
