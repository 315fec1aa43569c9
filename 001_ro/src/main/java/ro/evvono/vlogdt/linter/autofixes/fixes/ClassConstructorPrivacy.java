/*
 * Shared logic for autofixes that rewrite the privacy keyword in front of a function: an
 * implementer supplies the text to look for in a given function and the text to put in its place,
 * and createEdit turns a hit into a single replacement edit. The edit is located either just
 * before the function's own declaration text or, when the declaration came from a macro expansion,
 * in the source of that macro. Any missing piece yields null rather than an error, so the caller
 * decides how to report it.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public interface ClassConstructorPrivacy {
  
  /**
   * Keyword texts that implementers can return from getSearchText and getReplacementText.
   */
  String privacyLocal = "local";
  String privacyProtected = "protected";
  String privacyNone = "";
  String privacyPublic = "public";
  
  String getSearchText(RfFunction rfFunction);

  String getReplacementText();
  
  default EditParameters createEdit(OVMComplianceCheckHit hit, IDocument document, VerissimoAutofix ofix) {
    try {
      VerissimoAutofixAdditionalInfo addInfo = hit.getAutofixInfo();
  
      if (addInfo == null) {
        return null;
      }
      
      if (!(addInfo.getElement() instanceof RfFunction)) {
        return null;
      }
  
      RfFunction rf = (RfFunction) addInfo.getElement();
      RfDefElement decl = rf.getDeclaration();
  
      String textSearch = getSearchText(rf);
  
      int startoffset = -1;
      int endoffset = -1;
  
      // First, handle the case when this function is inserted directly,
      // did not come from other macro source files
      if (decl.getReparseInfo() == null) {
        // The keyword precedes the declaration, so the search runs backward from just before the
        // declaration's start toward the document's beginning, and the match start plus the text
        // length gives the end.
        startoffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, textSearch, 0, 
            decl.getStartOffset() - 1, false, false);
        endoffset = startoffset + textSearch.length();
      } else {
        String macroName = decl.getReparseInfo().getLastReparseMacroName();
        
        // Find the macro zone
        VlogMacroZone mz = rf.getMacroZone();
        if(mz == null) {
          return null;
        }

        // find the macro info for the necessary macro
        VlogMacroInfo macroInfo = mz.getMacroInfo(macroName);
        
        if(macroInfo == null) {
          return null;
        }
  
        // The search is operated from the macro offset
        int macroBodyStartOffset = macroInfo.getRealOffset();
        int macroBodyEndOffset = document.getLength();
        // This forward search returns the end of the match, so the start is found by subtracting
        // the text length; the search may run past the macro body up to the end of the document.
        endoffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, textSearch, 
            macroBodyStartOffset, macroBodyEndOffset, false);
        startoffset = endoffset - textSearch.length();
      }
  
      if ((startoffset < -1) || (endoffset == -1)) {
        return null;
      }
  
      String oldText = document.get(startoffset, endoffset - startoffset);
      // replaceFirst treats the search text as a regular expression and the replacement as a
      // replacement pattern, so characters such as '$' or '\' in either are interpreted rather
      // than copied.
      String newText = oldText.replaceFirst(textSearch, getReplacementText());
      // The edit spans exactly the matched text and carries both the old and the new content.
      ReplaceEditParameters params = new ReplaceEditParameters(ofix,
          startoffset,
          endoffset - startoffset,
          oldText,
          newText, null);
      
      return params;
      
    } catch (BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
    return null;
  }
  
}
