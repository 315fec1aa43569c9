/*
 * Provides the outline sort action that orders tree wrappers by element kind and then by source
 * line. The constructor reads two preference flags to decide whether the action is usable and
 * whether it starts on. The overridden toggle refreshes the attached update target. getComparator
 * lazily builds one comparator that ranks each wrapper with a category number and breaks ties with
 * the start line of its definition.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.Comparator;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.ui.editor.outline.CategorySortingAction;
import ro.evvono.pssdt.ui.editor.outline.IUpdateElement;

public class QuickViewCategorySortingAction extends CategorySortingAction {

	private Comparator<IDVTElementWrapper> fComparator;
	private IUpdateElement fAtic;

	public QuickViewCategorySortingAction(IUpdateElement atic) {
		super();
		fAtic = atic;
		// This action is disabled while the lexical sort preference is set; the lexical action
		// makes the opposite check on the category preference.
		boolean disabled = PSSPlugin.getDefault().getPreferenceStore()
				.getBoolean("outline.lexical_sort");
		this.setEnabled(!disabled);
		if (!disabled) {
			boolean checked = PSSPlugin.getDefault().getPreferenceStore()
					.getBoolean("outline.category_sort");
			// Calls the superclass directly, so the initial state is applied without the override
			// below and fAtic is not updated during construction.
			super.valueChanged(checked);
		}
	}

	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		// After the superclass records the new state, fAtic is updated with true.
		fAtic.update(true);
	}

	/**
	 * Comparator based on the element category, then on the RfDefElement line number
	 * 
	 */
	public Comparator<IDVTElementWrapper> getComparator() {
		// Built on the first request and cached; later calls return the same instance.
		if (fComparator == null) {
			fComparator = new Comparator<IDVTElementWrapper>() {

				/**
				 * Get the category for a wrapper object
				 * 
				 * @param obj the wrapper object
				 * @return the category, 100 if none applies
				 */
				public int category(Object obj) {
					if (obj instanceof RfTreeElementWrapper) {
						Object elem = ((RfTreeElementWrapper) obj).getRfElement();
						if (elem instanceof RfDefElement) {
							// A definition is ranked by the named element it defines, so the
							// definition of a struct falls into a struct category.
							elem = ((RfDefElement) elem).getNamedElement_2();
						}
						if (elem instanceof RfPackage) {
							return 0;
						}
						// Struct kinds are tested before the plain struct check below; moving that
						// check up would put components and actions in category 3.
						if ((elem instanceof RfStruct)
								&& ((RfStruct) elem).getStructKind() == StructKind.COMPONENT) {
							return 1;
						}
						if ((elem instanceof RfStruct)
								&& ((RfStruct) elem).getStructKind() == StructKind.ACTION) {
							return 2;
						}
						if ((elem instanceof RfStruct)
								&& ((RfStruct) elem).getStructKind() == StructKind.ACTION_ABSTRACT) {
							return 2;
						}
						if (elem instanceof RfStruct) {
							return 3;
						}						
						if ((elem instanceof RfTypeAlias)) {
							return 4;
						}
						if (elem instanceof RfEnumType) {
							return 5;
						}
						if (elem instanceof RfCovergroup) {
							return 6;
						}
						if (elem instanceof RfField) {
							return 7;
						}
						if (elem instanceof RfEnumItem) {
							return 8;
						}
						if (elem instanceof RfEnumItem) {
							return 9;
						}
						if (elem instanceof RfMethod) {
							return 10;
						}
						if (elem instanceof RfBlock) {
							return 11;
						}
					}
					// Anything that is not an RfTreeElementWrapper, or whose element matches none
					// of the listed types, sorts after every ranked kind.
					return 100;
				}

				public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
					// Pairs where either side does not wrap an RfDefElement are reported as equal,
					// and the category and line checks are not run for them.
					if (!(e1.getRfElement() instanceof RfDefElement)
							|| !(e2.getRfElement() instanceof RfDefElement)) {
						return 0;
					}
					int cat1 = category(e1);
					int cat2 = category(e2);
					// Categories are small non-negative numbers, so the difference cannot
					// overflow; a field (7) against a method (10) gives -3, which places the field
					// first.
					if (cat1 != cat2)
						return cat1 - cat2;

					// Within one category the earlier start line comes first; start lines of 12
					// and 30 give -1.
					int line1 = ((RfDefElement) e1.getRfElement()).getStartLine();
					int line2 = ((RfDefElement) e2.getRfElement()).getStartLine();

					if (line1 == line2) {
						return 0;
					}
					if (line1 > line2)
						return 1;
					return -1;
				}
			};
		}
		return fComparator;
	}
}
