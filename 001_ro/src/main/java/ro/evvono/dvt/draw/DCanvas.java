package ro.evvono.dvt.draw;

import ro.evvono.dvt.draw.handlers.DClickHandler;
import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * The surface a diagram editor draws on. The program runs headless: the canvas keeps the drawn root object and
 * the objects in focus, and resolves clicks the client reports against them.
 */
public class DCanvas {

	private DObject rootObject;
	/**
	 * Never null: a missing focus array is stored as empty, and dispose resets it to empty.
	 */
	private DObject[] focused = new DObject[0];
	private double focusYOffset;
	/**
	 * The handler asks for the root at each click, so clicks resolve against the root drawn last.
	 */
	private final DClickHandler clickHandler = new DClickHandler(this::getRootObject);

	/**
	 * @param parent the widget holding the canvas; none when headless
	 */
	public DCanvas(Object parent) {
	}

	public void draw(DObject root) {
		drawWithFocus(root, new DObject[0], 0);
	}

	public void drawWithFocus(DObject root, DObject[] focus, double yOffset) {
		this.rootObject = root;
		this.focused = focus != null ? focus : new DObject[0];
		this.focusYOffset = yOffset;
	}

	public DObject getRootObject() {
		return rootObject;
	}

	public DObject[] getFocusedObjects() {
		return focused;
	}

	public double getFocusYOffset() {
		return focusYOffset;
	}

	public DClickHandler getInteraction() {
		return clickHandler;
	}

	public DClickHandler getClickHandler() {
		return clickHandler;
	}

	public void dispose() {
		rootObject = null;
		focused = new DObject[0];
	}
}
