package org.eclipse.swt.dnd;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

/**
 * A drop on a tree item, made by the program itself for a drag that the client did: the data is
 * the id of the row dropped on, and the item is that row's tree item. The drop is a move; the listener
 * sets detail to DND.DROP_NONE when it refuses it.
 */
public class DropTargetEvent extends TypedEvent {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int detail;
	public int operations;
	public int feedback;
	public Widget item;
	public TransferData currentDataType;
	public TransferData[] dataTypes;

	public DropTargetEvent(int targetId, Widget item) {
		super(item);
		// Boxed to an Integer, so listeners read the row id from data.
		this.data = targetId;
		this.item = item;
		this.widget = item;
		// Starts as a move; a listener refuses by setting DND.DROP_NONE.
		this.detail = DND.DROP_MOVE;
	}
}
