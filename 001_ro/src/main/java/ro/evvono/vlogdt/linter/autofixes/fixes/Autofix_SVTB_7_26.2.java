/*
 * Deletes a function or task definition reported by a check, together with its extern prototype
 * when it has one. Each hit's data must be a function whose implementation is a function
 * definition. The deletion range starts from the parsed offsets and widens backward to the opening
 * keyword. For non-extern definitions it widens further back over any virtual, static, protected
 * or local qualifier. It also widens forward to the end keyword and an optional end label, then to
 * whole-line indentation and trailing whitespace. The prototype is deleted in the file resolved
 * from its parser path, from the preceding "extern" to the next semicolon.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

public class Autofix_SVTB_7_26 extends VerissimoAutofix {

	public Autofix_SVTB_7_26(OVMComplianceCheck check,
			List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file,
			IDocument doc) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			//retrieve the additional info
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			if (!(additionalInfo.getData() instanceof RfFunction)) {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			RfFunction function = (RfFunction) additionalInfo.getData();
			RfDefElement implementation = function.getImplementation();
			RfDefElement prototype = function.getPrototype();
			// A missing implementation, or one that is not a function definition, is unfixable. A
			// missing prototype is allowed.
			if (!(implementation instanceof RfFunctionDef)) {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			//compute the range to delete
			int startOffset = implementation.getStartOffset();
			int endOffset = implementation.getEndOffset();
			
			int realStartOffset = -1;
			int realEndOffset = -1;
			String startString = "";
			String endString = "";
			// Constructors share the function/endfunction keywords. Anything that is neither a
			// function, a constructor nor a task is skipped, and no edit or error is recorded for
			// it.
			if (function.isFunction() || function.isConstructor()) {
				startString = "function";
				endString = "endfunction";
			} else if (function.isTask()) {
				startString = "task";
				endString = "endtask";
			} else {
				continue;
			}
			// Searches backward from one character before the implementation start for the opening
			// keyword. Without qualifiers, the range begins there.
			realStartOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, startString, 0, startOffset - 1, false);
			//qualifiers are searched backward from the function/task keyword
			int keywordOffset = realStartOffset;
			// Extern definitions skip the qualifier search and start at the keyword. For the
			// others, each search begins at keywordOffset and only a smaller offset is kept. The
			// range therefore starts at the qualifier furthest back: for "virtual protected
			// function", it starts at "virtual".
			if(!function.isExtern()){
				if(function.hasVirtualQualifier()){
					int backwardOffsetFor = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "virtual", 0, keywordOffset, false);
					if (backwardOffsetFor < realStartOffset) {
						realStartOffset = backwardOffsetFor;
					}
				}
				if(function.hasObjectStaticQualifier()){
					int backwardOffsetFor = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "static", 0, keywordOffset, false);
					if (backwardOffsetFor < realStartOffset) {
						realStartOffset = backwardOffsetFor;
					}
				}
				if(function.isProtected() || function.isPrivate()){
					// A private function is written with "local", so that is the word searched
					// for.
					String modifier = function.isProtected() ? "protected" : "local";
					int backwardOffsetFor = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, modifier, 0, keywordOffset, false);
					if (backwardOffsetFor < realStartOffset) {
						realStartOffset = backwardOffsetFor;
					}
				}
			}
			
			// Searches forward from the implementation end, up to the end of the document, for the
			// closing keyword.
			realEndOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, endString, endOffset, doc.getLength(), false);
			//include an end label (": name") following the end keyword
			if(((Character) DVTDocumentUtils.findNonWhitespaceCharAndOffset(doc, realEndOffset, true, "__vlog_partitioning")[0]).compareTo(':') == 0){
				// With an end label such as "endfunction : build", the range is extended by a
				// forward search for the function name, starting from the closing keyword.
				realEndOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, function.getName(), realEndOffset, doc.getLength(), false);
			}
			
			//check if this is the only element in the line(append on to the start and the end)
			realStartOffset = VerissimoAutofixEditsUtils.INSTANCE.getStartOffsetWithIndentationIfAloneOnLine(realStartOffset, doc);
			realEndOffset = VerissimoAutofixEditsUtils.INSTANCE.grabWhitespacesUntilNonWhitespaceOrEndLine(realEndOffset, doc);
			// The length is end minus start. For example, a start of 120 and an end of 310 delete
			// 190 characters.
			DeleteEditParameters deleteEditParams = new DeleteEditParameters(this, realStartOffset, realEndOffset - realStartOffset);
			addEdit(hit, file, deleteEditParams);
			//if this function has a prototype delete it as well
			if(prototype!= null){
				// The prototype's file and document are resolved from its parser path within the
				// project, so the prototype may be deleted in a different file from the body.
				IFile prototypeFile = VerissimoAutofixUtils.getInstance().resolveFile(getProject(), prototype.getParserPath());
				IDocument prototypeDoc = VerissimoAutofixUtils.getInstance().openDocument(getProject(), prototype.getParserPath());
				//delete the prototype
				startOffset = prototype.getStartOffset();
				endOffset = prototype.getEndOffset();
				// The prototype range runs back to the "extern" keyword and forward to the next
				// ";" after the prototype's end. It is then widened the same way as the body.
				realStartOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(prototypeDoc, "extern", 0, startOffset, false, false);
				realEndOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(prototypeDoc, ";",  endOffset,  prototypeDoc.getLength(), false);
				//check if this is the only element in the line(append on to the start and the end)
				realStartOffset = VerissimoAutofixEditsUtils.INSTANCE.getStartOffsetWithIndentationIfAloneOnLine(realStartOffset, prototypeDoc);
				realEndOffset = VerissimoAutofixEditsUtils.INSTANCE.grabWhitespacesUntilNonWhitespaceOrEndLine(realEndOffset, prototypeDoc);
				deleteEditParams = new DeleteEditParameters(this, realStartOffset, realEndOffset - realStartOffset);
				addEdit(hit, prototypeFile, deleteEditParams);
			}
		}
	}

}
