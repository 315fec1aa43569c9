/*
 * Deletes the semicolons reported by an SVTBIssues hit. The deleted range starts at the reported
 * offset and extends over each following ';' that is separated from the previous one only by
 * whitespace. Issues whose reparse stack is not empty came from a macro expansion and are reported
 * as UNFIXABLE with the issue's info text. Otherwise one delete edit per hit is added.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Implementation of the autofix for XVM.7.3.4
 * 
 * 
 */
public class Autofix_XVM_7_3_4 extends VerissimoAutofix {

  /**
   * Contructor.
   * 
   * @param compliance .
   * @param hits .
   */
  public Autofix_XVM_7_3_4(OVMComplianceCheck compliance, List<OVMComplianceCheckHit> hits) {
    super(compliance, hits);
  }

  @Override
  protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
    if (hits == null || hits.isEmpty()) {
      return;
    }

    for (OVMComplianceCheckHit hit : hits) {

      // The info and element come from getAutofixInfo and getElement.
      VerissimoAutofixAdditionalInfo i = hit.getAutofixInfo();
      if (i == null) {
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
        continue;
      }

      Object x = i.getElement();
      if (x instanceof SVTBIssues == false) {
        addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
        continue;
      }

      SVTBIssues hitObject = (SVTBIssues) x;

      if (hitObject.getReparseInfo() != null && hitObject.getReparseInfo().getReparseStackSize() > 0) {
        // the delete should be performed on the reparse info offset !
        VerissimoAutofixError err = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        err.setMessage("'" + hitObject.getInfo() + "' is called in another macro");
        addError(err);
        continue;
      }

      int start = hitObject.getOffset();
      // end tracks the last semicolon found, so it starts out at start itself.
      int end = start;

      int offset = start;
      int len = document.getLength();
      try {

        // For example, with ";  ;x" at offset 10, end moves to 10 and then to 13, the search stops
        // at 'x', and 4 characters are deleted. If the start character is not ';', exactly one
        // character is deleted.
        while (offset < len && document.getChar(offset) == ';') {
          end = offset;
          offset++;
          offset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, offset);
        }

      } catch (BadLocationException e) {
        // A location failure is only logged, and the delete still uses the end reached so far.
        DVTLogger.INSTANCE.logError(e);
      }

      addEdit(hit, file, new DeleteEditParameters(this, start, (end - start) + 1));
    }
  }

}
