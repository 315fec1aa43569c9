/*
 * Decides whether a selected stretch of Verilog/SystemVerilog source may be offered the "Extract
 * to module" quick assist, and builds that single proposal. checkContext runs the gate in order:
 * the inherited checks, a design-element test on the start element, a scan for balanced
 * preprocessor directives, and then a walk over the child declarations of the enclosing unit. That
 * walk carves each instance and always block out of a queue of ranges that starts as the whole
 * selection. The ranges left over are handed to a hid-operator visitor, and its verdict is the
 * final answer. All of these steps read the selection offsets, document and editor fields
 * inherited from the abstract extract processor.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.quickassist.util.CollectOperatorHidsInRanges;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class QuickAssistExtractToModuleProcessor extends AbstractQuickAssistExtractProcessor{

	/**
	 * Directive names without the backtick, used as keys into the occurrence map that
	 * checkDirectivesBalanced builds from VlogQuickAssistUtil.PREPROCESSOR_DIRECTIVES.
	 */
	private final static String endCellDefineDirective = "endcelldefine";
	private final static String cellDefineDirective = "celldefine";
	private final static String endProtectedDirective = "endprotected";
	private final static String protectedDirective = "protected";
	private final static String endProtectDirective = "endprotect";
	private final static String protectDirective = "protect";
	private final static String endKeywordsDirective = "end_keywords";
	private final static String beginKeywordsDirective = "begin_keywords";
	private final static String elseDirective = "else";
	private final static String elsifDirective = "elsif";
	private final static String endifDirective = "endif";
	private final static String ifndefDirective = "ifndef";
	private final static String ifdefDirective = "ifdef";

	public QuickAssistExtractToModuleProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isSelectionValid() {
		// The selection passes when it lies within one element, or when it begins exactly at the
		// first element's start, or ends exactly at the last element's end; only one boundary
		// needs to line up.
		if(startElement==endElement || selectionStart==startElement.getStartOffset() || selectionEnd==endElement.getEndOffset())
			return true;
		
		return false;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> list = new ArrayList<>();
		
		// Always exactly one proposal, carrying the raw selection bounds, text, enclosing element
		// and file.
		list.add(new QuickAssistExtractToModuleProposal("Extract to module", selectionStart, selectionEnd, selectedText, enclosingElement,
				file));
		return list;
	}

	@Override
	public boolean checkContext() {
		if(!super.checkContext())
			return false;
		
		// Only selections that start in a design element go on; the directive scan and element
		// walk below do not run for anything else.
		if(!(startElement.getNamedElement() instanceof IRfDesignElement)){
			return false;
		}
		
		if(!checkDirectivesBalanced())
			return false;
		
		//find enclosing RfDefElement; selection is inside the same RfDefElement
		RfDefElement enclosingUnit = findEnclosingElement();
		// Children of the unit that overlap the selection, in their stored order; the range queue
		// below depends on that order matching document order.
		List<RfDefElement> collectElementsInRange = collectElementsInRange(enclosingUnit);

		// The queue starts as one range covering the whole selection; each extracted element
		// removes its span and queues the parts before and after it.
		Queue<Position> positions = new LinkedList<>();
		positions.add(new DVTPosition(selectionStart, selectionEnd - selectionStart));
		List<Position> remainingPositions = new ArrayList<Position>();
		
		for(RfDefElement element: collectElementsInRange){
			if (element instanceof RfInstanceDef || element instanceof RfActionBlockDef){
				if(positions.isEmpty()){
					break;
				}
				// skip the ranges that end before the element
				Position poll = positions.poll();
				// Ranges that end before the element cannot contain it and are set aside as
				// remaining code, but the last range taken from the queue is kept as the candidate
				// even if it also ends too early.
				while(!positions.isEmpty() && poll.getOffset() + poll.getLength() < element.getStartOffset()){
					remainingPositions.add(poll);
					poll = positions.poll();
				}
				// An instance must sit wholly inside the candidate range; any partial overlap
				// rejects the whole extraction.
				if(element instanceof RfInstanceDef){
					//instance cannot be partly selected or spanning multiple blocks
					if (element.getStartOffset() >= poll.getOffset()
							&& poll.getOffset() + poll.getLength() >= element.getEndOffset()) {
						//keep the parts of the range around the instance
						splitRange(poll, element.getStartOffset(), element.getEndOffset(), positions);
					} else {
						return false;
					}
				} else if(element instanceof RfActionBlockDef){
					// process/always block
					// make sure the element is completely inside
				 	List<RfNamedElement> list = ((RfActionBlockDef)element).getNamedElements();
					boolean split = false;
					if (list != null) {
						for (RfNamedElement elem : list) {
							// For always-style blocks the span is widened back to the keyword, so
							// the qualifier keyword (always_comb, always_ff, always_latch or plain
							// always) must also fall inside the range.
							if (elem instanceof RfActionBlock && ((RfActionBlock) elem).isAlways()) {
								int start;
								if (((RfActionBlock) elem).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value())) {
									start = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document,
											"always_comb", enclosingUnit.getStartOffset(),
											element.getStartOffset(),false);

								} else if (((RfActionBlock) elem).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_FF.value())) {
									start = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document,
											"always_ff", enclosingUnit.getStartOffset(),
											element.getStartOffset(),false);

								} else if (((RfActionBlock) elem)
										.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value())) {
									start = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document,
											"always_latch", enclosingUnit.getStartOffset(),
											element.getStartOffset(),false);

								} else {
									start = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document,
											"always", enclosingUnit.getStartOffset(),
											element.getStartOffset(),false);
								}

								int end = element.getEndOffset();

								// The widened span from the keyword to the block end must be
								// covered by the candidate range, otherwise the block is only
								// partly selected and the context fails.
								if (start >= poll.getOffset() && poll.getOffset() + poll.getLength() >= end) {						
									//keep the parts of the range around the block
									splitRange(poll, start, end, positions);
									split = true;
								} else {
									return false;
								}
							}
						}
					}
					// Action blocks without an always child, such as initial blocks, are carved
					// out using the element's own offsets.
					if (!split) {
						//keep the parts of the range around the block
						splitRange(poll, element.getStartOffset(), element.getEndOffset(), positions);
					}
				}			
			} else {
				//only instances and always blocks can be extracted
				return false;
			}
		}
		//add the rest of ranges that are not included in other modules
		while(!positions.isEmpty()){
			remainingPositions.add(positions.poll());
		}
		
		// Code left outside the carved elements is valid only if the operator check says every hid
		// operator in the selection is accounted for by these leftover ranges.
		return checkOperatorHids(enclosingUnit, remainingPositions);
	}

	private List<RfDefElement> collectElementsInRange(RfDefElement enclosingUnit) {
		// A unit with no children yields an empty list, so checkContext goes straight to the
		// operator check with the whole selection as remaining.
		Collection<RfDefElement> children = enclosingUnit.getChildren();
		if (children == null) {
			return Collections.emptyList();
		}
		
		List<RfDefElement> list = new ArrayList<RfDefElement>();
		for (RfDefElement elem : children) {
			// Children ending before the selection are skipped, and the first child starting after
			// it stops the scan, which relies on children being sorted by offset.
			if (elem.getEndOffset() < selectionStart) {
				continue;
			}
			if (elem.getStartOffset() > selectionEnd) {
				break;
			}
			// omit implicit declarations
			if ((elem instanceof RfFieldDef) && ((RfFieldDef) elem).getNamedElement() instanceof RfField && ((RfField)((RfFieldDef) elem).getNamedElement()).isImplicitSignal()) {
				continue;
			}
			
			// A generate block that only partly overlaps the selection is dropped rather than
			// added, so it neither blocks nor contributes to the extraction.
			if(!(elem instanceof RfGenerateBlockDef)){
				list.add(elem);
			} else {
				//descend into a generate block only if it contains the whole selection
				if(selectionStart >= elem.getStartOffset() && selectionEnd<=elem.getEndOffset())
					list.addAll(collectElementsInRange(elem));
			}
			
		}
		return list;
	}

	private boolean checkOperatorHids(RfDefElement enclosingUnit, List<Position> remainingPositions) {
		// The collector is bounded by the full selection and the unit's parser path, then told
		// which sub-ranges are not covered by extracted elements.
		CollectOperatorHidsInRanges collectOperatorHidsInRanges = new CollectOperatorHidsInRanges(selectionStart, selectionEnd, enclosingUnit.getParserPath());
		collectOperatorHidsInRanges.setRanges(remainingPositions);
		
		enclosingUnit.getNamedElement().visitHidObject(null, collectOperatorHidsInRanges);
		
		return collectOperatorHidsInRanges.allCovered();
	}

	/**
	 * Split a range around the given start and end offsets and add the
	 * non-empty parts before and after them to the queue.
	 */
	private void splitRange(Position curentPosition, int start, int end, Queue<Position> positions) {
		// Example: for range offset 10 length 50 split at start 20 and end 40, the first part is
		// offset 10 length 10 and the second is offset 41 length 10 + 50 - 40 = 20.
		Position position = new DVTPosition(curentPosition.getOffset(), start - curentPosition.getOffset());
		Position position2 = new DVTPosition(end + 1,
				curentPosition.getOffset() + curentPosition.getLength() - (end));
		// Zero or negative lengths mean the element touched that edge of the range, so nothing is
		// queued for that side.
		if (position.length > 0) {
			positions.add(position);
		}
		if (position2.length > 0) {
			positions.add(position2);
		}
	}

	/**
	 * Check if the preprocessor directives are in pairs
	 */
	private boolean checkDirectivesBalanced() {
		
		// The search starts one character before the selection, unless the selection begins at
		// offset 0, so a directive whose backtick sits just before the start is still found.
		Map<String, List<Integer>> directives = DVTDocumentUtils.findWordOccurrences(document,
				VlogQuickAssistUtil.PREPROCESSOR_DIRECTIVES,
				selectionStart == 0 ? selectionStart : selectionStart - 1, selectionEnd, true, false);

		// ifdef and ifndef both open a conditional block that a single endif closes, so their
		// counts are added together before comparing.
		int ifCount = directives.get(ifdefDirective) == null ? 0 : directives.get(ifdefDirective).size();
		ifCount += directives.get(ifndefDirective) == null ? 0 : directives.get(ifndefDirective).size();
		int endifCount = directives.get(endifDirective) == null ? 0 : directives.get(endifDirective).size();

		if (ifCount != endifCount) {
			return false;
		} else {
			List<Integer> endDirectives = directives.get(endifDirective);
			if (endDirectives != null) { // make sure the endif directive is selected and close to a begin directive
				for (Integer end : endDirectives) {
					int idDef = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, ifdefDirective,
							selectionStart - 1, end,false);
					int idnDef = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, ifndefDirective,
							selectionStart - 1, end,false);
					// A selectionStart - 1 result from both searches, for ifdef and for ifndef, is
					// read as no opening directive before this endif, and the selection is
					// rejected.
					if (idDef == selectionStart - 1 && idnDef == selectionStart - 1) {
						return false;
					}
				}
			}
		}

		// elsif and else occurrences are checked the same way, each needing an opening conditional
		// before it and an endif after it inside the selection.
		if (!checkIfdefBlocks( directives.get(elsifDirective))) {
			return false;
		}
		
		if (!checkIfdefBlocks(directives.get(elseDirective))) {
			return false;
		}

		// The remaining directive families must appear in equal numbers of begin and end forms
		// within the scanned text.
		if (!checkPairedDirectives(directives, beginKeywordsDirective, endKeywordsDirective)) {
			return false;
		}

		if (!checkPairedDirectives(directives, protectDirective, endProtectDirective)) {
			return false;
		}

		if (!checkPairedDirectives(directives, protectedDirective, endProtectedDirective)) {
			return false;
		}

		if (!checkPairedDirectives(directives, cellDefineDirective, endCellDefineDirective)) {
			return false;
		}
		
		return true;
	}

	private boolean checkPairedDirectives(Map<String, List<Integer>> directives, String firstDirective,
			String endDirective) {
		List<Integer> beginKws = directives.get(firstDirective);
		List<Integer> endKws = directives.get(endDirective);
		// The difference of end count minus begin count must be zero; for example two protect and
		// one endprotect give -1 and fail.
		int counter = beginKws == null ? 0 : beginKws.size();
		counter = (endKws == null ? 0 : endKws.size()) - counter;
		if (counter != 0) {
			return false;
		} else {
			if (endKws != null) { // make sure the directive is selected and close to a end directive
					for (Integer end : endKws) {
					int id = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, firstDirective, selectionStart - 1,
						end,false);
					// As with endif, a search result equal to selectionStart - 1 for the begin
					// directive before an end occurrence rejects the selection.
					if (id == selectionStart - 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

/**
 * Check ifdef, elsif, else blocks are inside selected area 
 */
	private boolean checkIfdefBlocks(List<Integer> ifdefs) {
		// A missing list means no such directive was found, which is always acceptable.
		if (ifdefs == null) {
			return true;
		}
		VlogQuickFixUtil util = VlogQuickFixUtil.getInstance();
		for (Integer elsif : ifdefs) {
			int idDef = util.indexOfTokenSimple(document, ifdefDirective, selectionStart - 1, elsif,
					false);
			int idnDef = util.indexOfTokenSimple(document, ifndefDirective, selectionStart - 1, elsif,
					false);
			if (idDef == selectionStart - 1 && idnDef == selectionStart - 1) {
				return false;
			}
			// The endif search runs forward from the branch directive to the selection end; a
			// result equal to the branch's own offset rejects the selection.
			int idendIf = util.indexOfTokenSimple(document, endifDirective, elsif, selectionEnd, false);
			if (idendIf == elsif)  {
				return false;
			}
		}
		return true;
	}

	/**
	 * Left empty because this processor decides on operators through its own
	 * CollectOperatorHidsInRanges visitor in checkContext.
	 */
	@Override
	protected void setCollectedOperators(Set<RfHidOperator> newOperators) {}

	@Override
	protected RfDefElement findEnclosingElement() {
		// Only module, interface, program and checker declarations count as the unit that the
		// selection is extracted from.
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(RfModule.class);
		classes.add(RfInterface.class);
		classes.add(RfProgram.class);
		classes.add(RfChecker.class);
		RfDefElement findHier = (RfDefElement) RfUtils.getScope3(editor, document, selectionStart);
		// When the scope at the selection start is the file itself, the file definition is
		// returned rather than searching for a declaration.
		if(findHier instanceof RfFileDef)
			return findHier;
		return VlogQuickFixUtil.getInstance().findEnclosingDeclarationAt(selectionStart, editor, classes);
	}
}
