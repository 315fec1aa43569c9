/*
 * Rewrites the name argument of a call that is assigned to a flagged field, so that the argument
 * becomes a quoted string built from the field's own name. applyHits checks each hit's info and
 * finds the call on the right-hand side of the assignment operator. It gathers the selects on the
 * left-hand side with collectSelects and gives up through reportArrayIndexDependency when a select
 * is not implicit. It then builds the literal with buildFieldPath. Next it picks an insert or a
 * replace edit from the kind of value the name argument holds. Values produced through a macro are
 * reported by rejectIfInMacro instead of edited, and every outcome goes through the inherited
 * addError or addEdit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Implementation of the autofix for XVM.2.1.15.1
 * 
 */
public class Autofix_XVM_2_1_15_1 extends VerissimoAutofix {

  /**
   * Contructor.
   * 
   * @param compliance .
   * @param hits .
   */
  public Autofix_XVM_2_1_15_1(OVMComplianceCheck compliance, List<OVMComplianceCheckHit> hits) {
    super(compliance, hits);
  }

  @Override
  protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
    // A null or empty hit list produces neither edits nor errors.
    if (hits == null || hits.isEmpty()) {
      return;
    }

    for (OVMComplianceCheckHit hit : hits) {

      // Each failed precondition records an UNFIXABLE error and moves on to the next hit, so one
      // bad hit does not stop the rest of the batch.
      VerissimoAutofixAdditionalInfo i = hit.getAdditionalInfo();
      if (i == null) {
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
        continue;
      }

      Object hitObject = i.getHitObject();
      if (!(hitObject instanceof RfField)) {
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
        continue;
      }

      Object pointsTo = i.getPointsTo();
      if (!(pointsTo instanceof RfHidOperator)) {
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
        continue;
      }

      RfField hitField = (RfField) hitObject;
      RfHidOperator operator = (RfHidOperator) pointsTo;

      // Only the first right-hand value of the operator is read; it is taken to be the call whose
      // name argument gets rewritten.
      IHidObject rhsHid = (IHidObject) operator.getRHValues().get(0);
      if (HidUtils.isHidAccess(rhsHid) && RfListType.isDynamicArray(((HidAccess) rhsHid).getAssociatedType())) {
        // the field was dynamic array, leave for user fix
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
        continue;
      }

      MethodCall nameMethodCall = null;
      // A call with an argument list carries its MethodCall directly, while a bare reference whose
      // element is a function has its MethodCall built by MethodCallUtils.
      if (rhsHid instanceof RfHidAccessArgs) {
        nameMethodCall = ((RfHidAccessArgs) rhsHid).getMethodCall();
      }

      if (rhsHid instanceof RfHid) {
        IRfNamedElement elem = ((RfHid) rhsHid).getElement();
        if (elem instanceof RfFunction) {
          nameMethodCall = MethodCallUtils.getMethodCall(rhsHid, elem, null, null, false, null);
        }
      }

      // The method must be an RfFunction because the argument lookup further down casts it to one.
      if (nameMethodCall == null || !(nameMethodCall.method instanceof RfFunction)) {
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
        continue;
      }

      // These are the selects on the assigned target, and they decide whether the name can be a
      // constant string.
      List<IHidObject> subFields = collectSelects(operator.getLHValue());
      if (reportArrayIndexDependency(hit, hitField, subFields)) {
        continue;
      }

      // For example, field "port" with the implicit select "i" yields the literal "\"port[i]\"".
      String fieldNumbery = buildFieldPath(hitField, subFields);

      // With no arguments, the literal is inserted at the offset found by searching forward for
      // "(" from the call. The insert happens only while that offset stays before the operator's
      // close boundary; otherwise the hit gets neither an edit nor an error.
      if (nameMethodCall.argumentValuesMap == null || nameMethodCall.argumentValuesMap.isEmpty()) { // no args in
        // method call

        int start = nameMethodCall.getOccurrence().getOffset();
        int pos = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", start,
            operator.getCloseBoundary(), true);

        if (pos < operator.getCloseBoundary()) {
          addEdit(hit, file, new InsertEditParameters(this, pos, fieldNumbery));
        }
        continue;
      }

      // has method call args
      RfField nameArg = ((RfFunction) nameMethodCall.method).getArgumentWithPrefix("name", 1);
      // If the call gives no value for this argument, nameVal is null, none of the branches below
      // match, and the hit is left without an edit or an error.
      IHidObject nameVal = nameMethodCall.argumentValuesMapRaw.get(nameArg);

      if (nameVal instanceof RfHid) {

        if (rejectIfInMacro(((RfHid) nameVal).getReparseInfo(), hit)) {
          continue;
        }

        RfHid nameHid = (RfHid) nameVal;

        // For a hierarchical reference, the loop walks up to the outermost parent so that the
        // replacement starts at the first segment. For example, with the top at offset 100 and
        // segment "c" at offset 104, the length is 104 - 100 + 1 = 5, which covers "a.b.c".
        String xxxx = nameHid.getName();
        int xStart = -1;
        if(nameHid.getParentAccess() != null) {
          RfHid top = (RfHid) nameHid.getParentAccess().getParentHid();
          while (top.getParentAccess() != null) {
            top = (RfHid) top.getParentAccess().getParentHid();
          }
          xStart = top.getOccurrence().getOffset();
        }
        int xLength;

        HidOccurrence occurrence = nameHid.getOccurrence();
        if (xStart == -1) {
          xStart = occurrence.getOffset();
          xLength = xxxx.length();
        }
        else {
          xLength = (occurrence.getOffset() - xStart) + xxxx.length();
        }

        addEdit(hit, file, new ReplaceEditParameters(this, xStart, xLength, fieldNumbery));
        continue;
      }

      if (nameVal instanceof RfHidOperator) {

        if (rejectIfInMacro(((RfHidOperator) nameVal).getReparseInfo(), hit)) {
          continue;
        }

        RfHidOperator oo = (RfHidOperator) nameVal;
        // An operator expression is replaced across its whole boundary range, so the length is e -
        // s.
        int s = oo.getOpenBoundary();
        int e = oo.getCloseBoundary();

        addEdit(hit, file, new ReplaceEditParameters(this, s, (e - s), fieldNumbery));
        continue;
      }

      if (nameVal instanceof RfHidAccessArgs) {
        // The value is a call, so the replacement runs from the callee, or its outermost parent,
        // through the call's closing parenthesis.
        Hid xxx = ((RfHidAccessArgs) nameVal).getParentHid();
        if (xxx instanceof RfHid) {
          if (rejectIfInMacro(((RfHid) xxx).getReparseInfo(), hit)) {
            continue;
          }

          int xStart = -1;
          Hid top = xxx;
          if (xxx.getParentAccess() != null) {
            while (top.getParentAccess() != null) {
              top = top.getParentAccess().getParentHid();
            }
            xStart = top.getOccurrence().getOffset();
          }

          if (xStart == -1) {
            xStart = xxx.getOccurrence().getOffset();
          }

          // this is kind of wrong
          // should search for last right-bracket in this operator !
          int rr = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", xStart,
              ((RfHidOperator) pointsTo).getCloseBoundary(), true);

          // rr - 1 is passed as the position of the opening parenthesis found above, and the
          // matching close is searched for up to the assignment operator's boundary.
          int pp = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(document, rr - 1,
              ((RfHidOperator) pointsTo).getCloseBoundary());

          // The + 1 keeps the closing parenthesis inside the replaced range. For example, xStart
          // 200 and pp 210 give a length of 11.
          addEdit(hit, file, new ReplaceEditParameters(this, xStart, (pp - xStart) + 1, fieldNumbery));
        }
        continue;
      }

      if (nameVal instanceof RfHidImplicit) {

        // An implicit value that came from a macro is reported with that macro's name rather than
        // edited.
        if (((RfHidImplicit) nameVal).getLastReparseElement() != null) {

          String macroName = ((RfHidImplicit) nameVal).getLastReparseElement().getReparseMacroName();

          VerissimoAutofixError err = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
          err.setMessage("it is defined in macro '" + macroName + "'");
          addError(err);
          continue;
        }

        String implicitName = ((RfHidImplicit) nameVal).getName();

        // The implicit value has no text of its own, so the position of "name" in the declaration
        // is used to find the matching actual argument of the call.
        int nameParamIndex = getNameArgIndex(nameMethodCall);

        if (rhsHid instanceof RfHidAccessArgs) {

          // A call with fewer actual arguments than that position cannot be edited. This includes
          // the case where getNameArgIndex found no "name" argument and returned the argument
          // count.
          if (nameParamIndex >= ((RfHidAccessArgs) rhsHid).getArgumentValues().size()) {
            addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
            continue;
          }
          IHidObject selExp = (IHidObject) ((RfHidAccessArgs) rhsHid).getArgumentValues().get(nameParamIndex);
          // Only an operator argument is replaced, covering implicitName.length() characters from
          // its start; any other argument kind leaves the hit without an edit or an error.
          if (selExp instanceof RfHidOperator) {
            int argStart = ((RfHidOperator) selExp).getOccurrence().getOffset();

            addEdit(hit, file, new ReplaceEditParameters(this, argStart, implicitName.length(), fieldNumbery));
          }
        }

        continue;
      }

    }
  }

  /**
   * Non-null reparse info means the text came through macro expansion. In that case the last macro
   * name is reported and true is returned so the caller skips the hit.
   */
  private boolean rejectIfInMacro(IReparseInfo hid, OVMComplianceCheckHit hit) {
    if (hid != null) {
      String macroName = hid.getLastReparseMacroName();

      VerissimoAutofixError err = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
      err.setMessage("it is defined in macro '" + macroName + "'");
      addError(err);

      return true;
    }
    return false;
  }

  /**
   * The name is matched case-insensitively in the declared argument order. The result is 0 when
   * the declaration is not an RfFunctionDef, and the argument count when nothing matches; for
   * example, (a, b) with no "name" argument gives 2.
   */
  private int getNameArgIndex(MethodCall nameMethodCall) {

    IRfDefElement declaration = nameMethodCall.method.getDeclaration();
    if (!(declaration instanceof RfFunctionDef)) {
      return 0;
    }
    int idx = 0;
    for (ArgInfo argInfo : ((RfFunctionDef) declaration).getArgumentInfos()) {
      if ("name".equalsIgnoreCase(argInfo.getName())) {
        return idx;
      }
      idx++;
    }

    return idx;
  }

  /**
   * @return true if a dependency has been found, and reported
   */
  private boolean reportArrayIndexDependency(OVMComplianceCheckHit hit, RfField hitField, List<IHidObject> subFields) {
    // The first select that is not implicit reports a single error and stops the loop. The
    // bracketed part of the message is added only when that select is an RfHid; for example, field
    // "ports" with select "idx" gives "ports[idx]".
    for (IHidObject subHid : subFields) {

      if (subHid instanceof RfHidImplicit) {
        continue;
      }

      VerissimoAutofixError err = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

      String nn = hitField.getName();
      nn += subHid instanceof RfHid ? "[" + ((RfHid) subHid).getName() + "]" : "";
      String message = "the field name(" + nn + ") depends on the array index";
      err.setMessage(message);
      addError(err);

      return true;
    }

    return false;
  }

  /**
   * Builds the quoted field name, with the implicit indices appended.
   */
  private String buildFieldPath(RfField hitField, List<IHidObject> subFields) {
    // After reportArrayIndexDependency has passed, every select here is implicit, so each one
    // becomes a bracketed suffix in its original order.
    StringBuilder sb = new StringBuilder(hitField.getName());
    for (IHidObject subHid : subFields) {

      if (!(subHid instanceof RfHidImplicit)) {
        continue;
      }

      sb.append("[").append(((RfHidImplicit) subHid).getName()).append("]");
    }

    return "\"" + sb.toString() + "\"";
  }

  /**
   * Collects the selects of the given value and of its accesses.
   */
  private List<IHidObject> collectSelects(IHidObject value) {
    // The value's own selects, if it is an access, are combined with the selects of each of its
    // accesses, if it is a hid, and null lists are skipped. A value that is neither yields an
    // empty list.
    List<IHidObject> subs = new ArrayList<>();

    if (value instanceof RfHidAccess && ((RfHidAccess) value).getSelects() != null) {
      subs = ((RfHidAccess) value).getSelects();
    }
    if (value instanceof RfHid && ((RfHid) value).getAccesses() != null) {
      for (HidAccess hidAccess : ((RfHid) value).getAccesses()) {

        List<IHidObject> aSel = hidAccess.getSelects();
        if (aSel == null) {
          continue;
        }
        subs.addAll(aSel);
      }
    }
    return subs;
  }

}
