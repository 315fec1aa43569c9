/*
 * Draws an FSM state as one outline shape, either an ellipse or a rounded rectangle, built from
 * the object's stored properties. buildShape must run before setSelected or getSelectionShapes,
 * because both use the drawShape it creates and adds as a child. Selection swaps the line color,
 * fill color and line width between the normal values and one of four selected sets, chosen by the
 * selection type string.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;

/**
 * The graph container for FSM {@link FSMState}s.
 */
public class FSMDContainer extends FSMDObject implements DSelectable {

	public static enum Shape {
		/** Ellipse. */
		ELLIPSE,
		/** Rounded rectangle. */
		ROUNDED_RECTANGLE
	}

	/**
	 * Property that picks the outline; any value other than ELLIPSE, including an unset key, gives
	 * the rounded rectangle.
	 */
	public static final Key<Shape> shapeKey = new Key<>("FSMDContainer.SHAPE");

	/**
	 * Created by buildShape and then shared with setSelected and getSelectionShapes; it is null
	 * until buildShape runs.
	 */
	protected DShape drawShape;

	@Override
	public void buildShape() {
		// The layout rectangle gives the position and size for either shape, so layoutKey must be
		// set before building.
		Rectangle layout = getProperty(layoutKey);
		if (getProperty(shapeKey) == Shape.ELLIPSE) {
			drawShape = new DOval(layout.x, layout.y,
					layout.width, layout.height);
		} else {
			drawShape = new DRoundRectangle(layout.x, layout.y,
					layout.width, layout.height, 20);
		}
		// The initial look uses the unselected properties, the same values that setSelected
		// restores when deselecting.
		drawShape.setDash(getProperty(lineStyleKey));
		drawShape.setWidth(getProperty(lineWidthKey));
		drawShape.applyStyle(getProperty(lineColorKey));
		drawShape.applyFill(getProperty(fillColorKey));
		
		drawShape.setCap(1);
		drawShape.setForceVisible(true);
		
		addChild(drawShape);
	}
	
	@Override
	public void setSelected(boolean selected, String selectionType) {
		// Each branch takes its selected values when selected is true and the plain line color,
		// fill and width otherwise; a selection type that matches no branch leaves the shape
		// unchanged.
		if ("MAIN_SELECTION".equals(selectionType)) {
			drawShape.applyStyle(selected ?
					getProperty(selectedLineColorKey) :
					getProperty(lineColorKey));
			drawShape.applyFill(selected ?
					getProperty(selectedFillColorKey) :
					getProperty(fillColorKey));
			drawShape.setWidth(selected ?
				getProperty(selectedLineWidthKey) :
				getProperty(lineWidthKey));
			
		} else if (DRIVER_SELECTION.equals(selectionType)) {
			drawShape.applyStyle(selected ?
					getProperty(selectedDriverLineColorKey) :
					getProperty(lineColorKey));
			drawShape.applyFill(selected ?
					getProperty(selectedDriverFillColorKey) :
					getProperty(fillColorKey));
			drawShape.setWidth(selected ?
					getProperty(selectedDriverLineWidthKey) :
						getProperty(lineWidthKey));

		} else if (LOAD_SELECTION.equals(selectionType)) {
			drawShape.applyStyle(selected ?
					getProperty(selectedLoadLineColorKey) :
					getProperty(lineColorKey));
			drawShape.applyFill(selected ?
					getProperty(selectedLoadFillColorKey) :
					getProperty(fillColorKey));
			drawShape.setWidth(selected ?
					getProperty(selectedLoadLineWidthKey) :
						getProperty(lineWidthKey));
			
		} else if (DRIVER_AND_LOAD_SELECTION.equals(selectionType)) {
			drawShape.applyStyle(selected ?
					getProperty(selectedDriverAndLoadLineColorKey) :
					getProperty(lineColorKey));
			drawShape.applyFill(selected ?
					getProperty(selectedDriverAndLoadFillColorKey) :
					getProperty(fillColorKey));
			drawShape.setWidth(selected ?
					getProperty(selectedDriverAndLoadLineWidthKey) :
						getProperty(lineWidthKey));
		}
	}
	
	@Override
	public List<DObject> getSelectionShapes() {
		List<DObject> list = new ArrayList<>();
		// Only the outline is reported as the selectable area.
		list.add(drawShape);
		return list;
	}
	
	@Override
	public String getTitle() {
		// The title puts the wrapped state's text on the first line and the inherited base name on
		// the second.
		FSMState state = FSMDrawUtils.getWrappedObjectAs(this, FSMState.class);
		return state.toString() + "\n" + super.getTitle();
	}

}
