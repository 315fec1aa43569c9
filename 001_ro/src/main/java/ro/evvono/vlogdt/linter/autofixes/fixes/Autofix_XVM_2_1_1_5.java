/*
 * Builds one text edit per lint hit that rewrites the class name written as the first argument of
 * a macro call inside a class, so that it names the enclosing class. For each hit the class comes
 * from the hit's parent element and the macro call from its element; a hit lacking either is
 * recorded as unfixable and skipped. The new text is the class's short or full name, followed by a
 * '#(...)' list of its port-list parameter names when it has any. It replaces as many characters
 * as the written argument had, starting at the offset returned by a forward search for '(' from
 * the start of the hit's line.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

public class Autofix_XVM_2_1_1_5 extends VerissimoAutofix {

  public Autofix_XVM_2_1_1_5(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
    super(check, hits);
  }

  @Override
  protected void applyHits(List<OVMComplianceCheckHit> hits, IFile sourceFile, IDocument document) {
    if (hits == null || hits.isEmpty()) {
      return;
    }

    for (OVMComplianceCheckHit hit : hits) {
      try {
        VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
        if (info == null) {
          // Each failed precondition records an UNFIXABLE error for this hit only and moves on, so
          // one bad hit does not stop the rest.
          addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
          continue;
        }

        Object target = info.getElement();
        if (!(target instanceof RfMacroRefInfo)) {
          addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
          continue;
        }

        Object owner = info.getParentElement();
        if (!(owner instanceof RfClass)) {
          addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
          continue;
        }

        // If this class has parameters in the port list, the parameter Ids are needed
        List<RfField> params = new ArrayList<RfField>();
        if (((RfClass) owner).hasPortListParameters()) {
          List<RfField> lp = ((RfClass) owner).getLocalParameters();
          if ((lp != null) && (!lp.isEmpty())) {
            // Only locals declared in the port list are kept, in the order getLocalParameters
            // returns them, and that order becomes the order of names in the '#(...)' list.
            for (RfField p : lp) {
              if (!p.isInParameterPortList()) {
                continue;
              }
              params.add(p);
            }
          }
        }

        String fullName = ((RfClass) owner).getFullName();
        String clsName = ((RfClass) owner).getName();

        // The first macro argument is the class name as written, e.g. 'my_cls#(int, 8)'; its
        // length (15 here) is the number of characters the edit replaces, whatever the length of
        // the new name.
        String original = ((RfMacroRefInfo) target).getParams()[0];
        int originalLength = original.length();

        // Replace the classname
        String replacement = original;

        // If this class has parameters in the port list, drop the parameter assignment from the written name
        if (((RfClass) owner).hasPortListParameters()) {
          if (replacement.indexOf("#") != -1) {
            // Cutting at '#' keeps a '::' that appears only inside a parameter assignment from
            // selecting the full name below; the result is used only for that test.
            replacement = replacement.substring(0, replacement.indexOf("#")).trim();
          }
        }

        // Hit lines are 1-based while getLineOffset is 0-based; the search for '(' is bounded by
        // the start of the hit's line and the end offset of the class.
        int start = document.getLineOffset(hit.getLine() - 1);
        int end = ((RfClass) owner).getEndOffset();

        int offset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", start, end, true);

        String classname;
        if (replacement.contains("::")) {
          /// Then take the full name of the class
          classname = fullName;
        } else {
          classname = clsName;
        }

        // If this class has parameters in the port list, the parameter Ids are needed
        if (!params.isEmpty()) {
          // For 'my_cls#(int, 8)' written in class my_cls whose port-list parameters are T and W,
          // the new text becomes 'my_cls#(T, W)'.
          String paramNames = params.stream().map(p -> p.getName()).collect(Collectors.joining(", "));
          classname += "#(" + paramNames + ")";
        }

        ReplaceEditParameters classNameParam = new ReplaceEditParameters(this, offset, originalLength, classname);
        addEdit(hit, sourceFile, classNameParam);
      } catch (BadLocationException e) {
        // A line or offset outside the document is logged and turns this hit into an unfixable
        // error instead of aborting the loop.
        DVTLogger.INSTANCE.logError(e);
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
      }
    }
  }
}
