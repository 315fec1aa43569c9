/*
 * Holds one line's regex match as named groups, plus a running column shift, and moves groups to
 * target columns by inserting whitespace into the line's chunks. groupStart and groupEnd add the
 * shift left by earlier alignGroup calls. A caller can therefore test a move with isWithinLimit,
 * apply it with alignGroup, and then read the updated positions of the following groups.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

public class CFVRegExToken{

	private List< CFVRegExGroup > groups;
	
	private CFVScope scope;
	
	/**
	 * Total whitespace inserted so far on this line; it is added to each group's raw start and
	 * end.
	 */
	private int offset;
	
	private CFLineInfo lineInfo;
	
	private int contentLength;
	
	private CFVRegExGroup lastGroup;
	
	public CFVRegExToken( CFLineInfo lineInfo, CFVScope curScope, List< CFVRegExGroup > _groups ) {
		this.lineInfo = lineInfo;
		this.scope = curScope;
		this.groups = _groups;
		this.contentLength = this.lineInfo.getText().length();
	}
	
	public CFVScope getScope() {
		return scope;
	}
	
	public CFVRegExGroup getGroup( String key ){
		if (key == null || groups == null) {
			return null;
		}
		
		for ( CFVRegExGroup curGroup : groups ) {
			if (curGroup == null) {
				continue;
			}
			if(key.equals(curGroup.getName())){
				return curGroup;
			}
		}
		return null;
	}

	public CFVRegExGroup getLastGroup() {
		return lastGroup;
	}
	
	public void setLastGroup(CFVRegExGroup group) {
		this.lastGroup = group;
	}

	public int groupStart(CFVRegExGroup group) {
		if (group == null) {
			return -1;
		}
		
		return offset + group.getStart();
	}

	public int groupEnd(CFVRegExGroup group) {
		if (group == null) {
			return -1;
		}
		
		return offset + group.getEnd();
	}

	public boolean isWithinLimit(CFVRegExGroup group, int newPosition, int limit) {
		if (group == null) {
			return true;
		}
		
		int tmpPosition = groupStart(group);
		if (tmpPosition == newPosition) {
			//No transformation needed
			return true;
		}
		
		int contentLengthWithOffset = contentLength + offset;
		int adjustment = newPosition - tmpPosition;
		// Example: text length 40, offset 0, group at 10 moved to 15 gives 40 + 5 = 45. With limit
		// 44 the move is allowed, since 45 is not above 45; with limit 43 it is refused. A limit
		// of -1 skips the check.
		if (limit != -1 && (contentLengthWithOffset + adjustment) > (limit + 1)) {
			return false;
		}
		return true;
	}
	
	public void alignGroup( CFVRegExGroup group, int newPosition ) {
		// The line is marked dirty before any early return, even when nothing ends up moving.
		lineInfo.markDirty();
		if (group == null) {
			return;
		}
		
		int tmpPosition = groupStart(group);
		if (tmpPosition == newPosition) {
			//No transformation needed
			return;
		}
		
		CFAction action = null;
		int offset = newPosition - tmpPosition;
		
		int lineNumber = group.getStart();
		
		CFChunk resChunk = lineInfo.getChunkAt(lineNumber);
		if (resChunk == null) {
			return;
		}
		
		// Zero means the group starts exactly at the chunk's end, and only then is a quick
		// leading-space insert tried. Otherwise an action inserts the whitespace at that relative
		// position.
		int fromLine = lineNumber - resChunk.getEnd();
		
		boolean canPerformQuickAlign = false;
		if (fromLine == 0) {
			canPerformQuickAlign = CFUtils.getInstance().addLeadingSpaces(resChunk, offset,
					"regex vertical align");
		}
		if (!canPerformQuickAlign) {
			action = new CFAction(fromLine, 0, CFUtils.getInstance().getWhitespace(offset),
					"regex vertical align");
			resChunk.addAction(action);
		}
		
		// Updated only after groupStart was read above, so every later position query sees the
		// inserted amount.
		this.offset += offset;
	}
	
	public int getLineNumber() {
		if(lineInfo != null) {
			return lineInfo.getLineNumber();
		} else {
			return -1;
		}
	}
	
	public CFLineInfo getLineInfo() {
		return lineInfo;
	}
	
}
