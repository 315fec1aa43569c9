/*
 * Adapts a scanned Book to the Eclipse help IToc interface, so the help system reads the book's
 * label, href and topics through Topic wrappers around the TocEntry tree.
 */
package ro.evvono.dvt.help;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;

public class Toc implements IToc {

  private Book fBook;

  private Topic fTopic = null;

  public Toc(Book book) {
    fBook = book;
  }

  @Override
  public ITopic getTopic(String href) {
    // The href argument is ignored: every call returns the same Topic, created on first use, that
    // wraps the whole book.
    if (fTopic == null)
      fTopic = new Topic(fBook);
    return fTopic;

  }

  @Override
  public ITopic[] getTopics() {
    // New Topic wrappers are built on each call, so one call's wrappers are not the same objects
    // as the next call's.
    Topic[] topics = new Topic[fBook.getTopics().size()];
    for (int i = 0; i < topics.length; i++) {
      topics[i] = new Topic(fBook.getTopics().get(i));
    }

    return topics;
  }

  @Override
  public IUAElement[] getChildren() {

    return getTopics();
  }

  @Override
  public boolean isEnabled(IEvaluationContext context) {
    return true;
  }

  public String getHref() {
    return fBook.getHref();
  }

  public String getLabel() {
    return fBook.getLabel();
  }

}
