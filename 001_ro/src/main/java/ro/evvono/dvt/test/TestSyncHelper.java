/*
 * Test helpers that wait or retry while keeping the calling thread's SWT event loop running, so UI
 * work queued on its display can go on during the wait. sleepPumpingEvents is the basis: waitUntil
 * polls a condition between pumps, and retryOn reruns an action between pumps while it throws a
 * listed exception type before the deadline. Overloads without a pause use a hundredth of the
 * timeout, at least 20 ms. pause and resume share a static flag, and the jobs-synced methods hand
 * work to ObjectionManager and then call syncJobs.
 */
package ro.evvono.dvt.test;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;

@ForTestingOrDebuggingOnly
public final class TestSyncHelper 
{
    public final static TestSyncHelper instance = new TestSyncHelper();
    
    /**
     * Default wait in milliseconds: 20000 on a fast host, else 2000 on a secondary host, else 0.
     */
    public final static long defaultTimeout 
    = TestHelper.isRunningOnFastHost()
    ? 20000
    : TestHelper.isOnSecondaryHost()
        ? 2000
        : 0;
    
    private TestSyncHelper() { }
    
    public final void sleepPumpingEvents(long millis) {
        var disp = Display.getCurrent();
        // Without a display on this thread, or in LS test mode, there are no events to pump, so a
        // plain sleep is used and an interruption just ends it early.
        if (disp == null || TestHelper.isLsTestMode()) {
            try { Thread.sleep(millis); } catch (InterruptedException e) { }
            return;
        }
        long msTimeout = millis + System.currentTimeMillis();
        // A timer at the deadline wakes the display if no other event arrives.
        disp.timerExec((int) Math.min(millis, Integer.MAX_VALUE), () -> { });
        while (msTimeout > System.currentTimeMillis()) 
        {
            // readAndDispatch returns false when the queue is empty, so the thread sleeps until
            // the next event or the timer; exceptions from dispatched work are dropped so they do
            // not end the wait.
            try { if (!disp.readAndDispatch()) disp.sleep(); } catch (Exception e) { }
        }
        disp.update();
    }
    
    public final void waitUntil (long timeoutMilis, long sleepAmount, BooleanSupplier condition) {
        long timeout = timeoutMilis + System.currentTimeMillis();
        // Returns when the condition holds or the deadline passes, without telling which; a
        // condition already true returns without pumping.
        while (timeout > System.currentTimeMillis() && ( ! condition.getAsBoolean()) ) {
            sleepPumpingEvents(sleepAmount);
        }
    }
    
    public final void waitUntil (long timeout, BooleanSupplier condition) {
        // For example a 5000 ms timeout pauses 50 ms between checks, and 1000 ms gives 10, raised
        // to 20.
        waitUntil (timeout, Math.max(timeout / 100, 20), condition);
    }
    
    @SafeVarargs
    public final <T> T retryOn (long timeoutMilis, long sleepAmount, ThrowingSupplier<T> action, Class<? extends Throwable>... exceptionsClauses) {
        Set<Class<? extends Throwable>> setOfExceptions = Stream.of(exceptionsClauses).collect(Collectors.toSet());
        long timeout = timeoutMilis + System.currentTimeMillis();
        while (true) {
            try {
                return action.get();
            } catch (Throwable actionFailed) {
                // Any throwable past the deadline, or of a type not listed, is rethrown wrapped in
                // a RuntimeException; a listed one before the deadline leads to another try after
                // a pause.
                if (timeout < System.currentTimeMillis() ||
                   setOfExceptions.stream().noneMatch(c -> c.isInstance(actionFailed))) {
                    // bubble it up
                    throw new RuntimeException(actionFailed);
                }
            }
            sleepPumpingEvents(sleepAmount);
        }
    }
    
    @SafeVarargs
    public final <T> T retryOn (long timeoutMilis, ThrowingSupplier<T> action, Class<? extends Throwable>... exceptionsClauses) {
        return retryOn(timeoutMilis, Math.max(timeoutMilis / 100, 20), action, exceptionsClauses);
    }
    
    @SafeVarargs
    public final void retryOn (long timeout, long sleepAmount, ThrowingRunnable action, Class<? extends Throwable>... exceptionsClauses) {
        retryOn(
            timeout, sleepAmount, 
            ()-> { action.run(); return null; }, 
            exceptionsClauses
        );
    }
    
    @SafeVarargs
    public final void retryOn (long timeout, ThrowingRunnable action, Class<? extends Throwable>... exceptionsClauses) {
        retryOn(timeout, Math.max(timeout / 100, 20), action, exceptionsClauses);
    }
    
    
    public interface ThrowingSupplier<T> {
        T get() throws Throwable;
    }
    public interface ThrowingRunnable {
        void run() throws Throwable;
    }
    
    
    private static AtomicBoolean paused = new AtomicBoolean(false);
    public void pause() {
        TestHelper.stdOut.println("[TESTFLOW] test paused");
        paused.set(true);
        // Blocks, pumping events each second, until resume clears the flag, from another thread or
        // from an event handled while pumping.
        while (paused.get())
            sleepPumpingEvents(1000);
        TestHelper.stdOut.println("[TESTFLOW] test unpaused");
    }
    public void resume() {
        paused.set(false);
    }
    
    public void runWithJobsSynced (EclipseJobsSyncer jobSync, Runnable action) {
        // The action and the job sync run together inside the work handed to whenDone; when that
        // runs is up to ObjectionManager.
        ObjectionManager.getInstance().whenDone(() -> {
            action.run();
            jobSync.syncJobs();
        });
    }
    
    public <T> T callWithJobsSynced (EclipseJobsSyncer jobSync, Supplier<T> supp) {
        return ObjectionManager.getInstance().call(()-> {
            T result = supp.get();
            jobSync.syncJobs();
            return result;
        });
    }
    
}
