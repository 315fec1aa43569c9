package ro.evvono.dvt.draw.render;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DModule;
import ro.evvono.dvt.draw.obj.design.DPort;
import ro.evvono.dvt.draw.render.svg.DSVGGraphics;

public interface DRenderer {
	
	/**
	 * Visits the object tree depth first, with save and restore around each object, so state set
	 * by prepareContext never leaks to siblings.
	 */
	public default void render( final DObject obj, final DContext c ){
		
		final DGraphics g = c.getGraphics();
		
		// A zero object count marks the first object of a pass, where the SVG rect index starts
		// over.
		if(c.objectCount == 0 && g instanceof DSVGGraphics) {
			((DSVGGraphics)g).resetRectIndex();
		}
		
		++c.objectCount;
		
		final Rectangle br = obj.getClippedBounds(c.getClip());
		
		// Objects clipped out entirely are counted in objectCount but not in visibleCount.
		if( br == null || br.isEmpty() ) return;
		
		++c.visibleCount;
		
		c.save();
		obj.prepareContext( c );
		
		if( obj instanceof DGroup ){
			
			if( !c.getQuality().isShapeVisible(c.getScale(), obj.getBounds()) ) {
				// The early return must still restore, to balance the save above.
				c.restore();
				return;
			}
			
			++c.groupCount;
			
			final List<DObject> children = ((DGroup) obj).getChildren();
			
			if( children != null ){
				
				if(g instanceof DSVGGraphics) {
					final DSVGGraphics sg = (DSVGGraphics)g;
					final int orgIndex = sg.getRectIndex();
					
					for( final DObject child : children ){
						
						// These object types each take a new rect index. Any other child renders
						// with the index the group had on entry, and the running index is put back
						// afterwards.
						if(child instanceof DModule || child instanceof DUMLContainer || child instanceof DPort) {
							sg.incrementRectIndex();
							
							render(child, c);
						} else {
							final int startIndex = sg.getRectIndex();
							
							sg.setRectIndex(orgIndex);
							render( child, c );
							sg.setRectIndex(startIndex);
						}
						
					}
				} else {
					for( final DObject child : children ) render( child, c );					
				}
				
			}
			
		}
		else {
			++c.leafCount;
		}
		
		c.restore();
		
	}
	
}
