/*
 * Queues language-server tasks in LSQueue: a save of a.sv, two didChange edits of b.sv, then a
 * save of b.sv. Polling must hand back the two edits first, in version order, however the queue
 * handles the saves around them.
 */
package ro.evvono.dvt.ls;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ls.LSExecutor.LSTask;

class LSQueueOrderTest {

	/**
	 * Wraps params in an LSTask whose work returns null. The name is the protocol method name the
	 * server would give the task.
	 */
	private static LSTask<?, ?> task(Object params, String name) {
		return new LSTask<>(params, (cancelled, p) -> null, System.currentTimeMillis(), name, null);
	}

	private static LSTask<?, ?> change(String uri, int version, String text) {
		DidChangeTextDocumentParams params = new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, version),
				List.of(new TextDocumentContentChangeEvent(text)));
		return task(params, "textDocument/didChange");
	}

	private static LSTask<?, ?> save(String uri) {
		return task(new DidSaveTextDocumentParams(new TextDocumentIdentifier(uri)), "textDocument/didSave");
	}

	/** When saves are merged, two edits of one file queued behind them still run in the order they were typed. */
	@Test
	void reorderedEditsKeepTheirOrder() throws Exception {
		LSQueue<LSTask<?, ?>> queue = new LSQueue<>();
		// Versions 1 and 2 each carry the full text, so the file's final content depends on the
		// second edit running after the first.
		LSTask<?, ?> first = change("file:///tmp/b.sv", 1, "module b; endmodule\n");
		LSTask<?, ?> second = change("file:///tmp/b.sv", 2, "module b; wire w; endmodule\n");
		queue.add(save("file:///tmp/a.sv"));
		queue.add(first);
		queue.add(second);
		queue.add(save("file:///tmp/b.sv"));

		// The first poll must return the version-1 edit object itself, not the save queued ahead
		// of it, and the second poll the version-2 edit. A poll that times out returns null and
		// fails the assertion instead of blocking.
		assertSame(first, queue.poll(1, TimeUnit.SECONDS));
		assertSame(second, queue.poll(1, TimeUnit.SECONDS));
	}
}
