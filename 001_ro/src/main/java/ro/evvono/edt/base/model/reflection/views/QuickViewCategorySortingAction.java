/*
 * Provides the toolbar action that sorts quick-view nodes by category and then by source start
 * line. The constructor reads the plugin preferences: with lexical sort on, the action starts
 * disabled; otherwise its initial state comes from the category-sort preference. Each later toggle
 * goes through valueChanged, which refreshes the view, and getComparator lazily builds one
 * comparator that is reused.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.Comparator;

import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfOnEventLayer;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.ui.editor.outline.CategorySortingAction;
import ro.evvono.edt.base.ui.editor.outline.IUpdateElement;

/**
 * Sorting of nodes
 * 
 */
public class QuickViewCategorySortingAction extends CategorySortingAction {

  Comparator<IDVTElementWrapper> fComparator;
  private IUpdateElement fAtic;

  public QuickViewCategorySortingAction(AbstractUIPlugin plugin,
      IUpdateElement atic) {
    super(plugin);
    fAtic = atic;
    boolean lexicalSort = plugin.getPreferenceStore().getBoolean("outline.lexical_sort");
    // Lexical and category sorting exclude each other here, so lexical sort being on disables this
    // action.
    setEnabled(!lexicalSort);

    if (!lexicalSort) {
      boolean categorySort = plugin.getPreferenceStore().getBoolean("outline.category_sort");
      // Calls the superclass directly, so setting the initial state bypasses the override and
      // triggers no refresh.
      super.valueChanged(categorySort);
    }

  }

  @Override
  protected void valueChanged(boolean newValue) {
    super.valueChanged(newValue);
    // Refreshes the view after each toggle so the new ordering appears.
    fAtic.update(true);
  }

  public Comparator<IDVTElementWrapper> getComparator() {
    if (fComparator == null) {
      fComparator = new Comparator<IDVTElementWrapper>() {
        // Ranks come in two groups. Types rank scalar 0, plain struct 1, unit 2, like or when 3.
        // Members rank field 0, event 1, method 2, on-event 3, cover 4. Anything else gets 0.
        public int category(IDVTElementWrapper element) {
          if (element instanceof AbstractRfTreeElementWrapper) {
            Object elem = (element).getRfElement();
            if (elem instanceof RfScalarTypeLayer) {
              return 0;
            }
            if (elem instanceof RfStructLayer) {
              if (((RfStructLayer) elem).isUnit()) {
                return 2;
              }
              else if (((RfStructLayer) elem).isLike()
                  || ((RfStructLayer) elem).isWhen()) {
                return 3;
              }
              else {
                return 1;
              }
            }
            if (elem instanceof RfFieldLayer) {
              return 0;
            }
            if (elem instanceof RfEventLayer) {
              return 1;
            }
            if (elem instanceof RfMethodLayer) {
              return 2;
            }
            if (elem instanceof RfOnEventLayer) {
              return 3;
            }
            if (elem instanceof RfCoverLayer) {
              return 4;
            }
          }

          return 0;
        }

        public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
          int cat1, cat2;

          // Only pairs of definition elements are ordered; any other pair counts as equal.
          if ((e1.getRfElement() instanceof RfDefElement)
              && (e2.getRfElement() instanceof RfDefElement)) {

            cat1 = category(e1);
            cat2 = category(e2);
            if (cat1 != cat2) {
              // A unit struct (2) against a plain struct (1) returns 1, so the plain struct comes
              // first; ranks stay within 0 to 4, so the subtraction cannot overflow.
              return cat1 - cat2;
            }

            int line1 = ((RfDefElement) e1.getRfElement()).getStartLine();
            int line2 = ((RfDefElement) e2.getRfElement()).getStartLine();

            if (line1 == line2) {
              return 0;
            }
            if (line1 > line2) {
              return 1;
            }
            else {
              return -1;
            }

          }
          // wrong element comparison
          return 0;
        }
      };
    }
    return fComparator;
  }
}
