/*
 * Searches the contributor list that a subclass supplies through getContributors, filtering first
 * by contributor class and then by element or language. Both find methods scan in list order and
 * return the first match, or null when the list is null or nothing matches. listContributors
 * instead gathers every contributor of the class into a new list, which is empty in those cases.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.LanguageKind;

/**
 * Keeps route of all views contributors.
 */
public abstract class DVTViewContributorsCommon {

    /**
     * List all contributors of a given type.
     */
    public <T extends IDVTViewContributor> List<T> listContributors(Class<T> contributorClass) {
        List<T> result = new ArrayList<T>();
        List<IDVTViewContributor> contributors = getContributors();

        if (contributors == null) {
            return result;
        }

        for (IDVTViewContributor contributor : contributors) {
            // isInstance also accepts subclasses and implementers, not only the exact class.
            if (contributorClass.isInstance(contributor)) {
                result.add((T) contributor);
            }
        }

        return result;
    }

    protected abstract List<IDVTViewContributor> getContributors();

    /**
     * Find a view contributor for a given element.
     */
    public <T extends IDVTViewContributor> T findContributor(Object element, Class<T> contributorClass) {
        List<IDVTViewContributor> contributors = getContributors();

        if (contributors == null) {
            return null;
        }

        for (IDVTViewContributor contributor : contributors) {
            // The class is tested first, so adaptsTo is only called on contributors of the
            // requested type.
            if (contributorClass.isInstance(contributor) && contributor.adaptsTo(element)) {
                return (T) contributor;
            }
        }

        return null;
    }

    /**
     * Find a view contributor for a given element language.
     */
    public <T extends IDVTViewContributor> T findContributorByLanguage(LanguageKind kind, Class<T> contributorClass) {
        List<IDVTViewContributor> contributors = getContributors();
        if (contributors == null) {
            return null;
        }

        for (IDVTViewContributor contributor : contributors) {
            // Language kinds are compared with ==, and a contributor must also be of the requested
            // class to match.
            if (contributorClass.isInstance(contributor) && (contributor.getLanguageKind() == kind)) {
                return (T) contributor;
            }
        }

        return null;
    }
}
