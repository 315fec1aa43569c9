/*
 * Deletes empty statements reported by the check, either a bare semicolon or an empty block,
 * together with enclosing if/else or case-item branches that have no begin/end of their own and
 * would be left with nothing in them. For each hit it lazily builds a per-file, offset-sorted list
 * of branch blocks. It then rejects hits it cannot fix: macro text, generate blocks, always
 * blocks, and branches followed by a sibling branch. Otherwise it walks outward through enclosing
 * blocks to find where the deletion starts. The final span is widened over surrounding whitespace
 * and queued as one delete edit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.SVTBIssues;

public class Autofix_SVTB_31_3_0 extends VerissimoAutofix {

   /** Map of blocks by file */
   private Map<RfFileDef, List<RfAbstractBlock>> blocksByFile;

   /**
    * The block cache starts empty and is filled for a file on the first hit from that file in
    * applyHits; it is then reused for every later hit in that file for the life of this instance.
    */
   public Autofix_SVTB_31_3_0(OVMComplianceCheck issue, List<OVMComplianceCheckHit> hits) {
      super(issue, hits);
      blocksByFile = new HashMap<>();
   }

   /**
    * Recurses through enclosing scopes until it finds a generate block or the chain ends at null,
    * so a generate block at any ancestor level counts.
    */
   private boolean isInGenerateBlock(RfNamedElement blockElement) {
      if (blockElement == null)
         return false;

      if (blockElement instanceof RfGenerateBlock)
         return true;

      return isInGenerateBlock(blockElement.getEnclosingScope());
   }

   /**
    * Only the element itself is checked, not its ancestors; anything other than an action block
    * yields false.
    */
   private boolean isInAlwaysBlock(RfNamedElement blockElement) {
      if (!(blockElement instanceof RfActionBlock))
         return false;

      return ((RfActionBlock) blockElement).isAlways();
   }

   /**
    * Decides whether removing this branch leaves its chain intact, by looking at the next branch
    * block by start offset in the file's cached list. Beyond the first level of the walk, an elsif
    * or else is never treated as last. A block at the end of the list is last. An if or elsif is
    * not last when the next block is an elsif or else in the same scope. A case item is not last
    * when the next case item shares its scope, and for generate blocks also its name.
    */
   private boolean isLastBranch(RfFileDef fileDef, RfAbstractBlock block, int depth) {
      if ((depth > 1) && (block.isElsIf() || block.isElse()))
         return false;

      List<RfAbstractBlock> blocksForFile = blocksByFile.get(fileDef);
      int index = blocksForFile.indexOf(block);

      if (index + 1 >= blocksForFile.size())
         return true;

      // Example: with cached blocks [if at 10, else at 40] in one scope, the if sees the else as
      // next and is not last, while the else has no successor and is last.
      RfAbstractBlock nextBlock = blocksForFile.get(index + 1);
      if (block.isIf() || block.isElsIf()) {
         if (!(nextBlock.isElsIf() || nextBlock.isElse()))
            return true;

         RfNamedElement blockParent = block.getEnclosingScope();
         RfNamedElement nextBlockParent = nextBlock.getEnclosingScope();
         if (blockParent.equals(nextBlockParent))
            return false;
      } else if (block.isCaseItem() && nextBlock.isCaseItem()) {
         if ((block instanceof RfActionBlock) &&
             (nextBlock instanceof RfActionBlock) &&
             block.getEnclosingScope().equals(nextBlock.getEnclosingScope()))
            return false;

         if ((block instanceof RfGenerateBlock) &&
             (nextBlock instanceof RfGenerateBlock) &&
             block.getEnclosingScope().equals(nextBlock.getEnclosingScope()) &&
             block.getName().equals(nextBlock.getName()))
            return false;
      }

      return true;
   }

   /**
    * Loops and always blocks count as control blocks only for action blocks; every if, elsif,
    * else, case item and case also counts. In the empty-block walk a control block is removed
    * header and all.
    */
   private boolean isControlBlock(RfAbstractBlock block) {
      boolean isLoop = false;
      if (block instanceof RfActionBlock)
         isLoop = ((RfActionBlock) block).isLoop() || ((RfActionBlock) block).isAlways();
      return isLoop || block.isIf() || block.isElsIf() || block.isElse() || block.isCaseItem() || block.isCase();
   }

   /**
    * Walks the definition tree depth-first and looks at each child only after its own children, so
    * blocks arrive in post-order; applyHits therefore sorts the list afterwards. Only if, elsif,
    * else and case-item blocks are kept, and those directly inside a constraint or a with-block
    * are skipped. A list for fileDef must already be in the map, because the add reads it from
    * there.
    */
   private void collectBlocks(RfFileDef fileDef, RfDefElement defElement) {
      if (defElement == null)
         return;

      Collection<? extends RfDefElement> defChildren = defElement.getChildren();
      if ((defChildren == null) || defChildren.isEmpty())
         return;

      for (RfDefElement defChild : defChildren) {
         collectBlocks(fileDef, defChild);

         if ((defChild instanceof RfActionBlockDef) || (defChild instanceof RfGenerateBlockDef)) {
            if (!(defChild.getNamedElement() instanceof RfAbstractBlock))
               continue;

            RfAbstractBlock rfBlock = (RfAbstractBlock) defChild.getNamedElement();
            RfNamedElement parent = rfBlock.getEnclosingScope();
            if ((parent instanceof RfConstraint) ||
                ((parent instanceof RfActionBlock) && ((RfActionBlock) parent).isWith()))
               continue;

            if (!(rfBlock.isIf() || rfBlock.isElsIf() || rfBlock.isElse() || rfBlock.isCaseItem()))
               continue;
            blocksByFile.get(fileDef).add(rfBlock);
         }
      }
   }

   /**
    * Takes the block visited one level further in. Null, on the first level, counts as a start. An
    * inner else or elsif stops the outward walk, so start stays at that inner branch.
    */
   private boolean isChainStart(RfAbstractBlock block) {
      if (block == null)
         return true;

      if (block.isElse() || block.isElsIf())
         return false;

      return true;
   }

   /**
    * A case block counts as having its own delimiters, so the outward walk stops at it.
    */
   private boolean lacksBeginEnd(RfAbstractBlock block) {
      if (block.hasBeginEnd() || block.isCase())
         return false;

      return true;
   }

   /**
    * Each hit is handled on its own; a failure is recorded with addError and the loop moves on, so
    * one unfixable hit does not block the rest.
    */
   @Override
   protected void applyHits(List<OVMComplianceCheckHit> hitsToFix, IFile fileNotUsed, IDocument hitDocument) {
      if ((hitsToFix == null) || hitsToFix.isEmpty())
         return;

      for (OVMComplianceCheckHit hit : hitsToFix) {
         VerissimoAutofixAdditionalInfo hitInfo = hit.getAutofixInfo();
         if (hitInfo == null) {
            addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
            continue;
         }

         Object info = hitInfo.getElement();
         if (info == null) {
            addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
            continue;
         }

         Object unusedInfo = hitInfo.getParentElement();
         if (unusedInfo == null) {
            addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
            continue;
         }

         // The element is read as the reported issue, which supplies the offset and reparse info.
         // The parent element is read as the definition node holding the empty statement, and its
         // defining file keys the block cache.
         SVTBIssues issue = (SVTBIssues) info;
         RfDefElement unusedElement = (RfDefElement) unusedInfo;
         // The empty list must be in the map before collectBlocks runs. Sorting by start offset
         // afterwards restores source order after the post-order collection.
         if (!blocksByFile.containsKey(unusedElement.getDefFile())) {
            blocksByFile.put(unusedElement.getDefFile(), new LinkedList<>());
            collectBlocks(unusedElement.getDefFile(), unusedElement.getDefFile());
            blocksByFile.get(unusedElement.getDefFile()).sort((arg1, arg2) -> arg1.getStartOffset() - arg2.getStartOffset());
         }

         // Issues carrying reparse info lie in a macro definition and are reported instead of
         // edited.
         if (issue.getReparseInfo() != null) {
            VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
            error.setDetail("empty statement is in macro definition");
            addError(error);
            continue;
         }

         if (isInGenerateBlock(unusedElement.getNamedElement())) {
            VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
            error.setDetail("empty statement is in generate block");
            addError(error);
            continue;
         }

         // Unlike the generate check above, this check looks only at the hit's own element.
         if (isInAlwaysBlock(unusedElement.getNamedElement())) {
            VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
            error.setDetail("empty statement is in always block");
            addError(error);
            continue;
         }

         char toRemoveChar;
         // start stays -1 only on paths that end in continue, because each walk sets it on its
         // first pass unless that pass finds a following branch.
         int start = -1;
         int end = -1;
         int deleteStart;
         int deleteEnd;
         // The character at the issue offset chooses the strategy: a semicolon is a bare empty
         // statement, and anything else is handled as an empty block. A bad offset is only logged,
         // and the hit is skipped without an autofix error.
         try {
            toRemoveChar = hitDocument.getChar(issue.getOffset());
         } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e.getMessage());
            continue;
         }

         if (toRemoveChar == ';') {
            // The semicolon itself is always included; a ';' at offset 100 gives an exclusive end
            // of 101.
            deleteEnd = issue.getOffset() + 1;

            // When the element is not a block, or the hit details mention "Macro", only the
            // semicolon is deleted, starting at the issue offset.
            if ((unusedElement.getNamedElement() instanceof RfAbstractBlock) && !hit.getDetails().contains("Macro")) {
               int depth = 0;
               boolean notLastBranch = false;
               RfAbstractBlock upperBlock = null;
               RfNamedElement upperScope = unusedElement.getNamedElement();
               // Walk up through the enclosing blocks that have no begin/end of their own
               do {
                  depth++;
                  RfAbstractBlock upperScopeBlock = (RfAbstractBlock) upperScope;
                  // A block without begin/end has the statement as its whole body, so its header
                  // must go too. A block with delimiters keeps them, only the semicolon is
                  // removed, and the walk ends.
                  if (!upperScopeBlock.isSimpleBeginEnd() && !upperScopeBlock.hasBeginEnd()) {
                     if (!isLastBranch(unusedElement.getDefFile(), upperScopeBlock, depth)) {
                        notLastBranch = true;
                        break;
                     }
                     if (!isChainStart(upperBlock))
                        break;
                     // start moves out to each enclosing bodiless block that passes the checks.
                     // For 'if (c) ;' with the if at 90 and ';' at 100, the span is 90..101 before
                     // whitespace widening.
                     start = VerissimoAutofixEditsUtils.INSTANCE.getAbstractBlockLabelStartOffset(upperScopeBlock, hitDocument);
                     // When the enclosing scope is a named block, start is moved back to where
                     // that name appears before it, so the label is deleted too.
                     if (upperScopeBlock.getEnclosingScope() instanceof RfNamedActionBlock) {
                        RfNamedActionBlock labeledComplexBlock = (RfNamedActionBlock) upperScopeBlock.getEnclosingScope();
                        String id = labeledComplexBlock.getName();
                        start = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(hitDocument, id, 0, start, false);
                     }
                     // A do-while ends in a trailing condition and semicolon, so the end is pushed
                     // forward to the next ';' after the current end.
                     if ((upperScopeBlock instanceof RfActionBlock) && ((RfActionBlock) upperScopeBlock).isDoWhile())
                        deleteEnd = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(hitDocument, ";", deleteEnd, hitDocument.getLength(), false);
                  } else {
                     start = issue.getOffset();
                     break;
                  }
                  upperBlock = upperScopeBlock;
                  upperScope = upperScope.getEnclosingScope();
               } while (upperScope instanceof RfAbstractBlock && lacksBeginEnd((RfAbstractBlock) upperScope));

               // Reported after the walk, so no edit is queued when any visited level has a
               // following branch.
               if (notLastBranch) {
                  VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
                  error.setDetail("deleting said statement will affect the flow of the program");
                  addError(error);
                  continue;
               }
            } else {
               start = issue.getOffset();
            }
         } else {
            // An empty block that is not a model block gives no offsets to work from.
            if (!(unusedElement.getNamedElement() instanceof RfAbstractBlock)) {
               addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
               continue;
            }

            int depth = 0;
            boolean notLastBranch = false;
            RfAbstractBlock upperBlock = null;
            RfNamedElement upperScope = unusedElement.getNamedElement();
            // Walk up through the enclosing blocks that have no begin/end of their own
            do {
               depth++;
               RfAbstractBlock upperScopeBlock = (RfAbstractBlock) upperScope;
               // Each level resets the end to its own block end, so the deletion ends at the
               // outermost level visited.
               deleteEnd = upperScopeBlock.getEndOffset();
               if (isControlBlock(upperScopeBlock)) {
                  if (!isLastBranch(unusedElement.getDefFile(), upperScopeBlock, depth)) {
                     notLastBranch = true;
                     break;
                  }
                  if (!isChainStart(upperBlock))
                     break;
                  start = VerissimoAutofixEditsUtils.INSTANCE.getAbstractBlockLabelStartOffset(upperScopeBlock, hitDocument);
                  if (upperScopeBlock.getEnclosingScope() instanceof RfNamedActionBlock) {
                     RfNamedActionBlock labeledComplexBlock = (RfNamedActionBlock) upperScopeBlock.getEnclosingScope();
                     String id = labeledComplexBlock.getName();
                     start = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(hitDocument, id, 0, start, false);
                  }
                  if ((upperScopeBlock instanceof RfActionBlock) && ((RfActionBlock) upperScopeBlock).isDoWhile())
                     deleteEnd = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(hitDocument, ";", deleteEnd, hitDocument.getLength(), false);
               } else {
                  // start is taken from the hit's direct enclosing scope, not the current level.
                  // If that scope has begin/end, the nearest 'begin' before the end is used;
                  // otherwise the scope's label start is used, extended over a named parent's
                  // label.
                  RfNamedElement hitBeginEndScope = unusedElement.getNamedElement().getEnclosingScope();
                  if (hitBeginEndScope instanceof RfAbstractBlock) {
                     RfAbstractBlock hitBeginEndBlock = (RfAbstractBlock) hitBeginEndScope;
                     if (hitBeginEndBlock.hasBeginEnd()) {
                        start = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(hitDocument, "begin", 0, deleteEnd, false);
                     } else {
                        start = VerissimoAutofixEditsUtils.INSTANCE.getAbstractBlockLabelStartOffset(hitBeginEndBlock, hitDocument);
                     }
                     if (hitBeginEndBlock.getEnclosingScope() instanceof RfNamedActionBlock) {
                        RfNamedActionBlock labeledComplexBlock = (RfNamedActionBlock) hitBeginEndBlock.getEnclosingScope();
                        String id = labeledComplexBlock.getName();
                        start = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(hitDocument, id, 0, start, false);
                     }
                  } else {
                     // Outside any block, the nearest 'begin' before the end marks the start.
                     start = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(hitDocument, "begin", 0, deleteEnd, false);
                  }
               }
               upperBlock = upperScopeBlock;
               upperScope = upperScope.getEnclosingScope();
            } while (upperScope instanceof RfAbstractBlock && lacksBeginEnd((RfAbstractBlock) upperScope));

            if (notLastBranch) {
               VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
               error.setDetail("deleting said statement will affect the flow of the program");
               addError(error);
               continue;
            }
         }

         // The utility widens the span [start, deleteEnd) over adjacent whitespace and returns an
         // exclusive-end pair, so the difference of the pair is the delete length.
         DVTPair<Integer, Integer> startAndEndOffset = VerissimoAutofixEditsUtils.INSTANCE.getStartAndEndOffsetGrabbingWhitespacesWithoutOverlap(start, deleteEnd, hitDocument);
         deleteStart = startAndEndOffset.getKey();
         deleteEnd = startAndEndOffset.getValue();
         addEdit(hit, fileNotUsed, new DeleteEditParameters(this, deleteStart, deleteEnd-deleteStart));
      }
   }

}
