/*
 * Names a set of diagram filters and turns a color setting string into an SWT RGB through the
 * shared ColorFactory.
 */
package ro.evvono.dvt.diagrams.filters;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.ColorMap;

public interface IDiagramFilterSet {
	
	String getName();
	
	static RGB parseColor(String colorString,String portName) {
		
		if (colorString == null || colorString.isEmpty()) {
			return null;
		}
		else if (colorString.equals("random")) {
			// The "random" setting takes the color name from portName's hash code, so the choice
			// follows the port name rather than a random draw.
			return ColorFactory.getInstance().getRGB(ColorMap.getColorNameForIndex(portName.hashCode()));
		}
		
		// color string is a color
		
		//case I: a named color
		RGB rgb;
		if ( (rgb = ColorFactory.getInstance().getRGB(colorString)) != null) {
			return rgb;
		}
		// case II: the rgb value
		else if (colorString.contains(",")) {
			// For "200, 10, 5" this gives three parts that are trimmed and parsed, while "1,2" or
			// "1,2,3,4" returns null.
			String colors[] = colorString.split(",");
			if (colors.length != 3) {
				return null;
			}
			try {
				return ColorFactory.getInstance().getRGB(Integer.parseInt(colors[0].trim()),
								   Integer.parseInt(colors[1].trim()),
								   Integer.parseInt(colors[2].trim()));
			}
			catch(Exception e) {
				return null;
			}
		}
		else {
			// try to match a color from ColorMap
			colorString = ColorMap.matchColorName(colorString);
			rgb = ColorFactory.getInstance().getRGB(colorString);
		}
		
		return rgb;
	}
}
