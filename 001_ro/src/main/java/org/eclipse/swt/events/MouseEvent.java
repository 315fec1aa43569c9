package org.eclipse.swt.events;

import org.eclipse.swt.widgets.Event;

/**
 * A mouse event. It stands in front of the SWT one so that the program can make one itself from a
 * pointer position and button (1 left, 2 middle, 3 right) that the client sent, with no native
 * widget behind it.
 */
public class MouseEvent extends TypedEvent {

	private static final long serialVersionUID = 1L;

	public int button;
	public int stateMask;
	public int x;
	public int y;
	public int count;

	public MouseEvent(Event e) {
		super(e);
		this.x = e.x;
		this.y = e.y;
		this.button = e.button;
		this.stateMask = e.stateMask;
		this.count = e.count;
	}

	public MouseEvent(int x, int y, int button) {
		// No widget stands behind it, so the boxed button number serves as the event source.
		super(Integer.valueOf(button));
		this.x = x;
		this.y = y;
		this.button = button;
		// One click, with stateMask 0: no modifier keys.
		this.count = 1;
	}

	public void setY(int y) {
		this.y = y;
	}
}
