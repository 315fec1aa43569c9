/*
 * Joins two tokens from each hit's additional info onto one line; the token held as second ends
 * before the token held as first starts. When the second token's text ends in '}', the gap between
 * them becomes one space. Otherwise " {" is inserted after the second token, and either the first
 * token's whole line is deleted (when it is a lone "{") or only its first character is. Hits
 * without info or without either token are reported unfixable. A bad location logs the exception
 * and skips all remaining hits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.utils.LiteralToken;

public class Autofix_SVTB_1_5_3 extends VerissimoAutofix {
	
	public Autofix_SVTB_1_5_3(OVMComplianceCheck parentCheck, List<OVMComplianceCheckHit> hits) {
		super(parentCheck, hits);
	}
	
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hitList, IFile file, IDocument doc) {
		if(hitList == null || hitList.isEmpty()) {
			return;
		}
		
		try {
			for(int i = 0; i < hitList.size(); i ++) {
				OVMComplianceCheckHit hit = hitList.get(i);
				
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
				
				if(additionalInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				} else {
					LiteralToken fSubstmt = (LiteralToken) additionalInfo.getFirst();
					LiteralToken lSubstmt = (LiteralToken) additionalInfo.getSecond();
					
					if(fSubstmt != null && lSubstmt != null) {
						int lSubstmtLine = lSubstmt.getLine() - 1;
						int fSubstmtLine = fSubstmt.getLine() - 1;
						
						int insertOffset = doc.getLineOffset(lSubstmtLine) + lSubstmt.getColumn() + lSubstmt.getLength();
						int removeOffset = doc.getLineOffset(fSubstmtLine) + fSubstmt.getColumn();
						
						// Positive only when the first token starts after the second one ends;
						// this is the whitespace span between them.
						int removeLength = removeOffset - insertOffset;
						
						String insertString = " ";
						
						// Example: "}" then a newline and indentation before the first token
						// collapses to "} " followed by that token.
						if(lSubstmt.getText().charAt(lSubstmt.getLength() - 1) == '}') {
							//the token already ends with '}'
							ReplaceEditParameters replaceParameters = new ReplaceEditParameters(this,
									insertOffset, removeLength, insertString);

							addEdit(hit, file, replaceParameters);
						} else {
							InsertEditParameters insertParameters = new InsertEditParameters(this, insertOffset, " {");
							
							DeleteEditParameters deleteParameters;
							
							// getLineLength counts the line delimiter, so deleting the whole lone
							// "{" line leaves no blank line behind.
							if(fSubstmt.isAloneOnLine() && fSubstmt.getText().equals("{")) {
								int removeLineOffset = doc.getLineOffset(fSubstmtLine);
								int removeLineLength = doc.getLineLength(fSubstmtLine);
								
								deleteParameters = new DeleteEditParameters(this, removeLineOffset, removeLineLength);
							} else {
								deleteParameters = new DeleteEditParameters(this, removeOffset, 1);
							}
							
							// The insert and the delete are passed in a single addEdits call for
							// the same hit.
							List editList = new ArrayList<>();
							
							editList.add(insertParameters);
							editList.add(deleteParameters);
							
							addEdits(hit, file, editList);
						}
					} else {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					}
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
