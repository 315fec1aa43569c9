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
 * Single-thread executor that runs DAP tasks one at a time in the order they were submitted.
 * <p>
 * DAPExecutor class used to execute DAP (Debug Adapter Protocol) tasks in order on a single dedicated daemon thread.
 */
public enum DAPExecutor {
	INSTANCE;


  /**
   * Task whose function gets a supplier telling whether its future was cancelled, so long work can
   * stop early.
   */
  private static class DAPTask<P, R> implements Runnable, CompletableFuture.AsynchronousCompletionTask {
    private final P argument;
    private final CompletableFuture<R> future;
    private final BiFunction<BooleanSupplier, P, R> function;

    public DAPTask(P argument, BiFunction<BooleanSupplier, P, R> function) {
      this.argument = argument;
      this.function = function;
      this.future = new CompletableFuture<R>();
    }

    @Override
    public void run() {
      try {
        // A task cancelled while still queued is never started.
        if (future.isCancelled()) {
          return;
        }
        future.complete(function.apply(future::isCancelled, argument));
      } catch (Throwable e) {
        DVTLogger.INSTANCE.logError(e);
        future.completeExceptionally(e);
      }
    }

    public CompletableFuture<R> getFuture() {
      return future;
    }
  }

  private final AtomicBoolean isRunning;
  private final BlockingQueue<DAPTask<?, ?>> queue;

  /**
   * Daemon worker polls once a second so it notices stop within about a second without blocking
   * JVM exit.
   */
  private DAPExecutor() {
    isRunning = new AtomicBoolean(true);
    queue = new LinkedBlockingQueue<>();

    // start the worker thread that runs the queued tasks
    Thread workerThread = new Thread(() -> {
      while (isRunning.get()) {
        try {
          DAPTask<?, ?> task = queue.poll(1, TimeUnit.SECONDS);
          // A task taken after stop is dropped and its future never completes.
          if (task != null && isRunning.get()) {
            task.run();
          }
        } catch (InterruptedException e) {
          // leave the current iteration of the loop and check the running flag
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    }, "DAP Executor Thread");
    workerThread.setDaemon(true);
    workerThread.start();
  }

  /**
   * This method <u>synchronously</u> submits <code>runnable</code> for execution on this executor. Method can be called from any thread.
   * 
   * @param runnable the action to perform
   * @param param the parameter of the runnable
   * @return a future that will throw an exception when the <code>runnable</code> crushed
   */
  public <P0, R> CompletableFuture<R> schedule(BiFunction<BooleanSupplier, P0, R> runnable, P0 param) {
    if (isRunning.get()) {
      @SuppressWarnings({ "unchecked" })
      DAPTask<P0, R> asClass = new DAPTask<P0, R>(param, runnable);
      queue.add(asClass);
      return asClass.getFuture();
    }
    // After stop, nothing is queued and callers get a future already completed with null.
    return CompletableFuture.completedFuture(null);
  }

  /**
   * This method <u>synchronously</u> submits <code>runnable</code> for execution on this executor. Method can be called from any thread.
   * 
   * @param runnable the action to perform
   * @return a future that will throw an exception when the <code>runnable</code> crushed
   */
  public <R> CompletableFuture<R> schedule(Function<BooleanSupplier, R> runnable) {
    return schedule((cancel, par) -> {
      return runnable.apply(cancel);
    }, null);
  }

  /**
   * This method <u>synchronously</u> submits <code>runnable</code> for execution on this executor. Method can be called from any thread.
   * 
   * @param runnable the action to perform
   * @param param the parameter of the runnable
   */
  public <P0> void schedule(BiConsumer<BooleanSupplier, P0> runnable, P0 param) {
    schedule((cancel, par) -> {
      runnable.accept(cancel, par);
      return null;
    }, param);
  }

  /**
   * This method <u>synchronously</u> submits <code>runnable</code> for execution on this executor. Method can be called from any thread.
   * 
   * @param runnable the action to perform
   * @param param the parameter of the runnable
   */
  public <P0> void schedule(Consumer<P0> runnable, P0 param) {
    schedule((cancel, par) -> {
      runnable.accept(par);
      return null;
    }, param);
  }

  /**
   * This method <u>synchronously</u> submits <code>runnable</code> for execution on this executor. Method can be called from any thread.
   * 
   * @param runnable the action to perform
   */
  public void schedule(Runnable runnable) {
    // Here the first lambda parameter is the cancel supplier even though it is named par.
    schedule((par, cancel) -> {
      runnable.run();
      return null;
    }, null);
  }

  /**
   * Only ends the worker loop; tasks still in the queue are never run.
   */
  public void stop() {
    isRunning.set(false);
  }
}
