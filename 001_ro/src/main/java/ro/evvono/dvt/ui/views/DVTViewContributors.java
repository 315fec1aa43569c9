/*
 * Holds the fixed registry of view contributors that the label provider proxy searches. The
 * registry is filled once in a static block when the class loads. It covers types, macros, compile
 * order, compiled files, verification hierarchy, registers, inspect and layers contributors, and
 * its order matters because the search methods inherited from DVTViewContributorsCommon return the
 * first contributor of the requested type that accepts an element or language. getInstance hands
 * out a shared object whose getContributors returns this static list.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.views.BCCompileOrderViewContributor;
import ro.evvono.edt.model.reflection.views.ECompileOrderViewContributor;
import ro.evvono.edt.model.reflection.views.EInspectViewContributor;
import ro.evvono.edt.model.reflection.views.ELayersViewContributor;
import ro.evvono.edt.model.reflection.views.EMacrosViewContributor;
import ro.evvono.edt.model.reflection.views.ETypesViewContributor;
import ro.evvono.edt.model.reflection.views.EVHViewContributor;
import ro.evvono.vhdldt.model.reflection.views.VhdlCompileOrderViewContributor;
import ro.evvono.vhdldt.model.reflection.views.VhdlInspectViewContributor;
import ro.evvono.vhdldt.model.reflection.views.VhdlTypesViewContributor;
import ro.evvono.vhdldt.utils.VhdlCompiledFilesContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogCompileOrderViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogInspectViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogMacrosViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogRegistersViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogTypesViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogVHViewContributor;
import ro.evvono.vlogdt.utils.VlogCompiledFilesContributor;

/**
 * Keeps route of all views contributors.
 */
public class DVTViewContributors extends DVTViewContributorsCommon {

    private static DVTViewContributors instance;
    private static final Object lock = new Object();

    /**
     * Created on first call under the lock; the instance keeps no state of its own, since the list
     * is static.
     */
    public static DVTViewContributors getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new DVTViewContributors();
            }
        }
        return instance;
    }

    /**
     * Static and shared by every instance, and filled only in the static block below.
     */
    private static List<IDVTViewContributor> contributors = new ArrayList<IDVTViewContributor>();

    static {
        // Insertion order is lookup order, so when two contributors of the requested type adapt to
        // one element, the one added earlier answers.
        contributors.add(new VlogTypesViewContributor());
        contributors.add(new VhdlTypesViewContributor());
        contributors.add(new ETypesViewContributor());
        contributors.add(new VlogMacrosViewContributor());
        contributors.add(new EMacrosViewContributor());
        contributors.add(new VlogCompileOrderViewContributor());
        contributors.add(new VhdlCompileOrderViewContributor());
        contributors.add(new ECompileOrderViewContributor());
        contributors.add(new VlogCompiledFilesContributor());
        contributors.add(new VhdlCompiledFilesContributor());
        contributors.add(new VlogVHViewContributor());
        contributors.add(new EVHViewContributor());
        // BC view contributors
        contributors.add(new BCCompileOrderViewContributor());
        // Registers View
        contributors.add(new VlogRegistersViewContributor());
        contributors.add(new VlogInspectViewContributor());
        contributors.add(new VhdlInspectViewContributor());
        contributors.add(new EInspectViewContributor());
        contributors.add(new ELayersViewContributor());
    }

    @Override
    protected List<IDVTViewContributor> getContributors() {
        // Returns the live static list, so callers that change it would change lookups for every
        // view.
        return contributors;
    }
}
