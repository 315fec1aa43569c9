/*
 * One simulation time with its own active-group regions, Active through Observed, and reactive
 * regions, ReActive and ReNBA. run brackets the slot with the scheduler's Preponed and Postponed
 * regions and repeats Active then ReActive until every active-group region is empty. Each group is
 * processed by draining its main region and then moving the next non-empty region's events into
 * it, so events in the other regions only ever run after they have been moved into the main
 * region.
 */
package ro.evvono.dvt.interpreter.sim;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion.XRegionKind;

public class XSimTimeSlot {

    private XSimEventScheduler scheduler;
    private BigDecimal time;
    private EnumMap<XRegionKind, XSimRegion> activeRegions;
    private EnumMap<XRegionKind, XSimRegion> reactiveRegions;

    public XSimTimeSlot(XSimEventScheduler simulator, BigDecimal time) {
        this.scheduler = simulator;
        this.time = time;
        this.activeRegions = new EnumMap<XRegionKind, XSimRegion>(XRegionKind.class);
        this.activeRegions.put(XRegionKind.Active, new XSimRegion(simulator, XRegionKind.Active));
        this.activeRegions.put(XRegionKind.Inactive, new XSimRegion(simulator, XRegionKind.Inactive));
        this.activeRegions.put(XRegionKind.PreNBA, new XSimRegion(simulator, XRegionKind.PreNBA));
        this.activeRegions.put(XRegionKind.NBA, new XSimRegion(simulator, XRegionKind.NBA));
        this.activeRegions.put(XRegionKind.PostNBA, new XSimRegion(simulator, XRegionKind.PostNBA));
        this.activeRegions.put(XRegionKind.Observed, new XSimRegion(simulator, XRegionKind.Observed));

        this.reactiveRegions = new EnumMap<XRegionKind, XSimRegion>(XRegionKind.class);
        this.reactiveRegions.put(XRegionKind.ReActive, new XSimRegion(simulator, XRegionKind.ReActive));
        this.reactiveRegions.put(XRegionKind.ReNBA, new XSimRegion(simulator, XRegionKind.ReNBA));
    }

    public BigDecimal getTime() {
        return time;
    }

    public void run(XValueHolderFactory valueHolderFactory) {

        scheduler.executeRegion(XRegionKind.Preponed);
        do {
            if (scheduler.isFinished()) {
                return;
            }
            runRegion(XRegionKind.Active, activeRegions, valueHolderFactory);

            runRegion(XRegionKind.ReActive, reactiveRegions, valueHolderFactory);

            // PrePostponed runs only when another pass will follow, that is, when the reactive
            // step left active-group work.
            if (!allEmpty(activeRegions)) {
                scheduler.executeRegion(XRegionKind.PrePostponed);
            }
        } while (!allEmpty(activeRegions));
        scheduler.executeRegion(XRegionKind.Postponed);
    }

    private void runRegion(XRegionKind kind, EnumMap<XRegionKind, XSimRegion> regionMap, XValueHolderFactory factory) {

        XSimRegion mainRegion = regionMap.get(kind);
        // A kind missing from the map, as after clear, gives a null region and the loop does
        // nothing.
        while (!scheduler.isFinished() && mainRegion != null) {
            mainRegion.drain();

            // move the events of the first non-empty region into the main region
            for (Map.Entry<XRegionKind, XSimRegion> entry : regionMap.entrySet()) {
                // Entries come in enum order; for example, once Active has drained, with Inactive
                // empty and NBA holding two events, the swap gives Active those two and NBA the
                // empty set, and the loop drains again.
                XRegionKind k = entry.getKey();
                try {
                    if (k == kind) {
                        continue;
                    }

                    XSimRegion nextRegion = entry.getValue();

                    if (nextRegion.isEmpty()) {
                        continue;
                    }
                    mainRegion.swapEvents(nextRegion);
                    break;
                } finally {
                    // Clocking runs whenever the scan reaches the Observed key, even if that
                    // region is empty, but not when a swap at an earlier key ends the scan first;
                    // the reactive map has no Observed key.
                    if (k == XRegionKind.Observed) {
                        factory.runClocking();
                    }
                }
            }
            // Still empty after the scan means no other region had events, so this group is done.
            if (mainRegion.isEmpty()) {
                break;
            }
        }

    }

    private boolean allEmpty(EnumMap<XRegionKind, XSimRegion> regions) {
        for (XSimRegion r : regions.values()) {
            if (!r.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void addEvent(IXSimEvent event) {
        // New events always go to the back of Active; after clear there is no region and the event
        // is dropped.
        final XSimRegion region = activeRegions.get(XRegionKind.Active);
        if (region == null) {
            return;
        }
        region.addLast(event);
    }

    public void scheduleEvent(XRegionKind region, IXSimEvent event) {
        // A region with a scheduler-wide event set takes the event there; otherwise the event goes
        // to the front of this slot's region, and a kind held in neither map is ignored.
        Set<IXSimEvent> events = scheduler.regionEventSets.get(region);
        if (events != null) {
            events.add(event);
            return;
        }

        XSimRegion simRegion = activeRegions.get(region);
        if (simRegion == null) {
            simRegion = reactiveRegions.get(region);
        }

        if (simRegion == null) {
            return;
        }
        simRegion.addFirst(event);
    }

    /** Takes the event out of whichever region of this slot holds it */
    public void removeEvent(IXSimEvent event) {
        for (XSimRegion region : activeRegions.values()) {
            region.remove(event);
        }
        for (XSimRegion region : reactiveRegions.values()) {
            region.remove(event);
        }
    }

    public void clear() {
        activeRegions.clear();
        reactiveRegions.clear();
    }

    @Override
    public String toString() {
        return time.toString();
    }
}
