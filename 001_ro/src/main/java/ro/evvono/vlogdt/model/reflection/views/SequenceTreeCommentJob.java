/*
 * Produces a shortened comment text for a tree element wrapper through one shared job instance
 * from getInstance. getComment activates a DocumentManager, looks up the comment through the
 * inherited findComment, and abbreviates it to COMMENT_LENGTH.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;

public class SequenceTreeCommentJob extends SequenceTreeCommentJobCommon {
  private static SequenceTreeCommentJob instance;

  private SequenceTreeCommentJob(String name) {
    super(name);
  }

  public static SequenceTreeCommentJob getInstance() {
    // Created on the first call and reused afterwards.
    if (instance == null) {
      instance = new SequenceTreeCommentJob(JOB_NAME);
    }
    return instance;
  }

  public void onWrapperChanged(final IDVTElementWrapper wrapper) {}

  public String getComment(IDVTElementWrapper wrapper) {
    DocumentManager m = new DocumentManager();
    try {
      // The manager is deactivated in the finally block on every path, including the early return
      // and exceptions.
      m.activate();

      AtomicReference<String> comment = findComment(wrapper, m);
      // A null reference means no comment was found.
      if (comment == null) {
        return null;
      }

      return ViewsUtilsCommon.abbreviateText(comment.get(), COMMENT_LENGTH, true);
    } catch (BadLocationException | BadPartitioningException e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      m.deactivate();
    }
    return null;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    return null;
  }
}
