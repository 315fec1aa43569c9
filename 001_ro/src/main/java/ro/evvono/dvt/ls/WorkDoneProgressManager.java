/*
 * Manages LSP work-done progress for long-running server operations. initWorkDoneProgress builds a
 * token from a type prefix plus a random UUID and asks the client to create it. Callers then pass
 * that token, wrapped in an Either, to beginProgress, to any number of reportProgress calls and to
 * endProgress, and each call sends one progress notification through LClient.INSTANCE. When the
 * client cancels, cancelProgress reads the token's prefix to pick which operation's cancel hook to
 * call, so the prefix chosen at creation is the routing key.
 */
package ro.evvono.dvt.ls;

import java.util.UUID;

import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.WorkDoneProgressBegin;
import org.eclipse.lsp4j.WorkDoneProgressCancelParams;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.eclipse.lsp4j.WorkDoneProgressEnd;
import org.eclipse.lsp4j.WorkDoneProgressReport;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.ls.contentAssist.VlogContentAssistManager;
import ro.evvono.dvt.ls.references.ReferencesManager;
import ro.evvono.dvt.ls.workspaceSymbols.WorkspaceSymbolsManager;

public enum WorkDoneProgressManager {
	INSTANCE;
	
	/**
	 * Token prefixes that cancelProgress matches with startsWith. They must stay distinct, and
	 * none may begin with another, or the earlier branch would catch tokens meant for a later one.
	 */
	public static final String REFERENCES = "references-";
	public static final String WORKSPACE_SYMBOLS = "workspace-symbols-";
	public static final String SCAN_LIBRARIES = "scan-libraries-";
	public static final String RESOLVE_MODULE = "resolve-module-";
	public static final String PERFORMANCE_XPL = "performance-exploration-";
	
	/**
	 * For example, type REFERENCES gives "references-" followed by the 36-character UUID text. The
	 * future from createProgress is not waited on here, so the token is returned at once. The
	 * token is always a string, which is why cancelProgress reads only the left side.
	 */
	public String initWorkDoneProgress(String type) {
		String token = type + UUID.randomUUID().toString();
        WorkDoneProgressCreateParams workDoneProgressCreateParams = new WorkDoneProgressCreateParams(Either.forLeft(token));
        
        LClient.INSTANCE.run(client -> {
			client.createProgress(workDoneProgressCreateParams);
		});
        
        return token;
	}

	public void beginProgress(Either<String, Integer> token, String title, String message) {
		// Only the wrapped value is tested for null, and the Either itself is dereferenced, so
		// callers must pass a non-null Either.
		if (token.get() == null) {
			return;
		}

		// Null title and message become empty strings before they go into the begin payload.
		if (title == null) {
        	title = "";
        }

		if (message == null) {
			message = "";
        }
		
		WorkDoneProgressBegin begin = new WorkDoneProgressBegin();
		begin.setTitle(title);
		begin.setMessage(message);
		// Marking the progress cancellable lets the client send a cancel for this token, which
		// arrives at cancelProgress.
		begin.setCancellable(true);
		
		LClient.INSTANCE.run(client -> {
			client.notifyProgress(new ProgressParams(token , Either.forLeft(begin)));
		});
	}

	/**
	 * Passing -1 leaves the percentage unset, because the three-argument form sets only positive
	 * values.
	 */
	public void reportProgress(Either<String, Integer> token, String message) {
		reportProgress(token, message, -1);
	}
	
	public void reportProgress(Either<String, Integer> token, String message, int percentage) {
		if (token.get() == null) {
			return;
		}

		if (message == null) {
			message = "";
        }
		
		WorkDoneProgressReport progress = new WorkDoneProgressReport();
		progress.setMessage(message);
		progress.setCancellable(true);
		// Only values above zero are sent, so 50 is sent as 50 while 0 and negative values leave
		// the field out.
		if (percentage > 0) {
			progress.setPercentage(percentage);
		}
		LClient.INSTANCE.run(client -> {
			client.notifyProgress(new ProgressParams(token , Either.forLeft(progress)));
		});
	}

	public void endProgress(Either<String, Integer> token, String message) {
		// Unlike beginProgress and reportProgress, this method also accepts a null Either and
		// ignores it.
		if (token == null || token.get() == null) {
			return;
		}
		
		if (message == null) {
			message = "";
        }

		WorkDoneProgressEnd end = new WorkDoneProgressEnd();
		end.setMessage(message);
		LClient.INSTANCE.run(client -> {
			client.notifyProgress(new ProgressParams(token , Either.forLeft(end)));
		});
	}

	public void cancelProgress(WorkDoneProgressCancelParams param) {
		// getLeft yields null for an integer token, so such tokens return here. A token with no
		// known prefix passes through every branch without cancelling anything.
		String token = param.getToken().getLeft();
		if (token == null) {
			return;
		}
		
		if (INSTANCE.hasPrefix(token, REFERENCES)) {
			ReferencesManager.INSTANCE.cancelReferences();
		} else if (INSTANCE.hasPrefix(token, WORKSPACE_SYMBOLS)) {
			WorkspaceSymbolsManager.INSTANCE.cancelWorkspaceSymbols();
		} else if (INSTANCE.hasPrefix(token, SCAN_LIBRARIES)) {
			VlogContentAssistManager.INSTANCE.cancelScanLibraries();
		} else if (INSTANCE.hasPrefix(token, RESOLVE_MODULE)) {
			VlogContentAssistManager.INSTANCE.cancelResolveModule();
		} else if (INSTANCE.hasPrefix(token, PERFORMANCE_XPL)) {
			BaseExplorationCommand.cancel();
		} 
	}

	/**
	 * A null token yields false rather than throwing.
	 */
	private boolean hasPrefix(String token, String prefix) {
		if (token != null && token.startsWith(prefix)) {
			return true;
		}
		
		return false;
	}
}
