package ro.evvono.dvt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.utils.Utils;

/**
 * Base for license handling: a feature is usable only while both the core feature and the feature
 * itself are checked out.
 */
abstract class DVTSplashCommon {
    /**
     * Setting the environment variable, to any value, keeps the core feature checked out even when
     * no other feature is.
     */
    protected static final boolean forceCheckout = System.getenv("DVT_LICENSE_CORE_CHECKOUT_FORCE") != null;

    /**
     * Feature id to project nature id; only these ids can be enabled per project, besides the core
     * feature.
     */
    protected static final Map<String, String> featureNatures = new HashMap<>();
    static {
        featureNatures.put("F65", "ro.evvono.edt.enature");
        featureNatures.put("F736C6E", "ro.evvono.slndt.slnnature");
        featureNatures.put("F73646C", "ro.evvono.msdldt.msdlnature");
        featureNatures.put("F707373", "ro.evvono.pssdt.pssnature");
        featureNatures.put("F7376", "ro.evvono.vlogdt.VlogNature");
        featureNatures.put("F7668646C", "ro.evvono.vhdldt.VhdlNature");
        featureNatures.put("F6370705F657874", "ro.evvono.dvt.cdt.cppextnature");
    }

	/**
	 * Requires the core feature to be checked out, and also either the forced checkout or at least
	 * one feature in getCheckedOutFeatures.
	 */
	public boolean isLicensed() {
	    return (forceCheckout
	           || !getCheckedOutFeatures().isEmpty()) // check-out license if any feature is checked-out
               && isFeatureCheckedOut("F636F7265");
	}

	public boolean hasCoreFeature() {
	    return isFeatureCheckedOut("F636F7265");
	}

	/**
	 * Returns false for a null or inaccessible project, for an unknown feature id, or when the
	 * project lacks the mapped nature. Any exception during these checks also gives false.
	 */
	public boolean isFeatureEnabled(IProject project, String featureId) {
		// check basic project access
        try {
            if (project == null || !project.isAccessible()) {
                return false;
            }

            // The core feature has no nature; it depends instead on the project hosting a
            // supported language.
            if (featureId.equals("F636F7265")) {
                if (!Utils.isSupportedProject(project)) {
                    return false; // project does not host supported languages
                }
            } else {
                if (!featureNatures.containsKey(featureId)) {
                    return false; // unknown feature Id
                }
                if (!project.hasNature(featureNatures.get(featureId))) {
                    return false; // project does not have the mapped nature
                }
            }
        }  catch (Exception e) {
            return false; // broken project ?
        }

		// Even a feature that is checked out is refused without the core feature.
		return isFeatureCheckedOut("F636F7265")
		       && isFeatureCheckedOut(featureId); 
	}

	public abstract boolean checkOut(String... features);

	public void checkIn(String feature) {
	    releaseFeature(feature);
	}

    public void onLicenseChanged() {}


    /** Re-checks the mapped features whose nature is in the current set and releases the others **/
    public void syncFeatures() {
        Set<String> featureNames = getCheckedOutFeatures();

        // check mapped features
        featureNatures.forEach((feature, featureName) -> {
            if (featureNames.contains(featureName)) {
                isFeatureCheckedOut(feature); // Recache status
            } else {
                releaseFeature(feature);
            }
        });

        // check core
        if (forceCheckout || !featureNames.isEmpty()) {
            isFeatureCheckedOut("F636F7265"); // Recache status
        } else {
            releaseFeature("F636F7265");
        }
    }

	/**
	 * Feature ids are mapped through getFeatureId before they reach DFLI, so subclasses decide the
	 * wire id.
	 */
	protected final boolean isFeatureCheckedOut(String featureId) {
	    return DFLI.I.isCheckedOut(getFeatureId(featureId));
	}

	protected final void releaseFeature(String featureId) {
	    DFLI.I.checkInFeature(getFeatureId(featureId));
	}

	protected abstract Set<String> getCheckedOutFeatures();
	public abstract String getFeatureId(String feature);

}
