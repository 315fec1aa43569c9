/*
 * Draws a text label in its layout rectangle and supports search by exposing and highlighting its
 * text. buildShape must run first, since the highlight and selection methods use the DText it
 * creates. The nested subclass adds selection by recoloring that text. getTitle puts a condition's
 * go-to info before the text when the label wraps a condition.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * A graph label drawn as text.
 */
public class FSMDLabel extends FSMDObject implements DSearchable {
	
	public static final Key<FontData> fontKey = new Key<>("FSMDLabel.FONT");
	
	public static final Key<String> textKey = new Key<>("FSMDLabel.TEXT");
	
	protected DText text;
	
	/**
	 * Selection ignores the selection type: every type switches between the selected line color
	 * and the plain one, and the text alone is the selectable shape.
	 */
	public static class FSMDSelectableLabel extends FSMDLabel implements DSelectable {
		
		@Override
		public void setSelected(boolean selected, String selectionType) {
			RGBV color = selected ?
					getProperty(selectedLineColorKey) :
					getProperty(lineColorKey);
			text.setTextStyle(color);
		}
		
		@Override
		public List<DObject> getSelectionShapes() {
			List<DObject> list = new ArrayList<>();
			list.add(text);
			return list;
		}
		
	}

	@Override
	public void buildShape() {
		Rectangle layout = getProperty(layoutKey);
		text = new DText(getProperty(textKey),
				layout.x, layout.y, layout.width, layout.height,
				getProperty(fontKey));
		text.setTextStyle(getProperty(lineColorKey));
		addChild(text);
	}

	@Override
	public String getSearchText() {
		return getProperty(textKey);
	}

	@Override
	public void setHighlight(Highlight highlight) {
		// NONE passes -1, -1 as the range and leaves any earlier background color in place; any
		// other highlight covers index 2 through length-1, e.g. 2 to 9 for a 10-character text.
		if (highlight == Highlight.NONE) {
			text.setHighlightRange(-1, -1);
		} else {
			text.setBackgroundColor(highlight.getColor());
			text.setHighlightRange(2, getProperty(textKey).length() - 1);
		}
	}

	@Override
	public String getTitle() {
		String title = getProperty(textKey);
		// if the label belongs to a condition, prefix the title with its go-to info
		FSMCondition cond = FSMDrawUtils.getWrappedObjectAs(this, FSMCondition.class);
		if (cond != null) {
			GoToInfo info = cond.getFormula().getGoToInfo();
			if (info != null) {
				title = info + "\n" + title;
			}
		}
		return title;
	}
	
}
