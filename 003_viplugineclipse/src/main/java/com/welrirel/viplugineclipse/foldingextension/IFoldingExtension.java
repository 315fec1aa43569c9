package com.welrirel.viplugineclipse.foldingextension;

import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Interface for the FoldingExtension and NullFoldingExtension.
 */
public interface IFoldingExtension {

	/**
	 * Returns a valid position for the cursor if the given position is within an invisible area.
	 * 
	 * @param pos
	 *            Invalid position for the cursor.
	 * @param forward
	 *            Direction to search a new position
	 * @return the valid text position
	 */
	public int getValidCaretPosition(int pos, boolean forward);

	/**
	 * Make the given part of the document visible.
	 * 
	 * @param pos
	 *            Start position of the part
	 * @param length
	 *            Length of the part
	 */
	public void exposeModelRegion(int pos, int length);

	/**
	 * Translates the Cursor-position to the Document-position.
	 * 
	 * @param cursorPosition
	 *            Position of the Cursor
	 * @return the Position in the Document
	 */
	public int cursorOffset2DocumentOffset(int cursorPosition);

	/**
	 * Translates the Document-position to the Cursor-position
	 * 
	 * @param pos
	 *            Position in the Document
	 * @return the Position of the Cursor
	 */
	public int documentOffset2CursorOffset(int pos);

	/**
	 * Calculates a new Region based on the view.
	 * 
	 * @param region
	 *            Region of the Document
	 * @return the Region based on the viewer
	 */
	public Region model2viewRegion(Region region);

}
