/*
 * Offers waiving a linting check hit in two forms: as a completion proposal in the text editor and
 * as a workbench marker resolution. As a proposal, apply waives the hit held in the field through
 * WaiversManager. As a resolution, run reads the hit stored on each marker it is given, and
 * findOtherMarkers picks the other linting markers with the same check name so one resolution can
 * be applied to all of them. The marker field is set only by the two-argument constructor, and
 * findOtherMarkers depends on it.
 */
package ro.evvono.vlogdt.linter.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Quick action item for waiving
 * a Verissimo check failure in the text editor
 */
public class VerissimoWaiveHitProposal extends WorkbenchMarkerResolution implements ICompletionProposal {

    /**
     * Hit shown and waived by the proposal path; the proposal methods return empty text or do
     * nothing when it is null.
     */
    private OVMComplianceCheckHit hit;
    /**
     * Marker this resolution was created for; it is null with the one-argument constructor, and
     * findOtherMarkers compares against it and reads its check name.
     */
    private IMarker marker;

    public VerissimoWaiveHitProposal(OVMComplianceCheckHit hit) {
        this.hit = hit;
    }

    public VerissimoWaiveHitProposal(OVMComplianceCheckHit hit, IMarker marker) {
        this.hit = hit;
        this.marker = marker;
    }

    @Override
    public void apply(IDocument document) {
        // The document is not edited; waiving only records the hit with WaiversManager.
        if (hit != null) {
            WaiversManager.getInstance().addWaiver(hit);
        }
    }

    @Override
    public Point getSelection(IDocument document) {
        // Returning null leaves the editor selection unchanged after apply.
        return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
        String message = "";
        if (hit != null) {
            // The hit details become the extra information shown next to the proposal; with no
            // hit, the text is empty.
            message = hit.getDetails();
        }
        return message;
    }

    @Override
    public String getDisplayString() {
        if (hit == null) {
            return "";
        }
        OVMComplianceCheck check = hit.getCheck();
        if (check == null) {
            return "";
        } else {
            // A check named X gives the text "Waive X failure".
            return new StringBuilder("Waive ").append(check.getName()).append(" failure").toString();
        }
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
        // Same text as getDisplayString, used as the resolution label in the markers view.
        return new StringBuilder("Waive ").append(hit.getCheck().getName()).append(" failure").toString();
    }

    @Override
    public void run(IMarker marker) {
        try {
            // The hit comes from the marker attribute rather than the field, so the same
            // resolution can waive each marker the workbench passes in, including those returned
            // by findOtherMarkers; if the attribute is missing, nothing is waived.
            OVMComplianceCheckHit hit = ((OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute"));
            if (hit != null) {
                WaiversManager.getInstance().addWaiver(hit);
            }
        } catch (CoreException e) {
            // A CoreException from reading the attribute is logged, and that marker stays
            // unwaived.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public IMarker[] findOtherMarkers(IMarker[] markers) {
        try {
            // A null array yields an empty result instead of an exception.
            if (markers == null) {
                return new IMarker[0];
            }
            List<IMarker> similarMarkers = new ArrayList<IMarker>();
            for (IMarker marker : markers) {
                // An identity check skips the marker this resolution belongs to, so it is not
                // listed among the others.
                if (marker == this.marker) {
                    continue;
                }

                if (marker != null && "ro.evvono.vlogdt.LintingErrorMarker".equals(marker.getType())) {

                    Object markerName = marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute");
                    // This marker's check name is read again for every candidate, and the lookup
                    // needs the marker field to be set.
                    Object firstSelectedMarkerName = this.marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute");
                    // Markers without a check name attribute never match, even when this marker
                    // also lacks one.
                    if (markerName != null && firstSelectedMarkerName != null && firstSelectedMarkerName.equals(markerName)) {
                        similarMarkers.add(marker);
                    }

                }
            }
            return similarMarkers.toArray(new IMarker[similarMarkers.size()]);

        } catch (CoreException e) {
            // On a CoreException, any matches gathered so far are dropped and an empty array is
            // returned.
            DVTLogger.INSTANCE.logError(e);
            return new IMarker[0];
        }
    }

}
