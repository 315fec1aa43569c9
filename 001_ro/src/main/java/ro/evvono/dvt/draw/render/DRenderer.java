package ro.evvono.dvt.draw.render;

import java.util.List;
import org.eclipse.swt.graphics.Rectangle;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DModule;
import ro.evvono.dvt.draw.obj.design.DPort;
import ro.evvono.dvt.draw.render.svg.DSVGGraphics;

/**
 * Renderer for {@link DObject}s. Basically tells the object to draw itself; recursively render its children, if the
 * object is a {@link DGroup}.
 */
public interface DRenderer {


    /**
     * Render an object. This implies that the object will render itself if intersects the "clip" rectangle, and will
     * render its children only if the object is a {@link DGroup} and the children intersects the "clip" rectangle.
     *
     */
    default void render(final DObject object, final DContext context) {
        final DGraphics gc = context.getGraphics();
        context.objectCount++;

        // Objects whose bounds miss the clip, or touch it with zero area, are skipped along with
        // their whole subtree and endObject is not called.
        Rectangle shapeBounds = object.intersectWith(context.getClip());
        if (shapeBounds != null && !shapeBounds.isEmpty()) {
            context.visibleCount++;

            context.save();

            //first draw the object
            object.draw(context);

            //then draw the children
            if (object instanceof DGroup) {
                context.groupCount++;
                // Children are taken untyped; an element that is not a DObject fails the cast with
                // ClassCastException.
                List children = ((DGroup) object).getChildren();
                // The children of a group too small to see at this scale are skipped.
                if (children != null && context.getQuality().isShapeVisible(context.getScale(), object.getBounds())) {
                    if (gc instanceof DSVGGraphics) {
                        DSVGGraphics svg = (DSVGGraphics) gc;
                        // Group level on entry; every non-structural child renders at this same
                        // level, and the level in effect before it is put back afterwards.
                        int gorig = svg.getRectIndex();
                        for (Object child: children) {
                            // Modules, UML containers and ports restart SVG grouping from the
                            // reset level instead of nesting under the parent's level.
                            if (child instanceof DModule || child instanceof DUMLContainer || child instanceof DPort) {
                                svg.resetRectIndex();
                                render((DObject)child, context);
                            } else {
                                int g = svg.getRectIndex();
                                svg.setRectIndex(gorig);
                                render((DObject)child, context);
                                svg.setRectIndex(g);
                            }
                        }
                    } else {
                        for (Object child: children) {
                            render((DObject)child, context);
                        }
                    }
                }
            } else {
                context.leafCount++;
            }

            context.restore();
        }
    }
	
}
