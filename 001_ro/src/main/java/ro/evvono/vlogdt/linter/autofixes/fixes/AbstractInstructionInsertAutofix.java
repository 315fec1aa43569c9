package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Base autofix class for autofixes that insert an instruction in functions or member functions. The instruction gets inserted
 * after the last local field of the function or, when there are no locals, at the beginning of the function body. The actual
 * text inserted is decided by the {@link AbstractInstructionInsertAutofix#computeInsertText(RfFunction)} in extending classes.
 * 
 */
public abstract class AbstractInstructionInsertAutofix extends VerissimoAutofix {

	protected AbstractInstructionInsertAutofix(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {

		if (hits == null || hits.isEmpty()) {
			return;
		}

		// One manager serves every hit so each implementation file is loaded once, and it is
		// deactivated after the loop.
		DocumentManager documentManager = openDocumentManager();
		for (OVMComplianceCheckHit hit : hits) {
			try {

				// get the function for which the autofix needs to be applied
				VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
				if (info == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				Object payload = info.getElement();
				if (!(payload instanceof RfFunction)) {
					onUnfixable(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				RfFunction function = (RfFunction) payload;

				// perform sanity checks
				RfDefElement impl = function.getImplementation();
				if (impl == null) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("it has no implementation");
					addError(error);
					continue;
				}

				ParserPath implPP = impl.getParserPath();
				IDocument implDoc = documentManager.getDocument(implPP, getProject());
				IFile implFile = VerissimoAutofixUtils.getInstance().toFile(getProject(), implPP);

				String separator;
				// A body on one line gets its insert joined by a space, while a body on several
				// lines gets a newline.
				if (impl.getStartLine() == impl.getEndLine()) {
					separator = " ";
				} else {
					separator = "\n";
				}

				// check if the function has any local fields, we will insert the instruction after the last field defined
				List<RfField> fields = function.getFields();
				if (fields == null || fields.isEmpty()) {
					// there are no locals

					// put instruction at beginning of function (and accommodate functions that begin with an inline comment)
					int offset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(implDoc, ";", impl.getStartOffset(),
							implDoc.getLength(), true);
					// On a body spanning several lines, if that ';' is not followed by a line
					// break, a trailing comment on that line is skipped so the insert does not
					// land inside it.
					if (impl.getStartLine() != impl.getEndLine() && implDoc.getChar(offset - 1) != '\n') {
						offset = VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetIfInlineComment(implDoc, offset,
								implDoc.getLineOfOffset(offset));
					}

					// collect the start offsets of the non-argument members and of the hids to compute the indentation
					ArrayList<Integer> startOffsets = new ArrayList<>();
					if (function.getMembers() != null) {
						for (RfNamedElement member : function.getMembers()) {
							if (member instanceof RfField && ((RfField) member).isArgument()) {
								continue;
							}
							startOffsets.add(member.getStartOffset());
						}
					}
					Collection<RfHid> hids = LintUtils.findHidOccurrences(function, null);
					if (hids != null && !hids.isEmpty()) {
						startOffsets.addAll(hids.stream().map(e -> e.getOffset()).collect(Collectors.toList()));
					}

					String indent;
					// When there is nothing in the body to copy, a multi-line body uses the
					// header's indentation plus one tab; for example, a header indented by one tab
					// gives two tabs.
					if (startOffsets.isEmpty()) {
						if (impl.getStartLine() != impl.getEndLine()) {
							indent = DVTDocumentUtils.getLineIndent(impl.getStartOffset(), implDoc) + "\t";
						} else {
							indent = " ";
						}
						String stringToAdd = computeInsertText(function);
						if (stringToAdd == null) {
							continue;
						}
						addEdit(hit, implFile, new InsertEditParameters(this, offset, stringToAdd, indent, separator));
						continue;
					}

					// get first member of the function based on offset
					Integer min = -1;
					boolean first = true;
					for (Integer startOffset : startOffsets) {
						if (first) {
							first = false;
							min = startOffset;
							continue;
						}
						if (min != null && startOffset < min) {
							min = startOffset;
						}
					}

					if (min != null) {
						if (impl.getStartLine() != impl.getEndLine()) {
							indent = DVTDocumentUtils.getLineIndent(min, implDoc);
						} else {
							indent = " ";
						}
						String stringToAdd = computeInsertText(function);
						if (stringToAdd == null) {
							continue;
						}
						addEdit(hit, implFile, new InsertEditParameters(this, offset, stringToAdd, indent, separator));
					}

					continue;
				}
				// The local with the largest start offset is chosen, not the last one in list
				// order, since list order is not trusted to match source order.
				RfField lastField = null;
				boolean first = true;
				for (RfField field : fields) {
					if (first) {
						first = false;
						lastField = field;
						continue;
					}
					if (lastField != null && field.getStartOffset() > lastField.getStartOffset()) {
						lastField = field;
					}
				}

				if (lastField != null) {

					// Without a declaration there is no position to insert after, so the hit is
					// skipped and no error is recorded.
					if (lastField.getDeclaration() == null) {
						continue;
					}

					// there are locals

					// get the offset at which the instruction needs to be inserted
					int offset;
					String indent;
					if (impl.getStartLine() != impl.getEndLine()) {
						// The start of the line after the declaration's end line; line numbers are
						// zero-based here, so the declaration's own end line maps to the next
						// line's offset.
						offset = implDoc.getLineOffset(lastField.getDeclaration().getEndLine());
						String type = ((IDocumentExtension3) implDoc).getContentType("__vlog_partitioning",
								offset, false);
						// the offset is not at the start of a line or it falls inside a comment
						if (implDoc.getChar(offset - 1) != '\n' || type.equals("__vlog_ml_comment")
								|| type.equals("__vlog_sl_comment")) {
							// if there is a comment at the end of the line, move the offset after the comment
							offset = VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetIfInlineComment(implDoc, offset,
									implDoc.getLineOfOffset(offset));
						}
						// use the indentation of the last declaration
						indent = DVTDocumentUtils.getLineIndent(lastField.getDeclaration().getStartOffset(), implDoc);
					} else {
						// prepare for one line function
						offset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(implDoc, ";",
								lastField.getDeclaration().getStartOffset(), implDoc.getLength(), true);
						indent = " ";
					}

					String stringToAdd = computeInsertText(function);
					if (stringToAdd == null) {
						continue;
					}

					addEdit(hit, implFile, new InsertEditParameters(this, offset, stringToAdd, indent, separator));
				}

			} catch (BadLocationException | BadPartitioningException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		documentManager.deactivate();

	}

	/**
	 * A failed activation is swallowed, and the manager is still used to fetch documents.
	 */
	private DocumentManager openDocumentManager() {
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();
		} catch (IllegalStateException e) {
			// activation failure is ignored, the manager is used as it is
		}
		return documentManager;
	}

	/**
	 * Notifies the extending class that a hit cannot be fixed.
	 * 
	 * @param verissimoAutofixError the error describing the unfixable hit
	 */
	protected void onUnfixable(VerissimoAutofixError verissimoAutofixError) {

	}

	/**
	 * Returns the instruction to be inserted for the given function.
	 * 
	 * @param function the function in which the instruction is inserted
	 * @return the text to insert, or null to skip the hit
	 */
	protected abstract String computeInsertText(RfFunction function);

}
