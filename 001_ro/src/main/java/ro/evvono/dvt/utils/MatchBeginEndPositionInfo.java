/*
 * Pairs a text region with a folding-position subtype, both fixed at construction and read back
 * through getters, with no other state or logic.
 */
package ro.evvono.dvt.utils;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;

public class MatchBeginEndPositionInfo {

	private IRegion region;
	private DVTFoldingPosition.SubType subType;
	
	public MatchBeginEndPositionInfo(IRegion region, DVTFoldingPosition.SubType subType) {
		this.region = region;
		this.subType = subType;
	}
	
	public IRegion getRegion() {
		return region;
	}

	public DVTFoldingPosition.SubType getSubType() {
		return subType;
	}
	
}
