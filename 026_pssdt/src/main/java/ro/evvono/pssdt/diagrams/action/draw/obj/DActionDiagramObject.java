/*
 * Base for the drawable action-diagram elements. Each instance keeps its own typed property map,
 * which callers fill before forge and which subclasses read to build their child shapes. It links
 * a drawn object back to the diagram model, through a selectable label's parent node or through
 * ActionDiagramDrawUtils.getADViewSelectable for other selectables. From that link it produces
 * inspect text, go-to markers and an element path, and COMPARATOR orders objects by their concrete
 * type.
 */
package ro.evvono.pssdt.diagrams.action.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.action.draw.obj.IDActionDiagramObject;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.pssdt.diagrams.action.draw.ActionDiagramDrawUtils;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;

/**
 * The base class for elements to be drawn in the SWT {@link Graphics} context
 */
public abstract class DActionDiagramObject extends DGroup implements
		IDActionDiagramObject {

	/**
	 * Comparator for {@link DActionDiagramObject}s. Orders containers before
	 * labels and labels before edges.
	 */
	public static final Comparator<DActionDiagramObject> COMPARATOR = new Comparator<DActionDiagramObject>() {
		@Override
		public int compare(DActionDiagramObject o1, DActionDiagramObject o2) {
			return Integer.compare(position(o1), position(o2));
		}

		// Ranks are null -1, unranked types such as the scene 0, containers 1, labels including
		// selectable ones 2, and edges 3, so nulls and unranked objects sort first.
		private int position(DActionDiagramObject o) {
			if (o == null) {
				return -1;
			}
			if (o instanceof DActionDiagramContainer) {
				return 1;
			}
			if (o instanceof DActionDiagramLabel) {
				return 2;
			}
			if (o instanceof DActionDiagramEdge) {
				return 3;
			}
			return 0;
		}
	};

	public static final DProperties.Key<KGraphElement> KELEMENT = new DProperties.Key<>(
			"DActionDiagramObject.KELEMENT");

	public static final DProperties.Key<Rectangle> LAYOUT = new DProperties.Key<>(
			"DActionDiagramObject.LAYOUT");

	public static final DProperties.Key<RGBV> LINE_COLOR = new DProperties.Key<>(
			"DActionDiagramObject.LINE_COLOR");

	public static final DProperties.Key<RGBV> SELECTED_LINE_COLOR = new DProperties.Key<>(
			"DActionDiagramObject.SELECTED_LINE_COLOR");

	public static final DProperties.Key<RGBV> FILL_COLOR = new DProperties.Key<>(
			"DActionDiagramObject.FILL_COLOR");

	public static final DProperties.Key<RGBV> SELECTED_FILL_COLOR = new DProperties.Key<>(
			"DActionDiagramObject.SELECTED_FILL_COLOR");

	public static final DProperties.Key<Integer> LINE_WIDTH = new DProperties.Key<>(
			"DActionDiagramObject.LINE_WIDTH");

	public static final DProperties.Key<Integer> SELECTED_LINE_WIDTH = new DProperties.Key<>(
			"DActionDiagramObject.SELECTED_LINE_WIDTH");

	public static final DProperties.Key<Integer> LINE_STYLE = new DProperties.Key<>(
			"DActionDiagramObject.LINE_STYLE");

	/**
	 * Storage behind getProperty, setProperty and removeProperty, one map per object; each key
	 * carries its value type, so callers need no casts.
	 */
	private final DProperties properties = new DProperties();

	/**
	 * The id goes to DGroup; the scene passes "scene".
	 */
	public DActionDiagramObject(String id) {
		super(id);
	}

	public DActionDiagramObject() {
	}

	public <T> T getProperty(DProperties.Key<T> key) {
		return properties.get(key);
	}

	public <T> void removeProperty(DProperties.Key<T> key) {
		properties.remove(key);
	}

	public <T> void setProperty(DProperties.Key<T> key, T value) {
		properties.put(key, value);
	}

	/**
	 * Builds the main child objects of this element.
	 */
	public abstract void forge();

	/**
	 * Returns the model's inspect text for this object, or null when none applies.
	 */
	public String getLabel() {
		List<IActionDiagramElement> elements = new ArrayList<>();
		StringBuilder inspectInfo = new StringBuilder();

		if (this instanceof DActionDiagramLabel.DActionDiagramSelectableLabel) {
			DActionDiagramLabel.DActionDiagramSelectableLabel label = (DActionDiagramLabel.DActionDiagramSelectableLabel) this;
			ActionDiagramMemberNode node = label.getParent();
			if (node != null) {

				// A label counts as a field label when its trimmed text starts with any MemberKind
				// name.
				boolean isFieldLabel = false;
				for (ActionDiagramMemberNode.MemberKind kind : ActionDiagramMemberNode.MemberKind.values()) {
					if (((DActionDiagramLabel) label).getSearchText().trim()
							.startsWith(kind.name())) {
						isFieldLabel = true;
						break;
					}
				}
				// Field labels are tested on the member's own source marker. Other labels, and
				// field labels whose member has no source marker, fall back to the pool marker.
				// Both paths append the same inspect info.
				if (isFieldLabel && node.getSourceMarker() != null) {
					inspectInfo.append(node.getInspectInfo());
				} else if (node.getPoolSourceMarker() != null) {
					inspectInfo.append(node.getInspectInfo());
				}
			}
		} else if (this instanceof DSelectable) {
			// Other selectables are mapped to their model element; only an ActionDiagramNode with
			// a source marker adds text.
			elements.add(ActionDiagramDrawUtils
					.getADViewSelectable((DSelectable) this));
		}

		for (IActionDiagramElement element : elements) {
			if (element != null && element instanceof ActionDiagramNode && ((ActionDiagramNode) element).getSourceMarker() != null) {
				inspectInfo.append(((ActionDiagramNode) element).getInspectInfo());
			}
		}
		// An empty builder, including one that received only empty inspect text, gives null
		// instead of an empty string.
		if (inspectInfo.length() == 0) {
			return null;
		}
		return inspectInfo.toString();
	}

	/**
	 * Uses the same label and element rules as getLabel, but collects markers instead of
	 * text. Never returns null; an empty result is the shared immutable empty list.
	 */
	public Collection<GoToInfo> getGoToInfos() {
		List<IActionDiagramElement> elements = new ArrayList<>();
		List<GoToInfo> goTos = new ArrayList<>();
		if (this instanceof DActionDiagramLabel.DActionDiagramSelectableLabel) {
			DActionDiagramLabel.DActionDiagramSelectableLabel label = (DActionDiagramLabel.DActionDiagramSelectableLabel) this;
			ActionDiagramMemberNode node = label.getParent();
			if (node != null) {

				boolean isFieldLabel = false;
				for (ActionDiagramMemberNode.MemberKind kind : ActionDiagramMemberNode.MemberKind.values()) {
					if (((DActionDiagramLabel) label).getSearchText().trim()
							.startsWith(kind.name())) {
						isFieldLabel = true;
						break;
					}
				}
				// Same preference as getLabel: the member source marker for field labels,
				// otherwise the pool marker. At most one marker is collected overall, because the
				// label and selectable branches exclude each other.
				if (isFieldLabel && node.getSourceMarker() != null) {
					goTos.add(node.getSourceMarker());
				} else if (node.getPoolSourceMarker() != null) {
					goTos.add(node.getPoolSourceMarker());
				}
			}
		} else if (this instanceof DSelectable) {
			elements.add(ActionDiagramDrawUtils
					.getADViewSelectable((DSelectable) this));
		}

		for (IActionDiagramElement element : elements) {
			if (element instanceof ActionDiagramNode
					&& (((ActionDiagramNode) element).getSourceMarker() != null)) {
				goTos.add(((ActionDiagramNode) element).getSourceMarker());
			}
		}
		if (goTos.isEmpty()) {
			return Collections.emptyList();
		}
		return goTos;
	}

	@Override
	public RfElementPath getElementPath() {
		// Only selectables whose mapped element is an ActivityDiagramNode have a path; every other
		// case returns null.
		if (!(this instanceof DSelectable)) {
			return null;
		}
		IActionDiagramElement actionDiagramElement = ActionDiagramDrawUtils
				.getADViewSelectable((DSelectable) this);

		if (!(actionDiagramElement instanceof ActivityDiagramNode)) {
			return null;
		}

		return ((ActivityDiagramNode) actionDiagramElement)
				.getActionElementPath();
	}

}
