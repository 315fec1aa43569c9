package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtilsBase;
import ro.evvono.vlogdt.ui.editor.quickassist.util.CollectOperatorHidsInSelection;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;

/**
 * Abstract base class for extract quick assist processors.
 * Shared logic for validating the selection before presenting
 * extraction refactoring options.
 *
 */
public abstract class AbstractQuickAssistExtractProcessorCommon extends VlogAbstractQuickAssistProcessor {

  protected RfDefElement startElement;
  protected RfDefElement endElement;
  protected RfDefElement enclosingElement;
  protected String selectedText;
  protected int selectionStart;
  protected int selectionEnd;

  /**
   * Constructor.
   */
  protected AbstractQuickAssistExtractProcessorCommon(ITextViewer viewer) {
    super(viewer);
  }

  /**
   * Prepare the current selection to be extracted.
   *
   * @return true if the selection may be extracted, false otherwise
   */
  @Override
  protected boolean checkPreconditions() {

    // Fills the selection fields, then resolves the scopes at both ends; isSelectionValid and
    // findEnclosingElement in subclasses rely on those fields being set first.
    if (!super.checkPreconditions()) {
      return false;
    }

    ISelection selection = getSelection();

    if (selection.isEmpty()) {
      return false;
    }

    if (!(selection instanceof ITextSelection)) {
      return false;
    }

    ITextSelection txtSel = (ITextSelection)selection;

    selectedText = txtSel.getText();
    selectionStart = txtSel.getOffset();
    // End offset is exclusive: offset 10 with length 5 gives selectionEnd 15.
    selectionEnd = txtSel.getOffset() + txtSel.getLength();
    startElement = (RfDefElement)RfUtilsBase.getScope3(editor, document, selectionStart);
    endElement = (RfDefElement)RfUtilsBase.getScope3(editor, document, selectionEnd);

    if (!isSelectionValid()) {
      return false;
    }

    enclosingElement = findEnclosingElement();

    if (enclosingElement == null) {
      return false;
    }

    // Elements with virtual offsets do not map onto real document text, so they cannot be
    // extracted.
    if (enclosingElement.hasVirtualOffsets()) {
      return false;
    }

    return true;
  }

  /**
   * Checks whether a given operator is contained in the currently selected source area.
   * Also returns true if the operator's first right argument starts at the operator's open boundary,
   * or if the operator starts before the selection and one of its left sub-operators
   * encloses the selection start.
   *
   * @param operator
   * @return true if the operator may be extracted with the selection
   */
  private boolean isOperatorInSelection(RfHidOperator operator) {

    // An operator lying wholly inside the selection is always accepted; one extending past the
    // selection end is always rejected.
    if (operator.getOpenBoundary() >= selectionStart && operator.getCloseBoundary() <= selectionEnd) {
      return true;
    }

    if (operator.getCloseBoundary() > selectionEnd) {
      return false;
    }

    IHidObject firstRHValue = operator.getFirstRHValue();

    // A right-hand operand that starts at the operator's own open boundary means the selection
    // covers the operator's leading part as well.
    if (firstRHValue instanceof RfHidOperator) {
      if (((RfHidOperator)firstRHValue).getOpenBoundary() == operator.getOpenBoundary()) {
        return true;
      }
    }

    return startsBeforeSelection(operator);
  }

  /**
   * Walks down the left-hand chain of an operator that begins before the selection, accepting it
   * only when a left sub-operator of no higher precedence straddles the selection start.
   */
  private boolean startsBeforeSelection(RfHidOperator operator) {
    if (operator.getOpenBoundary() >= selectionStart) {
      return false;
    }

    int opPrecedence = VlogQuickAssistUtil.OperatorPrecedence.getOperatorPrecedence(operator);
    IHidObject LHValue = operator.getLHValue();

    while (LHValue instanceof RfHidOperator) {
      // A tighter-binding left operand cannot be split off from the selection, so the walk stops.
      if (VlogQuickAssistUtil.OperatorPrecedence.getOperatorPrecedence(((RfHidOperator)LHValue)) > opPrecedence) {
        return false;
      }

      IHidObject subFirstRHS = ((RfHidOperator)LHValue).getFirstRHValue();

      if (subFirstRHS instanceof RfHidOperator && ((RfHidOperator)subFirstRHS).getOpenBoundary() < selectionStart) {
        return false;
      }

      HidOccurrence occurrence = ((RfHidOperator)LHValue).getOccurrence();

      // Without an occurrence offset the position cannot be checked, so the operator is treated as
      // not extractable.
      if (occurrence == null) {
        return false;
      }

      if (occurrence.getOffset() < selectionStart
          && ((RfHidOperator)LHValue).getCloseBoundary() >= selectionStart) {
        return true;
      }

      LHValue = ((RfHidOperator)LHValue).getLHValue();
    }

    return false;
  }

  /**
   * <p> Checks whether all the Hid expressionS in the selection can be extracted, meaning that they are contained in the selection.
   * When checking an expression the entire encompassing expression should be in the selection, not just the internal expressions.
   * <p> For  each collected operator, calls isOperatorInSelection to determine if that operator is contained in the selection or not.
   * If the selection doesn't contain an expression completely, it cannot be extracted.
   *
   * @return true if the refactoring can be performed. False if the selection contains HID expressions that cannot be completely extracted.
   *
   */
  private boolean isExtractable(RfDefElement defElement) {
    CollectOperatorHidsInSelection ophidCollector = new CollectOperatorHidsInSelection(editor.getParserPath(), selectionStart, selectionEnd);

    defElement.getNamedElement().visitHidObject(null, ophidCollector);

    // No operators in the range means nothing can be cut in half, so extraction is allowed.
    if (ophidCollector.getOperators().isEmpty()) {
      return true;
    }

    Set<RfHidOperator> ophids = collectTopLevelOperators(ophidCollector);
    // Subclasses receive the top-level set even when some of its operators later fail the
    // selection test.
    setCollectedOperators(ophids);

    if (ophids == null || ophids.isEmpty()) {
      return true;
    }

    for (RfHidOperator operator : ophids) {
      if (!isOperatorInSelection(operator)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Collects the uppermost parent expressions associated with a selected statement.
   *
   * @param ophidVisitor
   * @return set with the outermost parent operators
   */
  private Set<RfHidOperator> collectTopLevelOperators(CollectOperatorHidsInSelection ophidVisitor) {
    // Relies on the collector yielding operators in source order: each one is merged into the
    // current outermost operator when nested, otherwise the current one is recorded and replaced.
    Iterator<?> allOperators = ophidVisitor.getOperators().iterator();

    if (!allOperators.hasNext()) {
      return null;
    }

    RfHidOperator currentOperator = (RfHidOperator)allOperators.next();
    Set<RfHidOperator> topLevelOperators = new LinkedHashSet<RfHidOperator>();

    while (allOperators.hasNext()) {
      RfHidOperator newOperator = (RfHidOperator)allOperators.next();

      if (encloses(currentOperator, newOperator)) {
        continue;
      } else if (isContainedIn(currentOperator, newOperator)) {
        currentOperator = newOperator;
        continue;
      }

      if (!topLevelOperators.contains(currentOperator)) {
        topLevelOperators.add(currentOperator);
      }

      currentOperator = newOperator;
    }

    // The last candidate is never added inside the loop, so it is added here.
    if (!topLevelOperators.contains(currentOperator)) {
      topLevelOperators.add(currentOperator);
    }

    return topLevelOperators;
  }

  /**
   * Checks if the first operator is contained in the second one.
   *
   * @param operator1 first operator
   * @param operator2 second operator
   * @return true if the first operator is contained in the second one, false otherwise
   */
  private boolean isContainedIn(RfHidOperator operator1, RfHidOperator operator2) {
    if (operator1.getOpenBoundary() >= operator2.getOpenBoundary()
        && operator1.getCloseBoundary() <= operator2.getCloseBoundary()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Checks if the first operator encloses the second one.
   *
   * @param operator1 first operator
   * @param operator2 second operator
   * @return true if the second operator is contained in the first one, false otherwise
   */
  private boolean encloses(RfHidOperator operator1, RfHidOperator operator2) {
    if (operator2.getOpenBoundary() >= operator1.getOpenBoundary()
        && operator2.getCloseBoundary() <= operator1.getCloseBoundary()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Determines if the current operator is in the for
   * header before the for body and inside of the parentheses.
   * This checks if operator is for init or for step, if it encloses the selection
   * and if the selection starts before the offset of its left hand side value.
   *
   * @param operator the operator to check. Should be of type RfHidOperator
   * @return true if the current operator is in the for header part, false otherwise
   */
  private boolean isInForHeaderPart(RfHidOperator operator) {
    if (!operator.isForInit() && !operator.isForStep()) {
      return false;
    }

    // Trailing whitespace is ignored: selecting "i++  " ending at 20 gives a caret position of 18.
    int caretPosition = selectionEnd;
    //remove whitespaces from the selection end so as to not mess up
    //the positioning of the caret when cursor position is given
    //through selectionEnd
    for (int i = selectedText.length() - 1; i >= 0; i--) {
      if (Character.isWhitespace(selectedText.charAt(i))) {
        caretPosition--;
      } else {
        break;
      }
    }

    if (operator.getOpenBoundary() > selectionStart
        || operator.getCloseBoundary() < caretPosition) {
      return false;
    }

    // Assumes a for init or step operator always has an operator as its left-hand value; any other
    // value raises a ClassCastException.
    RfHidOperator lhOp = (RfHidOperator)operator.getLHValue();
    int firstRHArgument = lhOp.getOffset();
    if (selectionStart < operator.getOpenBoundary() || selectionStart >= firstRHArgument) {
      return false;
    }
    return true;
  }

  /**
   * Determines if there's for header in the current selection.
   *
   * @return true if there is a for header in the current selection, false otherwise
   */
  @SuppressWarnings("unchecked")
  private boolean hasForHeaderOperatorInSelection() {
    // An AtomicBoolean lets the anonymous visitor set the result, since captured locals must be
    // effectively final.
    final AtomicBoolean hasFound = new AtomicBoolean(false);

    if (!(startElement instanceof RfActionBlockDef)) {
      return false;
    }

    List<?> namedElements = ((RfActionBlockDef)startElement).getNamedElements();

    if (namedElements == null) {
      return false;
    }

    for (RfNamedElement namedElement : (List<RfNamedElement>)namedElements) {
      namedElement.visitHidObject(null, new HidOperatorVisitor(null, false) {
        @Override
        public boolean visit(HidOperator operator) {
          if (hasFound.get()) {
            return false;
          }

          // Operators starting after the selection end cannot overlap it, so their subtree is
          // skipped.
          if (selectionEnd < operator.getOpenBoundary()) {
            return false;
          }

          if (isInForHeaderPart((RfHidOperator)operator)) {
            hasFound.set(true);
            //when isInForHeaderPart returns true there is no need to continue
            //evaluating the expressions inside the operator
            return false;
          }

          return true;
        }
      });
    }

    return hasFound.get();
  }

  /**
   * Checks whether the selected code can be extracted or not.
   *
   * @return true if the selected code may be extracted, false otherwise
   */
  @Override
  public boolean checkContext() {

    try {
      // Files in the precompiled database are not offered for extraction.
      if (PrecompiledDBUtils.isPrecompiled(file.getProject(), editor.getParserPath())) {
        return false;
      }

      // A selection beginning or ending inside an identifier would split it, so such selections
      // are refused.
      if (selectionStart > 0 && Character.isJavaIdentifierPart(document.get(selectionStart - 1, 1).charAt(0))) {
        return false;
      }

      if (selectionEnd < document.getLength() - 1 && Character.isJavaIdentifierPart(document.get(selectionEnd, 1).charAt(0))) {
        return false;
      }

      // Both ends must sit in default content, or border it, so that comments and strings are not
      // cut; the end check also looks one character either side.
      String startContentType = ((IDocumentExtension3)document).getContentType("__vlog_partitioning",
          selectionStart, false);
      String endContentType = ((IDocumentExtension3)document).getContentType("__vlog_partitioning",
          selectionEnd, false);

      if (!startContentType.equals("__dftl_partition_content_type")
          && selectionStart > 0
          && !((IDocumentExtension3)document).getContentType("__vlog_partitioning",
              selectionStart - 1, false).equals("__dftl_partition_content_type")) {
        return false;
      }

      if (!endContentType.equals("__dftl_partition_content_type")
          && selectionEnd < document.getLength() - 1
          && !((IDocumentExtension3)document).getContentType("__vlog_partitioning",
                  selectionEnd - 1, false).equals("__dftl_partition_content_type")
          && !((IDocumentExtension3)document).getContentType("__vlog_partitioning",
                  selectionEnd + 1, false).equals("__dftl_partition_content_type")) {
        return false;
      }

      if (!DVTDocumentUtils.areOffsetsInSamePartition(document, selectionStart, selectionEnd,
          "__vlog_partitioning")) {
        return false;
      }

      if (DVTQuickAssistUtil.hasConflictingHid(enclosingElement, selectionStart, selectionEnd)) {
        return false;
      }

      if (!isExtractable(enclosingElement)) {
        return false;
      }

      if (hasForHeaderOperatorInSelection()) {
        return false;
      }

      // A selection of whitespace only passes every other check but has nothing to extract.
      if (!selectedText.trim().isEmpty()) {
        return true;
      }

      return false;
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

    return false;
  }

  /* Abstract methods to be implemented by subclasses */

  /**
   * Checks whether the current selection is valid or not.
   * Must be implemented by subclasses.
   *
   * @return true if the selection is valid, false otherwise
   */
  protected abstract boolean isSelectionValid();

  /**
   * Finds the smallest enclosing Rf design element that encloses the entire selection.
   * Must be implemented by subclasses.
   *
   * @return the smallest enclosing def element, or null if not found
   */
  protected abstract RfDefElement findEnclosingElement();

  /**
   * Sets the collected top-level operators for later use.
   * Must be implemented by subclasses.
   *
   * @param operators the collected top-level operators
   */
  protected abstract void setCollectedOperators(Set<RfHidOperator> operators);

  /**
   * Gets the current selection in the editor.
   * Must be implemented by subclasses.
   *
   * @return the current selection
   */
  protected abstract org.eclipse.jface.viewers.ISelection getSelection();
}
