/*
 * Wraps a TocEntry as an Eclipse help ITopic and exposes its label, href and children.
 */
package ro.evvono.dvt.help;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;

public class Topic implements ITopic {

  private TocEntry fTocEntry;

  public Topic(TocEntry tocEntry) {
    fTocEntry = tocEntry;
  }

  @Override
  public ITopic[] getSubtopics() {
    // Builds fresh wrappers on each call, one per child entry, in the entry's list order.
    Topic[] topics = new Topic[fTocEntry.getTopics().size()];
    for (int i = 0; i < topics.length; i++) {
      topics[i] = new Topic(fTocEntry.getTopics().get(i));
    }

    return topics;
  }

  @Override
  public IUAElement[] getChildren() {

    return getSubtopics();
  }

  @Override
  public boolean isEnabled(IEvaluationContext context) {
    // Context is ignored: topics are always shown.
    return true;
  }

  public String getHref() {
    return fTocEntry.getHref();

  }

  public String getLabel() {
    return fTocEntry.getLabel();
  }

}
