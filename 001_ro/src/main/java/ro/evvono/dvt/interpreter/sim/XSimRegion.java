/*
 * One scheduling region: an ordered set of events that drain runs front to back until it is empty
 * or the scheduler stops. Adding an event that is already present moves it to the front or back
 * instead of duplicating it, and swapEvents lets a time slot hand a whole queue from one region to
 * another.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IndexedLinkedHashSet;

public class XSimRegion {

    public enum XRegionKind {
        Preponed, PreActive, Active, Inactive, PreNBA, NBA, PostNBA, Observed, ReActive, ReNBA, PrePostponed, Postponed,
    }

    private XSimEventScheduler scheduler;
    private XRegionKind kind;
    private IndexedLinkedHashSet<IXSimEvent> events;

    public XSimRegion(XSimEventScheduler simulator, XRegionKind kind) {
        this.scheduler = simulator;
        this.kind = kind;
        this.events = new IndexedLinkedHashSet<>();
    }

    public void drain() {
        while (!events.isEmpty()) {
            if (scheduler.stopped) {
                return;
            }
            // Events that the running event adds to this region join the same set and are drained
            // in this same call.
            IXSimEvent event = events.removeFirst();
            executeEvent(event);
        }
    }


    private void executeEvent(final IXSimEvent event) {
        try {
            if (event == null) {
                return;
            }
            event.execute();
        } catch (final UnknownHidObjectEvaluationException e) {
            scheduler.sim.printMessage("UnknownEvaluation: " + DVTStringUtil.truncate(
                    e.getCauseObject(), 200, 300), false);
        } catch (final UnknownEvaluationException e) {
            scheduler.sim.printMessage("UnknownEvaluation: " + e.getMessage(), false);
        } catch (final BuildCancelException e) {
            throw e;
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public XRegionKind getKind() {
        return kind;
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    public void addFirst(IXSimEvent event) {
        events.remove2(event);
        events.addFirst(event);
    }

    public void addLast(IXSimEvent event) {
        events.remove2(event);
        events.add(event);
    }

    public void remove(IXSimEvent event) {
        events.remove2(event);
    }

    public void swapEvents(XSimRegion region) {
        // Swap only into an empty region; the other region receives this empty set, so no events
        // are lost.
        assert (this.events.isEmpty());
        IndexedLinkedHashSet<IXSimEvent> holder = this.events;
        this.events = region.events;
        region.events = holder;
    }

    @Override
    public String toString() {
        return this.kind.toString();
    }
}
