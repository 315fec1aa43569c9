/*
 * Draws one DText from the TEXT, FONT and LAYOUT properties, colored with LINE_COLOR, and supports
 * search highlighting on it. The nested selectable variant changes only the text color on
 * selection and keeps references to its edge and its parent member node. DActionDiagramObject
 * reads that parent node to build inspect text and go-to markers.
 */
package ro.evvono.pssdt.diagrams.action.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode;

/**
 * A label to be drawn in the SWT {@link Graphics}
 * context
 */
public class DActionDiagramLabel extends DActionDiagramObject implements
		DSearchable {

	public static final DProperties.Key<FontData> FONT = new DProperties.Key<>(
			"DActionDiagramLabel.FONT");
	public static final DProperties.Key<String> TEXT = new DProperties.Key<>(
			"DActionDiagramLabel.TEXT");
	protected DText text;

	@Override
	public void forge() {
		Rectangle layout = getProperty(LAYOUT);
		text = new DText(getProperty(TEXT), layout.x, layout.y, layout.width,
				layout.height, getProperty(FONT));
		text.setTextStyle(getProperty(LINE_COLOR));
		addChild(text);
		// Puts a selectable label into its unselected state, which applies LINE_COLOR again.
		if (this instanceof DActionDiagramSelectableLabel) {
			((DActionDiagramSelectableLabel) this)
					.setSelected(false, "MAIN_SELECTION");
		}
	}

	public static class DActionDiagramSelectableLabel extends
			DActionDiagramLabel implements DSelectable {

		// reference to edge
		private DActionDiagramEdge edge;
		// reference to parent member node
		private ActionDiagramMemberNode parent;

		/**
		 * Set reference to the edge
		 * 
		 * @param edge
		 *            The edge
		 */
		public void setEdge(DActionDiagramEdge edge) {
			this.edge = edge;
		}

		public DActionDiagramEdge getEdge() {
			return edge;
		}

		/**
		 * Set reference to the parent component
		 * 
		 * @param parent
		 *            The parent component
		 */
		public void setParent(ActionDiagramMemberNode parent) {
			this.parent = parent;
		}

		public ActionDiagramMemberNode getParent() {
			return parent;
		}

		/**
		 * Only the text color changes; fill and width properties play no part for labels.
		 */
		public void setSelected(boolean selected, String type) {
			RGBV lineColor = selected ? getProperty(SELECTED_LINE_COLOR)
					: getProperty(LINE_COLOR);
			text.setTextStyle(lineColor);
		}

		public List<DObject> getSelectionShapes() {
			List<DObject> selectedObjects = new ArrayList<>();
			selectedObjects.add(text);
			return selectedObjects;
		}
	}

	/**
	 * Also read by DActionDiagramObject to test whether the label starts with a member-kind name.
	 */
	public String getSearchText() {
		return getProperty(TEXT);
	}

	public void setHighlight(DSearchable.Highlight highlight) {
		// Relies on forge having run and on the text being the first child.
		DText text = (DText) getChildren().get(0);
		if (highlight == DSearchable.Highlight.NONE) {
			// For NONE the range becomes -1, -1 and the background color is left as it was.
			text.setHighlightRange(-1, -1);
		} else {
			text.setBackgroundColor(highlight.getColor());
			// The bounds passed are 1 and the text length minus one, e.g. 1 and 4 for a
			// five-character TEXT, so TEXT must be set.
			text.setHighlightRange(1, getProperty(TEXT).length() - 1);
		}
	}

	public String shortValueString() {
		return getProperty(TEXT);
	}
}
