/*
 * Removes whole macro definitions flagged by the check. For each hit it takes the macro's parsed
 * location, widens it backward to the `define keyword that opens it, and queues one delete edit
 * covering that span. A hit is recorded as an unfixable error and left untouched when it has no
 * macro info, or when its macro has a reparse element, meaning the failure sits inside a macro
 * definition.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class Autofix_SVTB_31_2_0 extends VerissimoAutofix {

   public Autofix_SVTB_31_2_0(OVMComplianceCheck issue, List<OVMComplianceCheckHit> hits) {
      super(issue, hits);
   }

   /**
    * Offsets come only from hitDocument; fileNotUsed is only passed through to addEdit.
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
         if (!(info instanceof VlogMacroInfo)) {
            addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
            continue;
         }

         VlogMacroInfo macroInfo = (VlogMacroInfo) info;
         if (macroInfo.getReparseElement() != null) {
            VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
            error.setDetail("the failure is inside a macro definition");
            addError(error);
            continue;
         }

         int start = macroInfo.getRealOffset();
         // The macro's end real offset is inclusive, so adding one gives an exclusive end; a macro
         // at real offsets 20..45 yields end 46.
         int end = macroInfo.getEndRealOffset() + 1;
         // Searching backward from the macro start toward offset 0 pulls the `define keyword into
         // the deletion; with `define at 10 and end 46, the edit deletes 36 characters starting at
         // 10.
         int defineStart = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(hitDocument, "`define", 0, start, false);

         addEdit(hit, fileNotUsed, new DeleteEditParameters(this, defineStart, end - defineStart));
      }
   }

}
