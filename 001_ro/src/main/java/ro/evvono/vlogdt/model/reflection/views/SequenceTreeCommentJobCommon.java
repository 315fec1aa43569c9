/*
 * Abstract Eclipse Job base that finds the comment text shown for a call in a sequence tree.
 * findComment reads the call's MethodCallAdditionalInfo and opens its source document through the
 * DocumentManager. It takes a start offset from the call's line and an end offset that depends on
 * the call kind, then reads the comment text around that range with getPartitionText. When that
 * text is blank, it falls back to getHidComment or getFieldComment.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Base class for sequence tree comment jobs. Contains common methods and values
 */
public abstract class SequenceTreeCommentJobCommon extends Job {

	protected static final String JOB_NAME = "UVM_SEQ_TREE_COMMENT_JOB";
	/**
	 * Passed to scanForChar as the limit when searching for the ';' that ends a method call.
	 */
	protected static final int COMMENT_LENGTH = 100;

	protected SequenceTreeCommentJobCommon(String name) {
		super(name);
	}

	/**
	 * Returns the comment of the field that owns the hid's parent, or an empty string when the hid
	 * is null, has no parent, or the parent's element is not an RfField.
	 */
	protected String getHidComment(RfHid hid) {
		if (hid == null) {
			return "";
		}
		Hid parent = hid.getParentHid();
		if (parent == null) {
			return "";
		}
		IRfNamedElement elem = parent.getElement();
		if (!(elem instanceof RfField)) {
			return "";
		}
		return getFieldComment((RfField) elem);
	}

	/**
	 * The field's own comment wins unless it is only whitespace; otherwise the comment of its
	 * associated type is used, or an empty string when there is no such type.
	 */
	protected String getFieldComment(RfField field) {
		String comment = field.getComment();
		if (!comment.trim().isEmpty()) {
			return comment;
		}
		IRfNamedElement type = field.getAssociatedType();
		if (type == null) {
			return "";
		}
		return type.getComment();
	}

	/**
	 * Joins the line comment found at endOffset with the comment ending just before offset, then
	 * cleans the joined text. Starting at offset - 1 makes the backward search begin before the
	 * call's first character.
	 */
	protected String getPartitionText(IDocument doc, int offset, int endOffset) {
		return BaseUtils.cleanCommentText(
				BaseUtils.joinDescriptions(DVTDocumentUtils.getLineCommentAtOffset(doc, endOffset, "__vlog_partitioning"),
						DVTDocumentUtils.getCommentBefore(doc, offset - 1, "__vlog_partitioning")));
	}

	/**
	 * Finds the comment of a sequence tree call: the comment text around the call
	 * in its source, or else the comment of the call's hid field or of the call's
	 * field.
	 */
	protected AtomicReference<String> findComment(IDVTElementWrapper call, DocumentManager documentManager)
			throws BadLocationException, BadPartitioningException {
		// Returns null, not an empty reference, when the call carries no MethodCallAdditionalInfo,
		// so callers must check for both.
		Object obj = call.getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_METHOD_CALL_INFO);
		if (!(obj instanceof MethodCallAdditionalInfo)) {
			return null;
		}
		MethodCallAdditionalInfo info = (MethodCallAdditionalInfo) obj;
		ParserPath path = new ParserPath(info.getName());
		IDocument doc = documentManager.getDocumentWithPartitioner(path, false, info.getProject());
		int startOffset = doc.getLineOffset(info.getLine() - 1);
		// Stays -1 when the call kind matches no case or no hid offset is found, and is still
		// passed on to getPartitionText.
		int endOffset = -1;
		switch (info.getCallType()) {
		case METHOD_CALL:
			int hidOffset = VlogUVMSequenceTreeUtils.getHidOffset(info.getHid());
			if (hidOffset != -1) {
				endOffset = DVTDocumentUtils.scanForChar(';', hidOffset, true, COMMENT_LENGTH, doc, "__vlog_partitioning");
			}
			if (endOffset != -1) {
				// Moving one character past the ';' lets a line comment after the statement be
				// read at endOffset.
				endOffset++; // skip ;
			}
			break;
		case MACRO: {
			// A macro call ends at the closing parenthesis that follows the call's line start.
			endOffset = VlogUVMSequenceTreeUtils.findClosingParenEnd(doc, startOffset, "__vlog_partitioning");
			break;
		}
		case FORK_OR_PROCESS:
			// Fork and process entries end at the end of the line.
			endOffset = VlogUVMSequenceTreeUtils.findLineEnd(doc, startOffset, "__vlog_partitioning");
			break;
		default:
			break;
		}
		AtomicReference<String> result = new AtomicReference<String>(getPartitionText(doc, startOffset,
				endOffset));
		// Check if comment found
		if (result.get() == null || result.get().trim().isEmpty()) {
			// A hid, when present, decides the fallback even if its comment is empty; the field is
			// used only when there is no hid.
			result.set(info.getHid() != null ? getHidComment(info.getHid()) : info.getField() != null ? getFieldComment(info
					.getField()) : "");
		}
		return result;
	}

}
