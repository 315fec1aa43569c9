package ro.evvono.dvt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.utils.Utils;

/*
 * Checks feature checkout state. At project level, the core feature is checked with the core project test
 * and the other features with the project natures mapped to them.
 */
abstract class DVTSplashCommon {

    /*
     * Flag for forcing to check out feature core even if no other feature is checked out.
     */
    protected final static boolean forceCheckout = System.getenv("DVT_LICENSE_CORE_CHECKOUT_FORCE") != null;

    /*
     * Mapping between nature (value) and feature. Features are the keys.
     */
    protected final static Map<String, String> natureIds = new HashMap<>();

    /**
     * Maps a feature key, as used in natureIds and by callers, to the identifier passed to DFLI.I;
     * every checkout query and check-in goes through it.
     */
    public abstract String toFeatureId(String str);

    protected abstract Set<String> getActiveFeatures();

    /**
     * Without the force flag and with no active feature, this returns false without asking DFLI.I
     * about the core feature at all.
     */
    public boolean isLicensed() {
        if (forceCheckout || !getActiveFeatures().isEmpty()) {
            return isCoreCheckedOut();
        } else {
            return false;
        }
    }

    public boolean isCoreCheckedOut() {
        return isFeatureCheckedOut("F636F7265");
    }

    public abstract boolean hasAllFeatures(final String... features);

    public abstract boolean checkOut(String... features);

    /**
     * Returns false for a null or inaccessible project, for any key not handled below, and when
     * any check throws. Otherwise the core feature and the requested feature must both be checked
     * out.
     */
    public boolean isFeatureEnabled(final IProject project, final String feature) {

        try {
            if (project == null || !project.isAccessible()) {
                return false;
            }
            // This key is the one tested by the core project test rather than by a nature. Every
            // other key must be in natureIds, or the result is false.
            if (feature.equals("F636F7265")) {
                boolean coreProject = Utils.isNatureSupported(project);
                if (!coreProject) {
                    return false;
                }
            } else if (natureIds.containsKey(feature)) {
                boolean hasNature = project.hasNature(natureIds.get(feature));
                if (!hasNature) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // for all unhandled exceptions
            return false;
        }

        // The core feature must be checked out as well, even when the request is for another
        // feature.
        return isFeatureCheckedOut("F636F7265") && isFeatureCheckedOut(feature);
    }

    public void checkIn(String feature) {
        releaseFeature(feature);
    }

    public void onSplashDone() {
    }

    /**
     * Active features are matched against the nature values of natureIds, not against the feature
     * keys. Active ones are only queried; the rest are checked in.
     */
    public void refreshFeatureStates() {
        final Set<String> activeFeatures = getActiveFeatures();
        for (Map.Entry<String, String> e : natureIds.entrySet()) {
            if (activeFeatures.contains(e.getValue())) {
                isFeatureCheckedOut(e.getKey());
            } else {
                releaseFeature(e.getKey());
            }
        }
        // Uses the same condition as isLicensed, so the core feature is queried, not checked in,
        // whenever isLicensed would ask for its state.
        if (forceCheckout || !activeFeatures.isEmpty()) {
            isFeatureCheckedOut("F636F7265");
        } else {
            releaseFeature("F636F7265");
        }
    }

    /**
     * Feature keys are always passed through toFeatureId before DFLI.I sees them.
     */
    protected final boolean isFeatureCheckedOut(String feature) {
        return DFLI.I.isCheckedOut(toFeatureId(feature));
    }

    protected final void releaseFeature(String feature) {
        DFLI.I.checkInFeature(toFeatureId(feature));
    }

    static {
        // Each key here must also be handled by toFeatureId. The nature values repeat the
        // NATURE_ID values in LanguageKind, so keep both in step.
        natureIds.put("F65", "ro.evvono.edt.enature");
        natureIds.put("F736C6E", "ro.evvono.slndt.slnnature");
        natureIds.put("F73646C", "ro.evvono.msdldt.msdlnature");
        natureIds.put("F707373", "ro.evvono.pssdt.pssnature");
        natureIds.put("F7376", "ro.evvono.vlogdt.VlogNature");
        natureIds.put("F7668646C", "ro.evvono.vhdldt.VhdlNature");
        natureIds.put("F6370705F657874", "ro.evvono.dvt.cdt.cppextnature");
    }
}
