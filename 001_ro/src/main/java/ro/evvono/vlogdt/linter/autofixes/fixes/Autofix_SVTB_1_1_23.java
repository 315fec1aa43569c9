/*
 * For each hit carrying an RfInterface, moves its local ports onto their own lines, apart from the
 * enclosing parentheses. It inserts a line delimiter after the '(' before the first port, and
 * another near the ')' after the last port, each followed by the indentation of the matching port
 * line. Each hit has its own try block, so a BadLocationException is logged, only that hit is
 * marked UNFIXABLE, and the loop continues. A hit without RfInterface info, or an interface
 * without local ports, is also reported UNFIXABLE.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * Puts the ports of an interface on lines separate from the enclosing parentheses.
 */
public class Autofix_SVTB_1_1_23 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_23(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		
		if(hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				try {
					VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();	
					
					if(info == null) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					} else {			
						Object additionalInfo = info.getElement();
					
						if(!(additionalInfo instanceof RfInterface)) {
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						} else {
							
							RfInterface interf = ((RfInterface) additionalInfo);
							
							// Ports are used in list order; only the first and last entries are
							// read, each cast to RfPort.
							List<IRfPortElement> ports = new ArrayList<>(interf.getLocalPorts());
						
							if(ports != null && !ports.isEmpty()) {
								// the line delimiter of the document
								String eol = doc.getLineDelimiter(0);
								String indentationAdd = "";
								
								RfPort firstPort = (RfPort) ports.get(0);
								
								// get the start offset of the first port
								int firstPortStart = firstPort.getStartOffset();
								
								// get the indentation of the port
								int line = firstPort.getLine() - 1;
								int entityStartLine = doc.getLineOffset(line);
								String lineIndentation = VerissimoAutofixEditsUtils.INSTANCE.getIndent(entityStartLine, doc);
								
								// search previous '(' char then put the port to a new line after that
								int paranthesis = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "(", entityStartLine - 1, firstPortStart, false);
							
								// The search runs from one character before the port line's start
								// up to the port. Only a '(' at or after that line start gets a
								// break after it, so a '(' that already ends the previous line is
								// left alone.
								if(paranthesis >= entityStartLine) {
									addEdit(hit, file, new InsertEditParameters(this, paranthesis + 1, eol, indentationAdd, lineIndentation), true);
								}
								
								RfPort lastPort = (RfPort) ports.get(ports.size() - 1);	
								
								// get the last port end offset
								int lastPortEnd = lastPort.getEndOffset();
								
								// get the length and start offset of the line where the last port ends
								int lastPortEndLine = doc.getLineLength(lastPort.getEndLine() - 1);
								int lineStartOffset = doc.getLineOffset(lastPort.getEndLine() - 1);
								
								// get the end line indentation
								String lineIndentation2 = VerissimoAutofixEditsUtils.INSTANCE.getIndent(lineStartOffset, doc);
								
								// search the next ')'
								int paranthesis2 = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ")", lastPortEnd, lineStartOffset + lastPortEndLine, true);
								
								// A ')' found before the end of the last port's line, whose length
								// includes the delimiter, lies on that line and gets a break;
								// otherwise no edit is added.
								if(paranthesis2 < lineStartOffset + lastPortEndLine) {
									addEdit(hit, file, new InsertEditParameters(this, paranthesis2 - 1, eol, indentationAdd, lineIndentation2), true);
								}
									
							} else {
								// An interface with no local ports leaves nothing to move, so the
								// hit is reported instead of silently dropped.
								addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							}
						}	
					}
				} catch(BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
					// Recording the hit as UNFIXABLE as well as logging keeps the failure visible
					// while later hits are still processed.
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				}
			}
		}
	}
}
