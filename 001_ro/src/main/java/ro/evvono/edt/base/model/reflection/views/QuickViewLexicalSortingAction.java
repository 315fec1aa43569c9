/*
 * Provides the toolbar action that sorts quick-view nodes alphabetically by their label text. It
 * is disabled when category sort is preferred; otherwise it starts from the lexical-sort
 * preference and refreshes the view through the update element on each later toggle.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.ui.editor.outline.IUpdateElement;
import ro.evvono.edt.base.ui.editor.outline.LexicalSortingAction;

public class QuickViewLexicalSortingAction extends LexicalSortingAction {

  private Comparator<IDVTElementWrapper> fComparator;
  private LabelProvider fLabelProvider;
  private IUpdateElement fAtic;

  public QuickViewLexicalSortingAction(AbstractUIPlugin plugin,
      LabelProvider labelProvider, IUpdateElement atic) {
    super(plugin);
    fLabelProvider = labelProvider;
    fAtic = atic;
    boolean categorySort = plugin.getPreferenceStore().getBoolean("outline.category_sort");
    setEnabled(!categorySort);
    if (!categorySort) {
      boolean lexicalSort = plugin.getPreferenceStore().getBoolean("outline.lexical_sort");
      // Goes to the superclass, so setting the initial state causes no refresh.
      super.valueChanged(lexicalSort);
    }
  }

  @Override
  protected void valueChanged(boolean newValue) {
    super.valueChanged(newValue);
    fAtic.update(true);
  }

  public Comparator<IDVTElementWrapper> getComparator() {
    if (fComparator == null) {
      fComparator = new Comparator<IDVTElementWrapper>() {
        public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
          // String compareTo is case-sensitive and orders by character code, so "Zeta" sorts
          // before "alpha".
          return fLabelProvider.getText(o1).compareTo(
              fLabelProvider.getText(o2));
        }
      };
    }
    return fComparator;
  }
}
