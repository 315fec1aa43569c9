package com.welrirel.viplugineclipse.foldingextension;

import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * NullFoldingExtension.
 * 
 * Used when no folding support is available; positions are passed through unchanged.
 */
class NullFoldingExtension implements IFoldingExtension {

	/**
	 * Without folding every position is visible, so model and widget offsets are the same and
	 * nothing is hidden or needs exposing.
	 */
	public int getValidCaretPosition(int pos, boolean forward) {
		return pos;
	}

	public int cursorOffset2DocumentOffset(int cursorPosition) {
		return cursorPosition;
	}

	/**
	 * The same Region object is returned, not a copy.
	 */
	public Region model2viewRegion(Region region) {
		return region;
	}

	public int documentOffset2CursorOffset(int pos) {
		return pos;
	}

	public void exposeModelRegion(int pos, int length) {
	}

}
