package ro.evvono.dvt.draw.obj.utils;

import java.awt.geom.AffineTransform;

public class DHeadArrowUtils {

	private final static float HALF_SQRT2 = (float) (Math.sqrt(2) / 2);
	
	/*arrow head of length size with its tip at (x,y), coming from point (fromx, fromy) */
	public static int[] arrowHeadPoints(int size, int x, int y, int fromx, int fromy)
	{
	   AffineTransform transform = new AffineTransform();
	   // Rotating about the tip by the angle of the from-to direction turns a head built pointing
	   // along +x into one pointing along the segment; the tip itself stays fixed.
	   transform.rotate(Math.atan2((double) y - fromy, (double) x - fromx), x, y);

	   // this cheesy arrow tip has a wider head
	   float dz = size * HALF_SQRT2;
	   float d2 = (float) (size / 2.0);
	   // Three points, back-upper, tip, back-lower, before rotation. With size 10 the back points
	   // sit about 7.07 behind the tip and 5 to each side.
	   float[] src = new float[] { x - dz, y + d2, x, y, x - dz, y - d2 };
	   float[] dst = new float[6];
	   
	   transform.transform(src, 0, dst, 0, 3);
	   
	   // Returns x,y pairs for the three points, rounded to the nearest pixel, in the order back,
	   // tip, back.
	   return new int[] {
		   Math.round(dst[0]),
		   Math.round(dst[1]),
		   Math.round(dst[2]),
		   Math.round(dst[3]),
		   Math.round(dst[4]),
		   Math.round(dst[5]) };
	}

}
