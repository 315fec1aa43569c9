/*
 * Runs work on a shared cached thread pool and returns a CompletableFuture for each piece of work,
 * whose cancellation the work itself can poll. Each run overload adapts its callback into a
 * function of a cancellation check and a parameter, wraps that in an AIHostTask and submits it;
 * the task then completes its future with the result or the thrown error.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import ro.evvono.dvt.logging.UnloggableException;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Hold an executor service for running dvt tasks.
 *
 */
public enum AIHostExecutor {
	INSTANCE;

	/**
	 * The task creates and owns the future that callers get back, separate from the one runAsync
	 * produces, so cancelling this future is what the running function observes through its
	 * supplier.
	 */
	public static class AIHostTask<P, R> implements Runnable, CompletableFuture.AsynchronousCompletionTask {
		private final P params;
		private final CompletableFuture<R> completableFuture;
		private final BiFunction<BooleanSupplier, P, R> function;
		
		public AIHostTask(P params, BiFunction<BooleanSupplier, P, R> function) {
			super();
			this.params = params;
			this.function = function;
			this.completableFuture = new CompletableFuture<R>();
		}

		@Override
		public void run() {
			try {
				// A task whose future was cancelled before a pool thread picked it up never calls
				// the function at all.
				if (!completableFuture.isCancelled()) {
					completableFuture.complete(function.apply(completableFuture::isCancelled, params));
				}
			} catch (Throwable e) {
				// An UnloggableException is still passed to the future; only the log entry is
				// skipped.
				if (! (e instanceof UnloggableException)) {
					DVTLogger.INSTANCE.logError(e);
				}
				completableFuture.completeExceptionally(e);
			}
		}
		
		public CompletableFuture<R> getCompletableFeature() {
			return completableFuture;
		}
		
		public P getParams() {
			return this.params;
		}
	}

	private final ExecutorService executor;
	
	private AIHostExecutor() {
		this.executor = Executors.newCachedThreadPool();
	}
	
	public ExecutorService getExecutorService() {
		return executor;
	}
	
	public <P, R> CompletableFuture<R> run(BiFunction<BooleanSupplier, P, R> function, P params) {
		AIHostTask<P, R> task = new AIHostTask<>(params, function);
		// The future returned by runAsync is dropped; results and errors reach the caller only
		// through the task's own future.
		CompletableFuture.runAsync(task, executor);
		return task.getCompletableFeature();
	}

	public <R> CompletableFuture<R> run(Function<BooleanSupplier, R> function) {
		return run((c, p) -> { return function.apply(c); }, null);
	}

	public <P> void run(BiConsumer<BooleanSupplier, P> consumer, P params) {
		run((c, p) -> {consumer.accept(c, p); return null; }, params);
	}


	public <P> void run(Consumer<P> consumer, P params) {
		run((c, p) -> {consumer.accept(p); return null;}, params);
	}

	public void run(Runnable runnable) {
		run((c, p) -> {runnable.run(); return null;}, null);
	}
}
