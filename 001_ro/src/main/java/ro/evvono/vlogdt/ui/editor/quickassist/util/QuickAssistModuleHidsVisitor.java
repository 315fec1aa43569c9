/*
 * Collects, for the file given by parserPath, the hids met during a walk, and sorts their elements
 * by whether each occurrence lies in the selection. Every named hid in that file, apart from those
 * whose parent access has kind 4, becomes a VlogHidMatch. Elements of out-of-range hids are
 * recorded under the current always block, and also in instanceElements when they are instances or
 * named action blocks. Elements of in-range hids go to inRangeElements. setHolder tracks which
 * always block is current as holders change, and collectHid reads currentPath, which setParserPath
 * sets.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.VlogHidMatch;

public class QuickAssistModuleHidsVisitor extends RfHidVisitor {
	private Set<VlogHidMatch> matches;

	private Set<RfNamedElement> inRangeElements;

	private Set<RfNamedElement> instanceElements;

	/**
	 * Maps each always block to the elements referenced outside the selection while that block was
	 * current.
	 */
	private Map<RfActionBlock, Set<RfNamedElement>> blockElements;

	private RfActionBlock currentBlock;

	private int startOffset;

	private int endOffset;

	private ParserPath parserPath;

	// the parser path of the hids being visited, set by the walk
	private ParserPath currentPath;

	public QuickAssistModuleHidsVisitor(int startOffset, int endOffset,
			ParserPath parserPath) {
		matches = new HashSet<VlogHidMatch>();
		inRangeElements = new HashSet<RfNamedElement>();
		instanceElements = new HashSet<RfNamedElement>();
		blockElements = new HashMap<RfActionBlock, Set<RfNamedElement>>();
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.parserPath = parserPath;
	}
	
	@Override
	public void setParserPath(ParserPath currentPath) {
		this.currentPath = currentPath;
	}
	
	@Override
	public void setHolder(IHidHolder holder) {
		if (!(holder instanceof RfHidHolder)) {
			return;
		}
		IRfNamedElement e = ((RfHidHolder)holder).getScope();
		if (e == null) {
			return;
		}
		// While a block is current, a holder whose scope lies inside it keeps it current and
		// returns without calling super.setHolder; any other holder clears it.
		if (currentBlock != null) {
			// check if the block is enclosing
			if (isEnclosedBy(currentBlock, e)) {
				return;
			}
			currentBlock = null;
		}
		// currentBlock is null, check if the current element is a block
		if (!(e instanceof RfActionBlock)) {
			return;
		}
		RfActionBlock block = (RfActionBlock) e;
		// Only always blocks become current; any other scope leaves currentBlock null, so later
		// out-of-range elements are not tied to a block.
		if (!block.isAlways()) {
			return;
		}
		currentBlock = block;
		// Entering the same block again replaces its set with a new empty one, discarding what was
		// gathered before.
		blockElements.put(currentBlock, new HashSet<RfNamedElement>());
		super.setHolder(holder);
	}
	
	private boolean isEnclosedBy(IRfScopeElement block, IRfScopeElement scope) {
		// Climbs from scope through its enclosing scopes and compares each by identity with block.
		// For example, a scope nested two levels inside block matches on the third check.
		do {
			if (scope == block) {
				return true;
			}
			scope = scope.getEnclosingScope();
		} while (scope!=null); 
		return false;
	}
	
	public boolean collectHid(RfHid hid) {
		// Hids from a file other than parserPath are not collected, and the visit returns false
		// for them.
		if (!currentPath.equals(parserPath)) {
			return false;
		}
		if (hid.getParentAccess()!=null && 
				hid.getParentAccess().getAccessKind()==4) {
			return true;
		}
		if (hid.getName() == null) {
			return true;
		}
		// The match is recorded before the range check, so matches holds hids both inside and
		// outside the selection.
		matches.add(new VlogHidMatch(false, 
				null,
				hid,
				null,
				currentPath,
				null));
		if (!DVTQuickFixUtil.isOccurrenceInRange(hid, startOffset, endOffset)) {
			// Out-of-range elements go into a block's set only while an always block is current.
			if (currentBlock != null) {
				blockElements.get(currentBlock).add(
						(RfNamedElement) hid.getElement());
			}
			if (hid.getElement() instanceof RfInstance
					|| hid.getElement() instanceof RfNamedActionBlock) {
				instanceElements.add((RfNamedElement) hid.getElement());
			}
			return true;
		}

		this.inRangeElements.add((RfNamedElement) hid.getElement());
		return true;
	}
	
	public Set<RfNamedElement> getInRangeElements() {
		return inRangeElements;
	}

	public Set<RfNamedElement> getInstanceElements() {
		return instanceElements;
	}

	public Set<VlogHidMatch> getMatches() {
		return matches;
	}

	public Map<RfActionBlock, Set<RfNamedElement>> getBlockElements() {
		return blockElements;
	}
	
	@Override
	public boolean visit(IHidObject iHidObject) {
		return collectHid((RfHid)iHidObject);
	}
}
