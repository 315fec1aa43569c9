/*
 * Provides a toggle action that orders quick-view elements by their RfKind category and then by
 * name, with its initial state read from preferences. Each toggle refreshes the element passed to
 * the constructor, and getComparator lazily builds the comparator.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Comparator;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.outline.CategorySortingAction;
import ro.evvono.vlogdt.ui.editor.outline.IUpdateElement;

public class QuickViewCategorySortingAction extends CategorySortingAction {
	
	Comparator<IDVTElementWrapper> fComparator;
	private IUpdateElement fAtic;
	public QuickViewCategorySortingAction(IUpdateElement atic) {
		fAtic = atic;
		
		// When the lexical-sort preference is on, the action is disabled and the category-sort
		// preference is not read.
		boolean disabled = VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
		setEnabled(!disabled);
		if (!disabled) {
			boolean checked = VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort"); 
			// Calls the superclass directly, so construction does not trigger the refresh in the
			// override below.
			super.valueChanged(checked);
		}
		
	}
	
	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		fAtic.update(true);
	}

	public Comparator<IDVTElementWrapper> getComparator() {
		if(fComparator == null) {
			fComparator = new Comparator<IDVTElementWrapper>() {
				
				public int category(IDVTElementWrapper wrapper) {
					RfNamedElement namedElem = ((RfDefElement)wrapper.getRfElement()).getNamedElement();
					RfKind kind = RfKind.of(namedElem);
					// Categories order by RfKind declaration order.
					return kind.ordinal();
				}
				
				public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
					if (e1.getRfElement() instanceof RfDefElement && e2.getRfElement() instanceof RfDefElement) {
						int cat1 = category(e1);
						int cat2 = category(e2);
						if(cat1 != cat2) {
							// Ordinals are small non-negative ints, so this difference cannot
							// overflow.
							return cat1 - cat2;
						} else {
							String name1 = ((RfDefElement) e1.getRfElement()).getName();
							String name2 = ((RfDefElement) e2.getRfElement()).getName();
							return name1.compareTo(name2);
						}
					}
					// Pairs not both RfDefElement compare as equal.
					return 0;
				}
			};
		}
		return fComparator;
	}

}
