/*
 * Decides whether the selected text in a SystemVerilog editor can be offered as the single
 * "Extract to module" quick assist, and builds that proposal. checkContext is the gate. It first
 * checks that paired preprocessor directives balance inside the selection. It then takes the
 * children of the enclosing scope that overlap the selection, and each one must be an instance or
 * an action block lying fully inside it. A queue of text ranges starts as the whole selection and
 * is split around each accepted element. The leftover ranges go, with the scope, to an
 * operator-collecting visitor whose allCovered result is the final answer.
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

/**
 * QuickAssistant processor that returns list of proposals for "Extract to
 * module"
 *
 */
public class QuickAssistExtractToModuleProcessor extends AbstractQuickAssistExtractProcessor {

  public QuickAssistExtractToModuleProcessor(ITextViewer iTextViewer) {
    super(iTextViewer);
  }

  @Override
  protected boolean isSelectionResolved() {
    // When the selection spans two elements, it counts as resolved only if it begins exactly at
    // the first one's start or ends exactly at the last one's end.
    if (startElement != endElement) {
      if ((selectionStart == startElement.getStartOffset())
          || (selectionEnd == endElement.getEndOffset())) {
        return true;
      }
    } else {
      return true;
    }
    return false;
  }

  @Override
  public List<DVTAbstractQuickAssistProposal> createProposals() {
    List<DVTAbstractQuickAssistProposal> proposals =
        new ArrayList<DVTAbstractQuickAssistProposal>();
    // The proposal receives the inherited selection bounds, selected text, scope and file.
    proposals.add(new QuickAssistExtractToModuleProposal("Extract to module", selectionStart,
        selectionEnd, selectedText, extractScope, file));
    return proposals;
  }

  @Override
  public boolean checkContext() {
    if (!super.checkContext()) {
      return false;
    }

    if (!(startElement.getNamedElement() instanceof IRfDesignElement)) {
      return false;
    }

    // Rejects selections whose conditional-compilation and other paired directives are not both
    // opened and closed inside the selection.
    if (!containsLoopHeader()) {
      return false;
    }

    RfDefElement extractScope = findExtractScope();
    // These are the scope's children that overlap the selection, with any generate block that
    // fully contains the selection replaced by its own children; an empty list leaves the whole
    // selection as unselected text.
    List<RfDefElement> elements = canExtractElement(extractScope);

    /*
     * we accept only instances and action blocks
     */
    Queue<Position> ranges = new LinkedList<>();
    // The queue holds the parts of the selection not yet claimed by an element, in offset order,
    // because each split adds the left part before the right one.
    ranges.add(new DVTPosition(selectionStart, selectionEnd - selectionStart));

    List<Position> unselected = new ArrayList<>();
    for (final RfDefElement rfDefElement : elements) {
      // Any other overlapping child, for example a field declaration, makes the extraction
      // unavailable.
      if (!((rfDefElement instanceof RfInstanceDef) || (rfDefElement instanceof RfActionBlockDef))) {
        return false;
      }

      if (ranges.isEmpty()) {
        break;
      }
      Position currentRange = ranges.poll();
      // Ranges that end before this element starts cannot contain it, so they are moved to
      // unselected; the last range in the queue becomes current even if it also ends earlier.
      while (!ranges.isEmpty()) {
        if (currentRange.getOffset() + currentRange.getLength() >= rfDefElement.getStartOffset()) {
          break;
        }
        unselected.add(currentRange);
        currentRange = ranges.poll();
      }

      if (rfDefElement instanceof RfInstanceDef) {
        // An instance must sit wholly inside the current range; one sticking out past either end
        // means the selection cuts through it and the assist is refused.
        if ((rfDefElement.getStartOffset() >= currentRange.getOffset())
            && (currentRange.getOffset() + currentRange.getLength()) >= rfDefElement
                .getEndOffset()) {
          splitPosition(currentRange, rfDefElement.getStartOffset(), rfDefElement.getEndOffset(),
              ranges);
        } else {
          return false;
        }
      } else if (rfDefElement instanceof RfActionBlockDef) {
        List<RfNamedElement> namedElements = ((RfActionBlockDef) rfDefElement).getNamedElements();
        boolean rangeSplit = false;
        if (namedElements != null) {
          for (RfNamedElement namedElement : namedElements) {
            // Only always-style blocks are cut from their keyword here; other action blocks leave
            // rangeSplit false and are handled by the whole-block split below.
            if ((namedElement instanceof RfActionBlock)
                && ((RfActionBlock) namedElement).isAlways()) {
              int alwaysStartOffset = -1;
              if (((RfActionBlock) namedElement)
                  .hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value())) {
                // The cut starts at the qualifier keyword found between the scope start and the
                // element start, so the keyword ahead of the block counts as part of the extracted
                // text.
                alwaysStartOffset = VlogQuickFixUtil.getInstance().findKeywordOffset(document, "always_comb",
                    extractScope.getStartOffset(), rfDefElement.getStartOffset(), false);
              } else if (((RfActionBlock) namedElement)
                  .hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_FF.value())) {
                alwaysStartOffset = VlogQuickFixUtil.getInstance().findKeywordOffset(document, "always_ff",
                    extractScope.getStartOffset(), rfDefElement.getStartOffset(), false);
              } else if (((RfActionBlock) namedElement)
                  .hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value())) {
                alwaysStartOffset = VlogQuickFixUtil.getInstance().findKeywordOffset(document, "always_latch",
                    extractScope.getStartOffset(), rfDefElement.getStartOffset(), false);
              } else {
                alwaysStartOffset = VlogQuickFixUtil.getInstance().findKeywordOffset(document, "always",
                    extractScope.getStartOffset(), rfDefElement.getStartOffset(), false);
              }
              int alwaysEndOffset = rfDefElement.getEndOffset();

              // Example: with a current range at offset 100, length 80, and an always block from
              // 120 to 150, the block fits (120 >= 100, 180 >= 150) and the range splits into
              // 100..119 and a right part starting at 151.
              if ((alwaysStartOffset >= currentRange.getOffset())
                  && (currentRange.getOffset() + currentRange.getLength()) >= alwaysEndOffset) {
                splitPosition(currentRange, alwaysStartOffset, alwaysEndOffset, ranges);
                rangeSplit = true;
              } else {
                return false;
              }
            }
          }
        }
        if (!rangeSplit) {
          // No always block was cut out, so the block itself is cut out and the text around it
          // stays to be checked.
          splitPosition(currentRange, rfDefElement.getStartOffset(), rfDefElement.getEndOffset(),
              ranges);
        }
      } else {
        ranges.add(currentRange);
      }
    }
    // Whatever no element consumed is text that stays behind after extraction.
    while (!ranges.isEmpty()) {
      unselected.add(ranges.poll());
    }

    // The result is allCovered from a visitor walked over the scope's named element, configured
    // with the selection bounds, the scope's parser path and these leftover ranges.
    return checkOperatorHids(extractScope, unselected);
  }

  private List<RfDefElement> canExtractElement(RfDefElement parent) {
    Collection<RfDefElement> children = parent.getChildren();
    if (children == null) {
      return Collections.emptyList();
    }

    List<RfDefElement> result = new ArrayList<RfDefElement>();
    for (RfDefElement child : children) {
      // Children are read in the order given: ones ending before the selection are skipped, and
      // the first one starting after the selection ends the scan, so no later child is looked at.
      if (child.getEndOffset() < selectionStart) {
        continue;
      }
      if (child.getStartOffset() > selectionEnd) {
        break;
      }
      // Implicit signals are left out because, as field definitions, they would otherwise fail the
      // instance/action-block check in checkContext.
      if ((child instanceof RfFieldDef)
          && ((RfFieldDef) child).getNamedElement() instanceof RfField
          && ((RfField) ((RfFieldDef) child).getNamedElement()).isImplicitSignal()) {
        // not accept implicit signals as child
        continue;
      }

      if (child instanceof RfGenerateBlockDef) {
        // A generate block is searched only when the selection lies entirely inside it; a partly
        // covered generate block adds nothing, not even itself.
        if ((selectionStart >= child.getStartOffset())
            && (selectionEnd <= child.getEndOffset())) {
          result.addAll(canExtractElement(child));
        }
      } else {
        result.add(child);
      }
    }
    return result;
  }

  private boolean checkOperatorHids(RfDefElement extractScope, List<Position> unselected) {
    CollectOperatorHidsInRanges op =
        new CollectOperatorHidsInRanges(selectionStart, selectionEnd, extractScope.getParserPath());
    op.setRanges(unselected);
    extractScope.getNamedElement().visitHidObject(null, op);
    return op.allCovered();
  }

  /**
   * Removes from..to out of base and queues what is left: the left part ends just before from, and
   * the right part starts at to + 1. Example: base offset 10, length 50, with from 20 and to 30
   * gives left (10, 10) and right (31, 30). A part of zero or negative length, as when from equals
   * base's offset, is not queued.
   */
  private void splitPosition(Position base, int from, int to, Queue<Position> out) {
    Position left = new DVTPosition(base.getOffset(), from - base.getOffset());
    Position right =
        new DVTPosition(to + 1, base.getOffset() + base.getLength() - to);
    if (left.getLength() > 0) {
      out.add(left);
    }
    if (right.getLength() > 0) {
      out.add(right);
    }
  }

  /**
   * Each directive group must have as many openers as closers, and each closer must have its
   * opener between the selection start and itself, so a block opened before the selection and
   * closed inside it fails.
   */
  private boolean containsLoopHeader() {
    final String IFDEF_KEYWORD = "ifdef";
    final String IFNDEF_KEYWORD = "ifndef";
    final String ENDIF_KEYWORD = "endif";
    final String ELSIF_KEYWORD = "elsif";
    final String ELSE_KEYWORD = "else";
    final String BEGIN_KEYWORDS_KEYWORD = "begin_keywords";
    final String END_KEYWORDS_KEYWORD = "end_keywords";
    final String PROTECT_KEYWORD = "protect";
    final String END_PROTECT_KEYWORD = "endprotect";
    final String PROTECTED_KEYWORD = "protected";
    final String END_PROTECTED_KEYWORD = "endprotected";
    final String CELLDEFINE_KEYWORD = "celldefine";
    final String END_CELLDEFINE_KEYWORD = "endcelldefine";

    // The scan starts one character before the selection, except at offset 0, so a directive
    // beginning just ahead of the selection is still found; the null checks below treat a missing
    // entry as zero occurrences.
    Map<String, List<Integer>> keywords = DVTDocumentUtils.findWordOccurrences(document,
        VlogQuickAssistUtil.DIRECTIVE_KEYWORDS, selectionStart == 0 ? selectionStart : selectionStart - 1,
        selectionEnd, true, false);

    // ifdef/ifndef - endif

    int ifCount = keywords.get(IFDEF_KEYWORD) == null ? 0 : keywords.get(IFDEF_KEYWORD).size();
    // Example: a selection with one ifdef, one ifndef and one endif gives 2 against 1 and is
    // rejected.
    ifCount += keywords.get(IFNDEF_KEYWORD) == null ? 0 : keywords.get(IFNDEF_KEYWORD).size();
    int endifCount = keywords.get(ENDIF_KEYWORD) == null ? 0 : keywords.get(ENDIF_KEYWORD).size();
    if (ifCount != endifCount) {
      return false;
    }

    List<Integer> endifOffsets = keywords.get(ENDIF_KEYWORD);
    if (endifOffsets != null) {
      for (Integer offset : endifOffsets) {
        VlogQuickFixUtil util = VlogQuickFixUtil.getInstance();
        // A result equal to selectionStart - 1, the lower bound passed in, is read as no match. A
        // selection holding an endif followed by an ifdef has equal counts but fails here, because
        // that endif has no opener before it.
        int ifdefStartOffset = util.findKeywordOffset(document, IFDEF_KEYWORD,
            selectionStart - 1, offset, false);
        int ifndefStartOffset = util.findKeywordOffset(document, IFNDEF_KEYWORD,
            selectionStart - 1, offset, false);

        if ((ifdefStartOffset == (selectionStart - 1))
            && (ifndefStartOffset == (selectionStart - 1))) {
          return false;
        }
      }
    }

    // elsif and else must each lie in a conditional block that both opens and closes within the
    // selection.
    if (!checkIfdefBlocks(keywords.get(ELSIF_KEYWORD))) {
      return false;
    }

    if (!checkIfdefBlocks(keywords.get(ELSE_KEYWORD))) {
      return false;
    }

    // The remaining directive pairs follow the same count-and-order rule through
    // checkKeywordPairs.
    if (!checkKeywordPairs(keywords, BEGIN_KEYWORDS_KEYWORD, END_KEYWORDS_KEYWORD)) {
      return false;
    }

    if (!checkKeywordPairs(keywords, PROTECT_KEYWORD, END_PROTECT_KEYWORD)) {
      return false;
    }

    if (!checkKeywordPairs(keywords, PROTECTED_KEYWORD, END_PROTECTED_KEYWORD)) {
      return false;
    }

    if (!checkKeywordPairs(keywords, CELLDEFINE_KEYWORD, END_CELLDEFINE_KEYWORD)) {
      return false;
    }
    return true;
  }

  private boolean checkKeywordPairs(Map<String, List<Integer>> map, String startKeyword,
      String endKeyword) {
    List<Integer> startOffsets = map.get(startKeyword);
    List<Integer> endOffsets = map.get(endKeyword);
    int startCount = (startOffsets == null) ? 0 : startOffsets.size();
    int endCount = (endOffsets == null) ? 0 : endOffsets.size();
    if (startCount != endCount) {
      return false;
    }

    if (endOffsets != null) {
      for (Integer offset : endOffsets) {
        // An end keyword with no start keyword between the selection start and itself is rejected,
        // again reading a result of selectionStart - 1 as no match.
        int startOffset = VlogQuickFixUtil.getInstance().findKeywordOffset(document, startKeyword,
            selectionStart - 1, offset, false);

        if (startOffset == (selectionStart - 1)) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean checkIfdefBlocks(List<Integer> offsets) {
    if (offsets == null) {
      return true;
    }

    final String IFDEF_KEYWORD = "ifdef";
    final String IFNDEF_KEYWORD = "ifndef";
    final String ENDIF_KEYWORD = "endif";

    VlogQuickFixUtil util = VlogQuickFixUtil.getInstance();
    for (Integer offset : offsets) {
      int ifdefStartOffset = util.findKeywordOffset(document, IFDEF_KEYWORD,
          selectionStart - 1, offset, false);

      int ifndefStartOffset = util.findKeywordOffset(document, IFNDEF_KEYWORD,
          selectionStart - 1, offset, false);

      if ((ifdefStartOffset == (selectionStart - 1))
          && (ifndefStartOffset == (selectionStart - 1))) {
        return false;
      }
      // Here the lower bound is the directive's own offset, so a result equal to offset means no
      // endif follows it before the selection end.
      int ifdefEndOffset = util.findKeywordOffset(document, ENDIF_KEYWORD, offset,
          selectionEnd, false);
      if (ifdefEndOffset == offset) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void applyOperators(Set<RfHidOperator> target) {
  }

  @Override
  protected RfDefElement findExtractScope() {
    // Only these four design-unit kinds can be the enclosing scope for extraction.
    Set<Class> types = new HashSet<>();
    types.add(RfModule.class);
    types.add(RfInterface.class);
    types.add(RfProgram.class);
    types.add(RfChecker.class);

    RfDefElement top = (RfDefElement) RfUtils.getElementAtOffset(editor, editor.getRootElement(), selectionStart);

    // A file-level element at the selection start is used as the scope directly; otherwise the
    // nearest enclosing module, interface, program or checker around the selection start is looked
    // up.
    if (top instanceof RfFileDef) {
      return top;
    }
    return VlogQuickFixUtil.getInstance().findEnclosingElement(selectionStart, editor, types);
  }
}
