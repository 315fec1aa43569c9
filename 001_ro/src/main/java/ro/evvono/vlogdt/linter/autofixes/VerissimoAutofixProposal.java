/*
 * Offers a fix for one linter hit in two Eclipse roles: as an editor completion proposal, where
 * apply ignores the document, and as a marker resolution run from the markers view. Every fixing
 * path ends in one call to the VerissimoAutofixManager singleton's fixCheckHits with a check, a
 * list of hits and the check's project. The hit comes either from the constructor or from a
 * marker's hit attribute. The stored marker is used only by findOtherMarkers, which matches other
 * markers against it by check name.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.Arrays;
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
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Quick fix for a linting failure.
 * 
 */
public class VerissimoAutofixProposal extends WorkbenchMarkerResolution implements ICompletionProposal {

    /**
     * Hit fixed by apply and described by the display methods; when it is null, apply does nothing
     * and getDisplayString returns an empty string.
     */
    private OVMComplianceCheckHit hit;
    private IMarker marker; // only for WorkbenchMarkerResolution purposes

    public VerissimoAutofixProposal(OVMComplianceCheckHit hit) {
        this.hit = hit;
    }

    /**
     * Keeps the marker this resolution was created for, which findOtherMarkers compares every
     * other marker against.
     */
    public VerissimoAutofixProposal(OVMComplianceCheckHit hit, IMarker marker) {
        this.hit = hit;
        this.marker = marker;
    }

    @Override
    public void apply(IDocument document) {
        if (hit == null) {
            return;
        }
        // Wraps the single hit in a one-element list, since fixCheckHits works on a batch of hits
        // belonging to one check.
        VerissimoAutofixManager.getInstance().fixCheckHits(hit.getCheck(), Arrays.asList(new OVMComplianceCheckHit[] { hit }), false,
                hit.getCheck().getProject(), false);
    }

    @Override
    public Point getSelection(IDocument document) {
        // Null tells the editor to leave the selection where it is after apply.
        return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
        // Hover info repeats the check's fix description rather than adding separate text.
        return getDisplayString();
    }

    @Override
    public String getDisplayString() {
        if (hit == null) {
            return "";
        }
        OVMComplianceCheck check = hit.getCheck();
        if (check == null) {
            return "";
        }
        // The check builds the fix description for this particular hit.
        return check.getFixDescription(hit);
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
        // Label offered in the quick-fix dialog; a check named X gives "Fix X failure".
        return "Fix " + hit.getCheck().getName() + " failure";
    }

    @Override
    public void run(IMarker[] markers, IProgressMonitor monitor) {
        if (markers == null || markers.length == 0) {
            return;
        }
        // A marker whose hit cannot be read is dropped rather than aborting the batch: its
        // CoreException is logged and the loop moves on to the next marker.
        List<OVMComplianceCheckHit> selectedHits = new ArrayList<OVMComplianceCheckHit>();
        for (IMarker marker : markers) {
            try {
                // The hit object is read back from a marker attribute; markers without that
                // attribute are skipped.
                OVMComplianceCheckHit hit = (OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
                if (hit != null) {
                    selectedHits.add(hit);
                }
            } catch (CoreException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        // With no hits left there is nothing to fix, so the manager is not called.
        if (selectedHits.isEmpty()) {
            return;
        }
        // The whole batch is fixed under the first hit's check, and the project comes from this
        // proposal's own hit, not from the selected markers.
        VerissimoAutofixManager.getInstance().fixCheckHits(selectedHits.get(0).getCheck(), selectedHits, false, this.hit.getCheck().getProject(),
                false);
    }

    @Override
    public void run(IMarker marker) {
        try {
            // Reads the same attribute as the batch path; a marker without a hit is ignored
            // without logging.
            OVMComplianceCheckHit hit = (OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
            if (hit == null) {
                return;
            }
            VerissimoAutofixManager.getInstance().fixCheckHits(hit.getCheck(), Arrays.asList(new OVMComplianceCheckHit[] { hit }), false,
                    hit.getCheck().getProject(), false);
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public IMarker[] findOtherMarkers(IMarker[] markers) {
        try {
            if (markers == null) {
                return new IMarker[0];
            }
            List<IMarker> similarMarkers = new ArrayList<IMarker>();
            for (IMarker marker : markers) {
                // A marker qualifies only when it is non-null, is not this resolution's own marker
                // and has the linting error marker type, so the markers view can offer it for
                // fixing alongside the selected one.
                if (marker != this.marker && marker != null && "ro.evvono.vlogdt.LintingErrorMarker".equals(marker.getType())) {
                    Object markerName = marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute");
                    Object firstSelectedMarkerName = this.marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute");
                    // Markers are grouped by equal check-name attributes; if either name is
                    // missing, the marker is not matched.
                    if (markerName != null && firstSelectedMarkerName != null) {
                        if (firstSelectedMarkerName.equals(markerName)) {
                            similarMarkers.add(marker);
                        }
                    }
                }
            }
            return similarMarkers.toArray(new IMarker[similarMarkers.size()]);
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
            return new IMarker[0];
        }
    }

}
