/*
 * Offers an AI-assisted fix for a linter failure both as an editor completion proposal and as a
 * workbench marker resolution. Both apply paths end in run(IMarker[], IProgressMonitor). That
 * method reads the hit stored on each marker and sends all hits to the AI autofix manager together
 * with the blueprint name. findOtherMarkers lets the workbench extend the fix to other linting
 * markers that report the same check as this proposal's marker.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;

/**
 * <p>
 * {@link VerissimoAIAutofixProposal} implements {@link ICompletionProposal} and is the
 * {@link ICompletionProposal} used when Verissimo AI fixes are available
 * for the selected marker.
 * <p>
 * The {@link VerissimoAIAutofixProposal#run(IMarker[], IProgressMonitor)} method calls
 * {@link VerissimoAIAutofixManager#fixFailuresUsingAI(List, String, boolean)} in order to perform
 * the AI Fix.
 */
public class VerissimoAIAutofixProposal extends WorkbenchMarkerResolution implements ICompletionProposal {

    private OVMComplianceCheckHit hit;
    private IMarker marker;
    /**
     * Passed on to the manager and used for the label suffix; the single-argument constructor
     * leaves it null, as it does the marker.
     */
    private String fBlueprintName;

    public VerissimoAIAutofixProposal(OVMComplianceCheckHit hit) {
        this.hit = hit;
    }

    public VerissimoAIAutofixProposal(OVMComplianceCheckHit hit, IMarker marker, String blueprintName) {
        this.hit = hit;
        this.marker = marker;
        this.fBlueprintName = blueprintName;
    }

    @Override
    public void apply(IDocument document) {
        // The document is ignored; the fix runs on the marker given to the constructor.
        run(new IMarker[]{marker}, null);
    }

    @Override
    public Point getSelection(IDocument document) {
        // Null tells the editor to leave the selection unchanged after applying.
        return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
        return getDisplayString();
    }

    @Override
    public String getDisplayString() {
        // The label joins the hit's check name with a suffix built from the blueprint name.
        return "Fix " + hit.getCheck().getName() + " failure using AI Assistant"
                + VerissimoAutofixUtils.getInstance().formatLabelSuffix(fBlueprintName);
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.IMG_LINTER);
    }

    @Override
    public IContextInformation getContextInformation() {
        return null;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLabel() {
        return getDisplayString();
    }


    @Override
    public void run(IMarker[] markers, IProgressMonitor monitor) {
        // With no markers there is nothing to fix, so the manager is not called.
        if ((markers == null) || (markers.length == 0)) {
            return;
        }

        List<OVMComplianceCheckHit> hits = new ArrayList<>();
        for (IMarker marker : markers) {
            // The hit is stored on the marker as an attribute; null markers, markers without one
            // and markers whose attribute cannot be read (logged) are skipped, so the remaining
            // markers are still fixed.
            OVMComplianceCheckHit hitFromMarker = getVerissimoCheckHitFromMarker(marker);

            if (hitFromMarker == null) {
                continue;
            }

            hits.add(hitFromMarker);
        }

        // perform the AI Fix
        VerissimoAIAutofixManager.getInstance4().fixFailuresUsingAI(hits, fBlueprintName, false);
    }

    /**
     * Gets a Verissimo Check Hit Object from the attribute of the Marker
     *
     * @param marker - a IMarker Object
     * @return - a OVMComplianceCheckHit Object
     */
    public OVMComplianceCheckHit getVerissimoCheckHitFromMarker(IMarker marker) {
        if (marker == null) {
            return null;
        }

        try {
            // The attribute is expected to hold the hit object itself, which is cast directly.
            OVMComplianceCheckHit hitFromMarker = (OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");

            if (hitFromMarker != null) {
                return hitFromMarker;
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }

        return null;
    }

    @Override
    public void run(IMarker marker) {
        // The single-marker entry point passes through to the array form with no progress monitor.
        run(new IMarker[]{marker}, null);
    }

    @Override
    public IMarker[] findOtherMarkers(IMarker[] markers) {
        try {
            if (markers == null)
                return new IMarker[0];

            List<IMarker> similarMarkers = new ArrayList<IMarker>();
            for (IMarker marker : markers) {
                // A candidate must be non-null, be a different object from this proposal's own
                // marker and be of the linting error marker type.
                if (marker != this.marker && marker != null && "ro.evvono.vlogdt.LintingErrorMarker".equals(marker.getType())) {
                    Object markerName = marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute");
                    Object firstSelectedMarkerName = this.marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute");
                    // Markers match only when both carry the check-name attribute and the names
                    // are equal, so a multi-fix covers only failures of the same check.
                    if (markerName != null && firstSelectedMarkerName != null && firstSelectedMarkerName.equals(markerName)) {
                        similarMarkers.add(marker);
                    }
                }
            }
            return similarMarkers.toArray(new IMarker[similarMarkers.size()]);

        } catch (CoreException e) {
            // A read failure on any marker ends the whole search and returns no other markers.
            DVTLogger.INSTANCE.logError(e);
            return new IMarker[0];
        }
    }

}
