package ro.evvono.msdldt.model.reflection.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.model.reflection.RfKind;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class MSDLQuickViewersUtil extends DVTQuickViewersUtil {

	private static MSDLQuickViewersUtil instance;
	private static final Object lock = new Object();
	
	/**
	 * Lazy double-checked creation under a private lock.
	 */
	public static MSDLQuickViewersUtil getInstance2() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new MSDLQuickViewersUtil();
			}
		}
		return instance;
	}

    /**
     * The items in a RfOutlineTreeViewer are sorted according to their type.
     *
     * @param labelProvider
     *            the label provider used by the viewer
     * @return the comparator that sorts RfNamedElements by their kind and then by their name or label
     */
    public static Comparator<IDVTElementWrapper> getSortByTypeComparator(final LabelProvider labelProvider) {
        return new Comparator<IDVTElementWrapper>() {
            @Override
            public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
                Object obj1 = e1.getRfElement();
                Object obj2 = e2.getRfElement();
                String treeName1 =((RfTreeElementWrapper) e1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) e2).getTreeName();

                // Two plain strings compare lexically. A non-named element sorts before a named
                // one, and two non-named, non-string elements compare equal.
                if ((obj1 instanceof String) && (obj2 instanceof String)) {
                    return ((String)obj1).compareTo((String)obj2);
                }

                if (!(obj1 instanceof RfNamedElement) && !(obj2 instanceof RfNamedElement)) {
                    return 0;
                }

                if (!(obj1 instanceof RfNamedElement)) {
                    return -1;
                }

                if (!(obj2 instanceof RfNamedElement)) {
                    return 1;
                }

                int cat1 = RfKind.of((IRfNamedElement)obj1).ordinal();
                int cat2 = RfKind.of((IRfNamedElement)obj2).ordinal();
                if (cat1 != cat2) {
                    // cat2 - cat1 puts kinds with a higher RfKind ordinal first. Ordinals are
                    // small, so the subtraction cannot overflow.
                    return cat2 - cat1;
                } else {
                    // Tree names decide only when both are non-empty; otherwise the label provider
                    // text is compared.
                    if (treeName1 != null && !treeName1.isEmpty() && treeName2!= null && !treeName2.isEmpty())
                        return treeName1.compareTo(treeName2);
                    return labelProvider.getText(e1).compareTo(labelProvider.getText(e2));
                }
            }
        };
    }

    /**
     * @param labelProvider
     * @return the comparator that sorts elements by their name
     */
    public static Comparator<IDVTElementWrapper> getSortByNameComparator(LabelProvider labelProvider) {
        return new Comparator<IDVTElementWrapper>() {
            @Override
            public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
                Object obj1 = o1.getRfElement();
                Object obj2 = o2.getRfElement();
                String treeName1 =((RfTreeElementWrapper) o1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) o2).getTreeName();

                // Tree names take precedence, then element names, then strings. Mixed kinds
                // compare equal, which keeps their relative order in a stable sort.
                if (treeName1 != null && !treeName1.isEmpty() && treeName2!= null && !treeName2.isEmpty())
                    return treeName1.compareTo(treeName2);
                if (obj1 instanceof RfNamedElement && obj2 instanceof RfNamedElement)
                    return ((RfNamedElement)obj1).getName().compareTo(((RfNamedElement)obj2).getName());

                if ((obj1 instanceof String) && (obj2 instanceof String))
                    return ((String)obj1).compareTo((String)obj2);
                return 0;
            }
        };
    }
}
