/*
 * Sorts Quick View entries by kind and then by source position, as a switchable toolbar action
 * whose checked state starts from the plugin preferences. The constructor sets the button state
 * from the "outline.lexical_sort" and "outline.category_sort" flags. Later toggles go through
 * valueChanged, which also asks fAtic to refresh. getComparator builds the ordering once: a rank
 * per element kind, then start line.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.Comparator;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.editor.outline.CategorySortingAction;
import ro.evvono.vhdldt.ui.editor.outline.IUpdateElement;

/**
 * A sorting actions that sort categories of a Quick View.
 * 
 */
public class QuickViewCategorySortingAction extends CategorySortingAction {

	/**
	 * Built on the first getComparator call and reused afterwards.
	 */
	private Comparator<IDVTElementWrapper> fComparator;
	private IUpdateElement fAtic;

	public QuickViewCategorySortingAction(IUpdateElement atic) {
		fAtic = atic;
		boolean lexicalSorting = VhdlPlugin
				.getInstance()
				.getPreferenceStore()
				.getBoolean("outline.lexical_sort");
		// When lexical sorting is on, this action stays disabled and its checked state is left
		// untouched.
		setEnabled(!lexicalSorting); // we cannot have both

		if (!lexicalSorting) {
			// Calling super.valueChanged instead of this class's override sets the button state
			// without triggering fAtic.update while the action is still being constructed.
			boolean checked = VhdlPlugin
					.getInstance()
					.getPreferenceStore()
					.getBoolean("outline.category_sort");
			// update the buttons state
			super.valueChanged(checked);
		}

	}

	/**
	 * @see ro.evvono.vhdldt.ui.editor.outline.CategorySortingAction#valueChanged(boolean)
	 */
	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		// The refresh runs after the superclass has recorded the new state, so the view re-sorts
		// with the current setting.
		fAtic.update(true);
	}

	public Comparator<IDVTElementWrapper> getComparator() {
		if (fComparator == null) {
			fComparator = new Comparator<IDVTElementWrapper>() {

				// Returns a rank where lower sorts first. Only RfTreeElementWrapper instances are
				// ranked; any other wrapper or unlisted kind gets 100 and falls to the end.
				public int category(Object obj) {

					if (obj instanceof RfTreeElementWrapper) {
						Object elem = ((RfTreeElementWrapper) obj)
								.getRfElement();
						// A definition is ranked by the element it names, not by the definition
						// object itself.
						if (elem instanceof RfDefElement)
							elem = ((RfDefElement) elem).getNamedElement();

						if (elem instanceof RfEntity) {
							return 0;
						} else if (elem instanceof RfArchitecture) {
							return 1;
						} else if (elem instanceof RfPackage) {
							return 2;
						} else if (elem instanceof RfPackageBody) {
							return 3;
						} else if (elem instanceof RfPort) {
							// Ports are ordered by direction: in, inout, buffer, linkage, out,
							// then any other port.
							RfPort port = (RfPort) elem;
							if (port.isInput()) {
								return 0;
							} else if (port.isInout()) {
								return 1;
							} else if (port.isBuffer()) {
								return 2;
							} else if (port.isLinkage()) {
								return 3;
							} else if (port.isOutput()) {
								return 4;
							} else {
								return 5;
							}
						} else if (elem instanceof RfVariable) {
							return 6;
						} else if (elem instanceof RfFunction) {
							// Tasks rank just before other functions.
							if (((RfFunction) elem).isTask()) {
								return 7;
							}
							return 8;
						} else if (elem instanceof RfBlock) {
							return 9;
						} else if (elem instanceof RfProcess) {
							return 10;
						} else if (elem instanceof RfComponent) {
							return 11;
						} else if (elem instanceof RfInstance) {
							return 12;
						}
					}

					return 100;
				}

				/**
				 * @{@inheritDoc }
				 */
				@Override
				public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
					// now consider only the RfDefElement
					if (e1.getRfElement() instanceof RfDefElement
							&& e2.getRfElement() instanceof RfDefElement) {

						// The rank difference decides first; for example, an input port (0)
						// against an output port (4) gives -4, so the input comes first. Ranks lie
						// between 0 and 100, so the subtraction cannot overflow.
						int cat1 = category(e1);
						int cat2 = category(e2);

						if (cat1 != cat2) {
							return cat1 - cat2;
						}

						int line1 = ((RfDefElement) e1.getRfElement())
								.getStartLine();
						int line2 = ((RfDefElement) e2.getRfElement())
								.getStartLine();

						if (line1 == line2) {
							return 0;
						} else if (line1 > line2) {
							return 1;
						} else {
							return -1;
						}

					} else {
						// Unless both wrapped elements are definitions, the pair is reported as
						// equal, so neither is moved relative to the other.
						return 0;
					}
				}
			};

		}
		return fComparator;
	}

}
