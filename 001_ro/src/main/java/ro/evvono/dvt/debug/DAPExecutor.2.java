package ro.evvono.dvt.debug;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * DAPExecutor class used to execute DAP (Debug Adapter Protocol) tasks in order on a single dedicated daemon thread.
 */
public enum DAPExecutor {
	INSTANCE;

	/**
	 * Implements AsynchronousCompletionTask so monitoring tools can identify these as async tasks.
	 * The task passes its own future's cancel state to the function as the cancel check.
	 */
	private static class DAPTask<P, R> implements Runnable, CompletableFuture.AsynchronousCompletionTask {
		private final P payload;
		private final CompletableFuture<R> future;
		private final BiFunction<BooleanSupplier, P, R> function;

		public DAPTask(P payload, BiFunction<BooleanSupplier, P, R> function) {
			this.payload = payload;
			this.function = function;
			this.future = new CompletableFuture<>();
		}

		@Override
		public void run() {
			try {
				// A task that was canceled before it ran is skipped, and its future is left in the
				// canceled state.
				if (!this.future.isCancelled()) {
					this.future.complete(this.function.apply(this.future::isCancelled, this.payload));
				}
			} catch (Throwable t) {
				DVTLogger.INSTANCE.logError(t);
				this.future.completeExceptionally(t);
			}
		}

		public CompletableFuture<R> getFuture() {
			return future;
		}
	}

	private final AtomicBoolean isRunning = new AtomicBoolean(true);
	private final BlockingQueue<DAPTask<?, ?>> queue = new LinkedBlockingQueue<>();

	DAPExecutor() {
		var thread = new Thread(() -> {
			while (isRunning.get()) {
				try {
					// wait for item in queue with timeout
					DAPTask<?, ?> task = queue.poll(1, TimeUnit.SECONDS);
					// Tasks still queued after stop() are never run, so their futures never
					// complete.
					if (task != null && isRunning.get()) {
						task.run();
					}
				} catch (InterruptedException e) {
					// ignore
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}, "DAP Executor Thread");
		thread.setDaemon(true);
		thread.start();
	}

	public <P, R> CompletableFuture<R> schedule(BiFunction<BooleanSupplier, P, R> function, P payload) {
		if (isRunning.get()) {
			var task = new DAPTask<P, R>(payload, function);
			queue.add(task);
			return task.getFuture();
		} else {
			// After stop(), new work is not queued, and callers get an already completed null
			// result.
			return CompletableFuture.completedFuture(null);
		}
	}

	public <R> CompletableFuture<R> schedule(Function<BooleanSupplier, R> function) {
		return schedule((cancelled, payload) -> {
			return function.apply(cancelled);
		}, null);
	}

	public <P> void schedule(BiConsumer<BooleanSupplier, P> function, P payload) {
		schedule((cancelled, payloadParam) -> {
			function.accept(cancelled, payloadParam);
			return null;
		}, payload);
	}

	public <P> void schedule(Consumer<P> function, P payload) {
		schedule((cancelled, payloadParam) -> {
			function.accept(payloadParam);
			return null;
		}, payload);
	}

	public void schedule(Runnable function) {
		schedule((cancelled, payload) -> {
			function.run();
			return null;
		}, null);
	}

	public void stop() {
		isRunning.set(false);
	}
}
