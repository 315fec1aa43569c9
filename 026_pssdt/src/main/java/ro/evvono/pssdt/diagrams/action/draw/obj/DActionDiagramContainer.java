/*
 * Turns a container's LAYOUT rectangle and ROUND_DEGREE into child outline shapes: a plain
 * rectangle, a rounded one, or, for HALF, a rounded rectangle overlaid by a top-half rectangle and
 * an open line. forge must run after the properties are set and before setSelected or
 * getSelectionShapes, because both read the shape fields that forge fills. Fields for shapes that
 * a degree does not use stay null, and every later step checks for that.
 */
package ro.evvono.pssdt.diagrams.action.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;

/**
 * A container to be drawn in the SWT {@link Graphics} context
 */
public class DActionDiagramContainer extends DActionDiagramObject implements
		DSelectable {

	/**
	 * Degree of the round treatment
	 */
	public static enum RoundDegree{
        NONE,HALF,FULL;
    }
	public static final DProperties.Key<RoundDegree> ROUND_DEGREE = new DProperties.Key<>("DActionDiagramContainer.ROUND_DEGREE");
	
	private DShape rectangle1; 
	/**
	 * Only rectangle1 and line get dash, cap and force-visible settings in forge; this shape gets
	 * just a fill there.
	 */
	private DShape rectangle2; 
	private DLine line;
	@Override
	public void forge(){
		
		Rectangle layout = getProperty(LAYOUT);
		if(getProperty(ROUND_DEGREE) == RoundDegree.HALF){
			rectangle1 = new DRoundRectangle(layout.x, layout.y, layout.width, layout.height, 30);
			// Starts one pixel above the layout and is half its height, so layout (10,20,100,40)
			// gives a rectangle at (10,19,100,20).
			rectangle2 = new DRectangle(layout.x, layout.y-1, layout.width, layout.height/2);
			// Open path down the left side, across the top and down the right side of that top
			// half: for layout (10,20,100,40) the points are (10,39), (10,19), (110,19) and
			// (110,39).
			line = new DLine(new int[]{
						layout.x, layout.y - 1 + layout.height/2,
						layout.x, layout.y - 1,
						layout.x + layout.width, layout.y - 1,
						layout.x + layout.width, layout.y - 1 + layout.height/2
				});
			addChild(rectangle1);
			addChild(rectangle2);
			addChild(line);
		} else{
			if(getProperty(ROUND_DEGREE) == RoundDegree.FULL){
				rectangle1 = new DRoundRectangle(layout.x, layout.y, layout.width, layout.height, 30);
			} else if(getProperty(ROUND_DEGREE) == RoundDegree.NONE){
				rectangle1 = new DRectangle(layout.x, layout.y, layout.width, layout.height);
			}
			addChild(rectangle1);
		}
		
		if(rectangle1 != null){
			rectangle1.applyFill(getProperty(FILL_COLOR));
			rectangle1.applyStyle(getProperty(LINE_COLOR));
			rectangle1.setWidth(getProperty(LINE_WIDTH));
			rectangle1.setDash(getProperty(LINE_STYLE));
			rectangle1.setCap(1);
			rectangle1.setForceVisible(true);
		}
		// Hidden right after creation and given no line color or width until setSelected runs.
		if(rectangle2 != null){
			rectangle2.applyFill(getProperty(FILL_COLOR));
			rectangle2.setVisible(false);
		}
		if(line != null){
			line.applyStyle(getProperty(LINE_COLOR));
			line.setWidth(getProperty(LINE_WIDTH));
			line.setDash(getProperty(LINE_STYLE));
			line.setCap(1);
			line.setForceVisible(true);
		}
	}
	
	
	/**
	 * Switches each color and width between the SELECTED_* and normal properties, and repeats
	 * forge's visibility: rectangle1 and line shown, rectangle2 hidden. Dash and cap set in forge
	 * are left unchanged.
	 */
	public void setSelected(boolean selected, String type) {
		if(rectangle1 != null){
			rectangle1.applyFill(selected ?
					getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR));
			rectangle1.applyStyle(selected ?
					getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
			rectangle1.setWidth(selected ?
					getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
			rectangle1.setVisible(true);
		}
		
		if(rectangle2 != null){
			rectangle2.applyFill(selected ?
					getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR));
			rectangle2.applyStyle(selected ?
					getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
			rectangle2.setWidth(selected ?
					getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
			rectangle2.setVisible(false);
		}
		if(line != null){
			line.applyStyle(selected ?
					getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
			line.setWidth(selected ?
					getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
			line.setVisible(true);
		}
	}

	/**
	 * Always three entries, in the order rectangle1, rectangle2, line; for FULL or NONE the last
	 * two are null.
	 */
	public List<DObject> getSelectionShapes() {
		List<DObject> selectedObjects = new ArrayList<>();
		selectedObjects.add(rectangle1);
		selectedObjects.add(rectangle2);
		selectedObjects.add(line);
		return selectedObjects;
	}
}
