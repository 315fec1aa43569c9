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
 * Shared lookup for the comment shown next to a sequence tree call: the source text near the call
 * first, then the comment of the field or its type.
 */
public abstract class SequenceTreeCommentJobCommon extends Job {
  protected static final int COMMENT_LENGTH = 100;
  protected static final String JOB_NAME = "UVM_SEQ_TREE_COMMENT_JOB";

  protected SequenceTreeCommentJobCommon(String name) {
    super(name);
  }
  
  protected String getHidComment(RfHid hid) {
    if (hid == null) {
      return "";
    }

    Hid parent = hid.getParentHid();
    if (parent == null) {
      return "";
    }

    IRfNamedElement parentElement = parent.getElement();
    // Only a field parent can carry a comment; anything else gives "".
    if (!(parentElement instanceof RfField)) {
      return "";
    }

    return getFieldComment((RfField) parentElement);
  }

  protected String getFieldComment(RfField field) {
    String fieldComment = field.getComment();

    // This assumes getComment never returns null. A blank comment falls back to the comment of the
    // field's declared type.
    if (!fieldComment.trim().isEmpty()) {
      return fieldComment;
    }

    IRfNamedElement associatedType = field.getAssociatedType();
    if (associatedType == null) {
      return "";
    }

    return associatedType.getComment();
  }

  protected String getPartitionText(IDocument document, int lineNumber, int commentPosition) {
    // The trailing comment after the position is joined with the comment above the line;
    // lineNumber is 1-based, so it is converted here.
    String comment = BaseUtils.join(
        DVTDocumentUtils.getCommentAfterOffset(document, commentPosition, "__vlog_partitioning"),
        DVTDocumentUtils.getCommentBeforeLine(document, lineNumber - 1, "__vlog_partitioning")
    );
    return DVTDocumentUtils.cleanComment(comment);
  }

  protected AtomicReference<String> findComment(IDVTElementWrapper wrapper, DocumentManager m)
      throws BadLocationException, BadPartitioningException {
    Object additionalInfo = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_METHOD_CALL_INFO);
    if (!(additionalInfo instanceof MethodCallAdditionalInfo)) {
      return null;
    }
    MethodCallAdditionalInfo callInfo = (MethodCallAdditionalInfo) additionalInfo;

    IDocument document = m.getDocumentWithPartitioner(new ParserPath(callInfo.getName()), false, callInfo.getProject());
    // Call lines are 1-based while document lines are 0-based.
    int lineOffset = document.getLineOffset(callInfo.getLine() - 1);
    int commentPosition = -1;
    switch (callInfo.getCallType()) {
      case METHOD_CALL:
        int hidOffset = VlogUVMSequenceTreeUtils.getHidOffset(callInfo.getHid());
        if (hidOffset != -1) {
          commentPosition = DVTDocumentUtils.findChar(';', hidOffset, true, COMMENT_LENGTH, document, "__vlog_partitioning");
        }
        if (commentPosition != -1) {
          // This moves past the ';' so the trailing comment is read from after the statement end;
          // -1 stays -1.
          commentPosition += 1;
        }
        break;

      case MACRO:
        commentPosition = VlogUVMSequenceTreeUtils.getMacroCommentOffset(document, lineOffset, "__vlog_partitioning");
        break;

      case FORK_OR_PROCESS:
        commentPosition = VlogUVMSequenceTreeUtils.getForkCommentOffset(document, lineOffset, "__vlog_partitioning");
        break;
    }

    AtomicReference<String> comment = new AtomicReference<String>(getPartitionText(document, callInfo.getLine(), commentPosition));
    // Empty source text falls back to the hid's parent field, then the call's field, and otherwise
    // "", so the result returned here always holds a non-null string.
    if (comment.get() == null || comment.get().trim().isEmpty()) {
      if (callInfo.getHid() != null) {
        comment.set(getHidComment(callInfo.getHid()));
      } else if (callInfo.getField() != null) {
        comment.set(getFieldComment(callInfo.getField()));
      } else {
        comment.set("");
      }
    }
    return comment;
  }
}
