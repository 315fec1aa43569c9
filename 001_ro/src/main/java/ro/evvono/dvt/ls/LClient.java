package ro.evvono.dvt.ls;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageClientAware;

import ro.evvono.dvt.ls.extendedDataTypes.ShowModalParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Single holder of the current language client connection, with a queue for actions that arrive
 * while offline.
 */
public enum LClient implements LanguageClientAware {
	INSTANCE;

	private final AtomicReference<LanguageClientExtension> clientReference = new AtomicReference<>();

	/**
	 * The queue is a plain LinkedList with no locking. Adds and drains happen without
	 * synchronization.
	 */
	private Queue<Consumer<LanguageClientExtension>> delayedMessages = new LinkedList<>();

	public void connect(LanguageClient client) {
		// The cast throws ClassCastException unless the client implements LanguageClientExtension.
		this.clientReference.set((LanguageClientExtension) client);
	}

	public void disconnect() {
		clientReference.set(null);
	}

	public boolean isConnected() {
		return clientReference.get() != null ? true : false;
	}

	/*
	 * Some client actions have to be performed only on the client (GUI). Eg
	 * Open file, highlight relevant position in the code text. This commands need a live connection to the client (LC).
	 * The connection is checked at every method call to see if it is established.
	 * If not, we can choose to add the consumer in the delayed queue.
	 */
	public void run(Consumer<LanguageClientExtension> consumer, Runnable doIfOffline) {
		// The connection manager decides, not clientReference. The consumer may therefore receive
		// null if the two disagree.
		if (LSConnectionManager.INSTANCE.isConnectionEstablished()) {
			consumer.accept(clientReference.get());
		} else if (doIfOffline != null) {
			// An offline fallback takes precedence over queuing, so nothing is delayed when one is
			// given.
			doIfOffline.run();
		} else if (LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			// ignore requests when offline in MCPCLI mode, since there is no LC connection
			// and queued requests would only accumulate
		} else {
			// Queued consumers run later, in order, from sendDelayedMessages.
			delayedMessages.add(consumer);
		}
	}

	public void run(Consumer<LanguageClientExtension> consumer) {
		run(consumer, null);
	}

	public <R> R runAndGet(Function<LanguageClientExtension, R> provider, Supplier<R> doIfOffline) {
		if (LSConnectionManager.INSTANCE.isConnectionEstablished()) {
			return provider.apply(clientReference.get());
		} else if (doIfOffline != null) {
			return doIfOffline.get();
		} else {
			// Without a fallback, offline calls return null and are never queued.
			return null;
		}
	}

	public <R> R runAndGet(Function<LanguageClientExtension, R> provider) {
		return runAndGet(provider, null);
	}

	/*
	 * Showing a message is one of the actions that can be performed only when there is a connection to the client (and
	 * GUI). In case of no connection to the LC, the 'queueIfDisconnected' parameter allows the queuing of the message.
	 */
	public void showPopup(Consumer<LanguageClientExtension> consumer, boolean queueIfDisconnected) {
		if (LSConnectionManager.INSTANCE.isConnectionEstablished()) {
			consumer.accept(clientReference.get());
		} else if (queueIfDisconnected) {
			// With queueIfDisconnected false, the popup is dropped silently while offline.
			delayedMessages.add(consumer);
		}
	}

	public void showPopupMessage(MessageType messageType, String message) {
		MessageParams mp = new MessageParams(messageType, message);
		showPopup(c -> c.showMessage(mp), true);
	}

	/*
	 * Shows a dialog box with the given message, action buttons
	 */
	public CompletableFuture<String> showPopupWithActionsAsync(MessageType messageType, String message, String ... actions) {
		// The returned future stays incomplete until a client shows the message. If it is queued
		// and never sent, it never completes.
		CompletableFuture<String> future = new CompletableFuture<>();
		
		showPopup(c -> {
			ShowMessageRequestParams smrp = new ShowMessageRequestParams();
			smrp.setType(messageType);
			smrp.setMessage(message);
			List<MessageActionItem> actionItems = Arrays.stream(actions).map(MessageActionItem::new).collect(Collectors.toList());
			smrp.setActions(actionItems);
			
			// The answer is completed on the common async pool, not on the transport thread.
			c.showMessageRequest(smrp).whenCompleteAsync((f, ex) -> {
				if (ex != null) {
					future.completeExceptionally(ex);
					return;
				}
				// completes with null when no action is chosen
				future.complete(f != null ? f.getTitle() : null);
			});
		}, true);
		
		return future;
	}

	/*
	 * Make blocking request. Blocks until the LC (Extension) will show/display a dialog and communicate choice back to
	 * the LS (Server).
	 */
	public String showModalWithActionsBlocking(MessageType messageType, String title, String message, String[] options, String defaultOption) {
		// This loops forever, polling once per second, until a client connects. Interrupts are
		// swallowed, so the thread cannot be stopped by interruption.
		while (true) {
			if (isConnected()) {
				ShowModalParams param = new ShowModalParams(messageType, title, message, Arrays.asList(options), defaultOption);
	
				String answer = runAndGet(client -> {
					try {
						// The get() has no timeout, so it blocks until the client answers the
						// dialog.
						return client.showModalDialogWithActions(param).get();
					} catch (InterruptedException | ExecutionException e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return null;
				});

				// answer is null if the request fails or no choice is made
				return answer;
			} else {
				// try again in a second
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * Returns null when offline, on failure, or after the 5 second timeout.
	 */
	public TransferResourceResponse transferResource(String resourceURI, String content, TransferResourceParams.ContentEncoding contentEncoding) {
		return runAndGet(client -> {
			TransferResourceParams trParams = new TransferResourceParams(content, resourceURI, contentEncoding);

			TransferResourceResponse trResp = null;
			try {
				// Allow 5 sec given or get timed-out
				trResp = client.transferResource(trParams).get(5, TimeUnit.SECONDS);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			
			return trResp;
		});
	}
	
	public void sendDelayedMessages() {
		while (!delayedMessages.isEmpty()) {
			Consumer<LanguageClientExtension> consumer = delayedMessages.poll();
			// The reference is read per message. If the client disconnects mid-drain, the
			// remaining messages are discarded, not re-queued.
			LanguageClientExtension liveExtension = clientReference.get();

			if (liveExtension == null) {
				continue;
			}

			consumer.accept(liveExtension);
		}
	}
}
