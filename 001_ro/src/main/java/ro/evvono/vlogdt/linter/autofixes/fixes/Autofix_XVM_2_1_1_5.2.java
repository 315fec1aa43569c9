/*
 * Replaces a macro's class reference with the name of the class it points to. When the class has
 * parameters in its parameter port list, their names are appended as "#(a, b)". For each hit,
 * applyHits collects those port-list parameters and takes the first macro parameter as the
 * reference text. It picks the short name, or the full name when the reference contains "::", and
 * replaces the reference found at the first "(" after the start of the hit's line. A
 * BadLocationException is logged and that hit is reported as UNFIXABLE.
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

/**
 * Implementation of the autofix for XVM.2.1.1.5
 * 
 * 
 */
public class Autofix_XVM_2_1_1_5 extends VerissimoAutofix {

  /**
   * Contructor.
   * 
   * @param compliance .
   * @param hits .
   */
  public Autofix_XVM_2_1_1_5(OVMComplianceCheck compliance, List<OVMComplianceCheckHit> hits) {
    super(compliance, hits);
  }

  @Override
  protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
    if (hits == null || hits.isEmpty()) {
      return;
    }

    // The try sits inside the loop, so a location failure affects only the current hit.
    for (OVMComplianceCheckHit hit : hits) {

      try {

        VerissimoAutofixAdditionalInfo i = hit.getAdditionalInfo();
        if (i == null) {
          addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
          continue;
        }

        Object hitObject = i.getHitObject();
        if ((hitObject instanceof RfMacroRefInfo) == false) {
          addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
          continue;
        }

        Object pointsTo = i.getPointsTo();
        if ((pointsTo instanceof RfClass) == false) {
          addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
          continue;
        }

        List<RfField> paramsInPortList = new ArrayList<>();
        // Only local parameters flagged as belonging to the parameter port list are kept, in the
        // order getLocalParameters returns them.
        if (((RfClass) pointsTo).hasPortListParameters()) {
          List<RfField> localParams = ((RfClass) pointsTo).getLocalParameters();
          if (localParams != null && localParams.isEmpty() == false) {
            for (RfField p : localParams) {
              if (p.isInParameterPortList() == false) {
                continue;
              }
              paramsInPortList.add(p);
            }
          }
        }

        String fullName = ((RfClass) pointsTo).getFullName();
        String shortName = ((RfClass) pointsTo).getName();

        String macroRef = ((RfMacroRefInfo) hitObject).getParams()[0];

        // The length is taken before the "#" part is stripped, so the replaced range still covers
        // any original "#(...)" text.
        int refLength = macroRef.length();

        // For example, the reference "pkg::my_c #(8)" has a length of 14 and is trimmed to
        // "pkg::my_c" here; that result is used only for the "::" test below.
        if (((RfClass) pointsTo).hasPortListParameters()) {
          if (macroRef.indexOf("#") != -1) {

            String stripped = macroRef.substring(0, macroRef.indexOf("#"));
            macroRef = stripped.trim();
          }
        }

        // Hit lines are 1-based, so one is subtracted to get the document line. The search for "("
        // is bounded by the class's end offset.
        int start = document.getLineOffset(hit.getLine() - 1); // position the cursor on the macro-ref line
        int end = ((RfClass) pointsTo).getEndOffset();
        int rightPar = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", start, end, true);

        // use the full name when the reference is scoped
        String path = shortName;
        if (macroRef.contains("::") == true) {
          path = fullName;
        }

        // With port parameters WIDTH and DEPTH, the replacement becomes the chosen name followed
        // by "#(WIDTH, DEPTH)".
        if (paramsInPortList.isEmpty() == false) {
          // append the parameters of the parameter port list
          String params = paramsInPortList.stream().map(e -> e.getName()).collect(Collectors.joining(", ")); //$NON-NLS-1$
          path += "#(" + params + ")";
        }

        addEdit(hit, file, new ReplaceEditParameters(this, rightPar, refLength, path));
      } catch (BadLocationException e) {
        DVTLogger.INSTANCE.logError(e);
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
      }
    }
  }

}
