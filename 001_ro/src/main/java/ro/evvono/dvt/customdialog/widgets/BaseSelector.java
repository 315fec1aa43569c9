/*
 * Base for selectors that list items from the current project, each supplying its own items,
 * sample items and label provider. The project is read from the language server manager on every
 * call.
 */
package ro.evvono.dvt.customdialog.widgets;

import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ls.LSManager;

abstract public class BaseSelector {

  /** the order in which the items are to be listed; nothing lists them here */
  @SuppressWarnings("unused")
  private Comparator<?> comparator;

  /**
   * The parent and style are accepted but not stored here.
   */
  protected BaseSelector(Composite parent, int style) {
  }

  public void setComparator(Comparator<?> comparator) {
    this.comparator = comparator;
  }

  /**
   * Not cached; each call asks the manager, so the result follows whatever project is current at
   * that moment.
   */
  public IProject getProject() {
    return LSManager.INSTANCE.getIProject();
  }

  protected abstract Object[] getSampleItems();

  public abstract ILabelProvider getLabelProvider();

  protected abstract Object[] getItems();

}
