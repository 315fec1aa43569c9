/*
 * Builds a text replacement that swaps the privacy keyword of a class constructor; implementors
 * supply the current keyword and the new one through the two abstract methods. buildPrivacyEdit
 * finds the current keyword in the document. For a plain declaration it searches backward from the
 * declaration; for a declaration produced by a macro it searches forward from the macro's real
 * offset. It then wraps the span in a ReplaceEditParameters, and any lookup that fails returns
 * null, meaning no edit.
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
	String PROTECTED = "protected";
	String LOCAL     = "local";
	String PUBLIC    = "public";
	String NONE = "";

	
	/**
	 * Create an edit in order to change the class constructor privacy.
	 */
	default EditParameters buildPrivacyEdit(OVMComplianceCheckHit hit, IDocument doc, VerissimoAutofix autofix) {
		try {
			VerissimoAutofixAdditionalInfo ai = (VerissimoAutofixAdditionalInfo)hit.getAdditionalInfo();		
			if(ai == null) {
				return null;
			}
			
			// Only function elements are handled; any other element gives no edit.
			if(!(ai.getElement() instanceof RfFunction)) {
				return null;
			}
		
			RfFunction rf = (RfFunction)ai.getElement();
			RfDefElement declarationElem = (RfDefElement)rf.getDeclaration();
			
			String oldPrivacyValue = getCurrentPrivacy(rf);
			
			int start=-1, end=-1;
			// Without reparse info the declaration text is in the document itself, so the keyword
			// is searched backward from just before the declaration start down to offset 0.
			if(declarationElem.getReparseInfo() == null) {
				// not in a macro
				int constructStart = declarationElem.getStartOffset();
				
				// go backward to find the current privacy keyword
				start = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, oldPrivacyValue, 0, constructStart - 1, false, false);
				end = start + oldPrivacyValue.length(); 
			} else {
				// For a macro-produced declaration the search runs forward from the macro's real
				// offset to the document end; start is derived from end, so a keyword "protected"
				// ending at 120 gives start 111.
				String macroName = declarationElem.getReparseInfo().getLastReparseMacroName();
				VlogMacroZone mZone = rf.getMacroZone();
				if(mZone == null) {
					return null;
				}
				
				VlogMacroInfo mInfo = mZone.getMacroInfo(macroName);
				if(mInfo == null) {
					return null;
				}
				
				int offset = mInfo.getRealOffset();						
				end = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, oldPrivacyValue, offset, doc.getLength(), false);
				start = end - oldPrivacyValue.length();
			}
			
			// A failed search leaves end at -1, and no edit is built.
			if(start < -1 || end == -1) {
				return null;
			}
			
			String oldValue = doc.get(start, end - start);
			
			// The span holds exactly the old keyword, so the first replacement turns it into the
			// new keyword.
			String newValue = oldValue.replaceFirst(oldPrivacyValue, getNewPrivacy());
			
			return new ReplaceEditParameters(autofix, start, end - start, oldValue, newValue);
			
		} catch (BadLocationException e) {
			// Bad offsets are logged and the method falls through to return null.
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}

	
	public abstract String getCurrentPrivacy(RfFunction rf);
	
	public abstract String getNewPrivacy();
}
