/*
 * Deletes each flagged function or task. The definition is removed from the hit's file, starting
 * at its leading qualifiers and running through the closing keyword and any end label. When the
 * function also has a prototype, the text from the prototype's extern keyword to its semicolon is
 * removed from the prototype's own file. Offsets come from keyword searches run backward and
 * forward from the parser's element offsets, then widened by helper calls for indentation and
 * trailing whitespace.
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

/**
 * Autofix for check SVTB 7.26, class {@link Autofix_SVTB_7_26}.
 * 
 */
public class Autofix_SVTB_7_26 extends VerissimoAutofix{

	/**
	 * Instantiates a new autofix_ SVT b_7_26.
	 *
	 * @param check                 the check
	 * @param hits the hits
	 */
	public Autofix_SVTB_7_26(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		// A null or empty list returns without recording any error.
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo verissimoFixInfo = hit.getAutofixInfo();
			if (verissimoFixInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// The element must be an RfFunction whose implementation is an RfFunctionDef; anything
			// else is recorded as UNFIXABLE.
			if (!(verissimoFixInfo.getElement() instanceof RfFunction)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			RfFunction function = (RfFunction)verissimoFixInfo.getElement();
			
			// The implementation is what gets deleted; the prototype may be null, in which case
			// only the definition is removed.
			RfDefElement functionDecl = function.getImplementation();
			RfDefElement functionProto = function.getPrototype();
			
			if (!(functionDecl instanceof RfFunctionDef)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// find function definition edits
			int startDeclOffset = functionDecl.getStartOffset();
			int endDeclOffset = functionDecl.getEndOffset();
			String openWord = null, closeWord = null;
			// Constructors use the function and endfunction keywords. A function that is neither a
			// function, a constructor nor a task is skipped with no error recorded.
			if (function.isFunction() || function.isConstructor()) {
				openWord = "function";
				closeWord = "endfunction";
			} else if (function.isTask()) {
				openWord = "task";
				closeWord = "endtask"; 
			} else {
				continue;
			}
			
			// find start offset
			int startOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, openWord, 0, startDeclOffset-1, false);
			
			// tempOffset keeps the open keyword's position so each qualifier search starts from
			// there. startOffset only moves backward, ending at the earliest qualifier found: for
			// "protected virtual function" with protected at 0 and virtual at 10, the start
			// becomes 0, whatever order the checks run in.
			int tempOffset = startOffset;
			
			// The qualifier searches run only for non-extern functions; for extern ones the
			// deletion starts at the open keyword.
			if (!function.isExtern()) {
				if (function.hasVirtualQualifier()) {
					int offset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, "virtual", 0, tempOffset, false);
					if (offset < startOffset) {
						startOffset = offset;
					}
				}
				if (function.hasObjectStaticQualifier()) {
					int offset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, "static", 0, tempOffset, false);
					if (offset < startOffset) {
						startOffset = offset;
					}
				}
				if (function.isProtected() || function.isPrivate()) {
					// Private access is written with the SystemVerilog keyword local.
					String access = function.isProtected() ? "protected" : "local";
					int offset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, access, 0, tempOffset, false);
					if (offset < startOffset) {
						startOffset = offset;
					}
				}
			}

			// find end offset
			int endOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, closeWord, endDeclOffset, document.getLength(), false);
			// The next non-whitespace character after the closing keyword is checked; a ':' marks
			// an end label such as "endfunction : name", so the end is moved to where a forward
			// search finds the function's name.
			Object[] info = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, endOffset, true, "__vlog_partitioning");
			if ((char)info[0] == ':') {
				endOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, function.getName(), endOffset, document.getLength(), false);
			}
			
			// add edits for the function definition
			startOffset = VerissimoAutofixEditsUtils.INSTANCE.getStartOffsetWithIndentationIfAloneOnLine(startOffset, document);
			endOffset = VerissimoAutofixEditsUtils.INSTANCE.grabWhitespacesUntilNonWhitespaceOrEndLine(endOffset, document);
			addEdit(hit, file, new DeleteEditParameters(this, startOffset, endOffset - startOffset));
			
			
			// if prototype, find prototype elements edits
			if (functionProto != null) {
				// must delete extern declaration
				IFile protoFile = VerissimoAutofixUtils.getInstance().toFile(getProject(), functionProto.getParserPath());
				// The prototype can live in a different file, so both the IFile and the document
				// are looked up by the prototype's parser path, and its offsets are measured in
				// that document.
				IDocument protoDocument = VerissimoAutofixUtils.getInstance().openDocument(getProject(), functionProto.getParserPath());
				
				// The deletion runs backward from the prototype start to the extern keyword and
				// forward from its end to the semicolon.
				int startProtoOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(protoDocument, "extern", 0, functionProto.getStartOffset(), false, false);
				int endProtoOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(protoDocument, ";", functionProto.getEndOffset(), protoDocument.getLength(), false);
				
				// add edits for the function prototype
				startProtoOffset = VerissimoAutofixEditsUtils.INSTANCE.getStartOffsetWithIndentationIfAloneOnLine(startProtoOffset, protoDocument);
				endProtoOffset = VerissimoAutofixEditsUtils.INSTANCE.grabWhitespacesUntilNonWhitespaceOrEndLine(endProtoOffset, protoDocument);
				addEdit(hit, protoFile, new DeleteEditParameters(this, startProtoOffset, endProtoOffset - startProtoOffset));
			}
		}
	}
}
