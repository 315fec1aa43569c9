/*
 * Quality levels that decide whether an element is worth drawing by multiplying its size by the
 * scale and requiring the result to exceed a threshold strictly. For example, at LOW with scale
 * 0.5 a path of width 1 gives 0.5 > 0.25 and is visible, while an 8 by 6 shape gives 4 and 3,
 * neither above 4, so it is hidden.
 */
package ro.evvono.dvt.draw.render;

import org.eclipse.swt.graphics.Rectangle;

public enum DQuality {
	
	/**
	 * LOW and MEDIUM have identical thresholds, as do HIGH and SUPER.
	 */
	LOW   ( 0.25, 4, 4 ),
	MEDIUM( 0.25, 4, 4 ),
	HIGH  ( 0.05, 2, 2 ),
	SUPER ( 0.05, 2, 2 );

	private final double pathWidthThreshold;
	private final double shapeSizeThreshold;
	private final double textSizeThreshold;
	
	private DQuality( final double pathWidthThreshold, final double shapeSizeThreshold, final double textSizeThreshold ){
		this.pathWidthThreshold = pathWidthThreshold;
		this.shapeSizeThreshold = shapeSizeThreshold;
		this.textSizeThreshold = textSizeThreshold;
	}
	
	// Width in pixels
	public boolean isPathVisible( final double scale, final int width ){
		if( scale * width > this.pathWidthThreshold ) return true;
		
		return false;
	}
	
	/**
	 * Both scaled width and scaled height must exceed the threshold; one thin side hides the
	 * shape.
	 */
	public boolean isShapeVisible( final double scale, final Rectangle rect ){
		if( scale * rect.width > this.shapeSizeThreshold && scale *rect.height > this.shapeSizeThreshold ) return true;
		
		return false;
	}
	
	public boolean isTextVisible( final double scale, final Rectangle rect ){
		if( scale * rect.width > this.textSizeThreshold && scale *rect.height > this.textSizeThreshold ) return true;
		
		return false;
	}
	
}
