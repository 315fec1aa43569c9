/*
 * Rewrites brace placement for each hit using two tokens from the hit's autofix info: the parent
 * element is the token before the brace and the element is the token at the brace. If the earlier
 * token ends in "}", the gap between the two is replaced with one space. Otherwise " {" goes right
 * after the earlier token and the original brace is deleted.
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

/**
 * Places the opening brace right after the preceding token, separated by a single space.
 * 
 */
public class Autofix_SVTB_1_5_3 extends VerissimoAutofix {
	
	// ----------------------------------------------
	// Public methods
	// ----------------------------------------------
	
	public Autofix_SVTB_1_5_3(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	// ----------------------------------------------
	// VerissimoAutofix implementation
	// ----------------------------------------------
	
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		try{
			// iterate through hits
			for (int i = 0; i < hits.size(); i++) {
				OVMComplianceCheckHit hit = hits.get(i);
				
				// get autofix info
				VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
				if (autofixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				// the line, character and length that we want to position the space
				// are given by the LiteralToken
				LiteralToken dist = (LiteralToken)autofixInfo.getParentElement();
				// Both tokens are cast without a type check, so the info must carry LiteralToken
				// values.
				LiteralToken weight = (LiteralToken)autofixInfo.getElement();
				
				if (dist==null || weight==null){
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				int distUnknowOffset = document.getLineOffset(dist.getLine()-1) + dist.getColumn() + dist.getLength();
				int weightOffset = document.getLineOffset(weight.getLine()-1) + weight.getColumn();
				// Number of characters between the end of the earlier token and the brace token,
				// which is the span a replacement overwrites.
				int diffLength = weightOffset - distUnknowOffset;
				
				// A preceding "}" means a closing brace followed by this token, so only the
				// whitespace between them changes.
				if (dist.getText().charAt(dist.getLength()-1)=='}'){
					addEdit(hit, file, new ReplaceEditParameters(this, distUnknowOffset,diffLength , " "));
				} else {
					InsertEditParameters insertEditParameters =  new InsertEditParameters(this, distUnknowOffset, " {");
					
					DeleteEditParameters removeEditParams;
					int offset = document.getLineOffset(weight.getLine()-1);
					int len = document.getLineLength(weight.getLine()-1);
					// If the brace is the only non-blank text on its line, the whole line
					// (including its delimiter) is removed so no empty line is left behind.
					if (weight.isFirstOnLine() && weight.getText().equals("{")
							&& document.get(offset, len).trim().equals("{")) {
						removeEditParams = new DeleteEditParameters(this, offset, len);
					} else {
						// Otherwise only the one "{" character is removed and the rest of that
						// line stays.
						removeEditParams = new DeleteEditParameters(this, weightOffset, 1);
					}
					
					// The insert and the delete are registered together through addEdits for this
					// hit.
					List editParams = new ArrayList<>();
					editParams.add(insertEditParameters);
					editParams.add(removeEditParams);
					addEdits(hit, file, editParams);
				}
			}
		} catch (BadLocationException e) {
			// The try wraps the whole loop, so a bad document position logs the error and skips
			// every remaining hit.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
