package ro.evvono.dvt.diagrams.wave.draw.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;

public abstract class WClickHandlerCommon {

    protected WCanvas canvas;

    protected Map<Integer, MouseEvent> pendingEvents;

    /* left (primary) and right (secondary) button presses on the Y and Z cursors */
    protected boolean primaryDragY;
    protected boolean primaryDragZ;
    protected boolean secondaryDragY;
    protected boolean secondaryDragZ;

    protected WClickHandlerCommon(WCanvas canvas) {
        this.canvas = canvas;
        pendingEvents = new HashMap<Integer, MouseEvent>();
    }


    /**
     * Tracks the mouse down event in order for the mouse up to be
     * able to tell the difference between a click or the end of a drag
     * for example.
     */
    public void onMousePressed(MouseEvent e) {
        pendingEvents.put(e.button, e);
        WViewport vp = canvas.getViewport();

        // A right-button press only marks which cursor was hit; the release then clears that
        // cursor instead of placing one.
        secondaryDragY = ((e.button == 3) && (vp.getPrimaryCursor().beginDrag(e, vp)));
        secondaryDragZ = ((e.button == 3) && (vp.getSecondaryCursor().beginDrag(e, vp)));

        primaryDragY = ((e.button == 1) && (vp.getPrimaryCursor().beginDrag(e, vp)));
        primaryDragZ = ((e.button == 1) && (vp.getSecondaryCursor().beginDrag(e, vp)));

        // When both cursors are hit at the same spot, only the currently active cursor keeps the
        // grab, so one press never moves or clears two cursors.
        if (secondaryDragY && secondaryDragZ) {
            if (vp.getActiveCursor() == DVTVCDUtilsCommon.Cursors.PRIMARY) {
                secondaryDragZ = false;
            } else {
                secondaryDragY = false;
            }
        }

        if (primaryDragY && primaryDragZ) {
            if (vp.getActiveCursor() == DVTVCDUtilsCommon.Cursors.PRIMARY) {
                primaryDragZ = false;
            } else {
                primaryDragY = false;
            }
        }

        // the secondary cursor becomes active only when it is grabbed with the left button
        if (primaryDragZ) {
            vp.setActiveCursor(DVTVCDUtilsCommon.Cursors.SECONDARY);
        } else {
            vp.setActiveCursor(DVTVCDUtilsCommon.Cursors.PRIMARY);
        }

        // Scrolling is turned off while a cursor is dragged so the view stays still under the
        // pointer; every release turns it back on.
        if (primaryDragY || primaryDragZ) {
            vp.setScrollEnabled(false);
        }
    }

    /**
     * Sets the new position for cursor that was grabbed for dragging, if it 
     * was placed on a cursor, and then deregisters the dragging process
     */
    public void onMouseReleased(MouseEvent e) {
        if (e == null) {
            return;
        }
        WViewport vp = canvas.getViewport();
        vp.setScrollEnabled(true);

        // A finished cursor drag places the cursor at the release point and skips the click
        // handling below.
        if (primaryDragY) {
            primaryDragY = false;
            pendingEvents.remove(e.button);
            vp.placePrimaryCursorAt(e.x, e.y);
            return;
        }

        if (primaryDragZ) {
            primaryDragZ = false;
            pendingEvents.remove(e.button);
            vp.placeSecondaryCursorAt(e.x, e.y);
            return;
        }

        // Checked only after cursor drags, so a cursor drag is never treated as a consumed view
        // drag.
        if (isDragConsumed(e)) {
            return;
        }


        pendingEvents.remove(e.button);

        if (e.button == 1) {
            vp.placePrimaryCursorAt(e.x, e.y);
        } else if (e.button == 3) {
            if (secondaryDragY || secondaryDragZ) {
                // Clearing the primary cursor also drops the secondary grab flag, so at most one
                // cursor is cleared per release.
                if (secondaryDragY) {
                    vp.clearPrimaryCursor();
                    secondaryDragY = false;
                    secondaryDragZ = false;
                }

                if (secondaryDragZ) {
                    vp.clearSecondaryCursor();
                    secondaryDragZ = false;
                }
            } else {
                vp.placeSecondaryCursorAt(e.x, e.y);
            }
        } else {
            // ignore other mouse buttons
            return;
        }
    }

    /**
     * Handles the user attempt to move the primary or secondary cursor if a previous
     * mouse down was done on either one of those
     */
    public void onMouseDragged(MouseEvent e) {
        WViewport vp = canvas.getViewport();

        if (primaryDragY) {
            vp.placePrimaryCursorAt(e.x, e.y);
        } else if (primaryDragZ) {
            vp.placeSecondaryCursorAt(e.x, e.y);
        }
    }

    /**
     * Handles the middle button release: removes the marker at the press
     * location, or else adds a marker at the released position
     */
    public void onMiddleRelease(MouseEvent e) {
        // The press event is read before removal because the marker is removed at the press
        // location, not the release location.
        MouseEvent oe = pendingEvents.get(e.button);
        pendingEvents.remove(e.button);
        if (isDragConsumed(e)) {
            return;
        }

        WViewport vp = canvas.getViewport();
        if (e.button != 2) {
            return;
        }

        // A marker hit takes precedence over adding one. The press event may be null if no press
        // was recorded for button 2.
        if (vp.removeMarkerAt(oe)) {
            return;
        }
        // Pixel offset past the margin, in view units. For example, x 130, margin 30 and 10 pixels
        // per unit give index 10, added to the view start. The cast truncates toward zero.
        int clickIndex = (int) ((e.x - vp.getMargin()) / vp.getPixelsPerUnit());

        vp.addMarker(vp.getViewStart() + clickIndex);
    }

    /**
     * Records a mouse event, in case a mouse drag starts, so a comparison
     * of the release event against the previous events recorded for the
     * same mouse button can be made.
     * 
     * @param e the event to put in the cache
     */
    public void recordEvent(MouseEvent e) {
        this.pendingEvents.put(e.button, e);
    }

    /**
     * Returns true when the release ends a drag that something else already handled, so no click
     * action should follow.
     */
    protected abstract boolean isDragConsumed(MouseEvent e);
}
