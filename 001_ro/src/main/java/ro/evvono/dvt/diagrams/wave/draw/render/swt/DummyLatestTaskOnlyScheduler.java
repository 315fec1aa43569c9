/*
 * No-op scheduler: the parent's worker thread is never started and every submitted task is
 * discarded.
 */
package ro.evvono.dvt.diagrams.wave.draw.render.swt;

public class DummyLatestTaskOnlyScheduler extends LatestTaskOnlyScheduler {
    @Override
    protected void start() {
    }

    @Override
    public void submit(Runnable task) {
    }

    @Override
    protected void runWorkerLoop() {
    }
}
