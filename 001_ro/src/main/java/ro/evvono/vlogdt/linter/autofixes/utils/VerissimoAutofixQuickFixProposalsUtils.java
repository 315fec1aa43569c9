package ro.evvono.vlogdt.linter.autofixes.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalPriorityByType;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalsWrapper;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationPriority;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationWrapper;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixProposal;
import ro.evvono.vlogdt.linter.ui.LintingProblemsManager;
import ro.evvono.vlogdt.linter.ui.VerissimoWaiveHitProposal;

/**
 * Enum singleton holding the quick-fix helpers; all state is per call, so the single INSTANCE
 * keeps nothing between requests.
 */
public enum VerissimoAutofixQuickFixProposalsUtils {
  INSTANCE;

  /**
   * Milliseconds the autofix job may run before a busy indicator and progress monitor are shown.
   */
  public static final long BUSY_INDICATOR_TIMEOUT = 1500;
  /**
   * Milliseconds after which the watchdog marks the monitor as canceled.
   */
  public static final int QUICK_FIX_TOOLTIP_TIMEOUT = 200;
  public static final String COMPUTING_AUTOFIX_PROPOSALS = "Computing autofix proposals...";

  /**
   * Collect the {@link LintingProblemsManager#LINTING_MARKERS} markers that contain the caret
   * offset (priority CURSOR) or that start on the caret line (priority LINE).
   *
   * @param offset the caret offset
   * @param document the document the annotations belong to
   * @param lineOfOffset the line of the caret offset
   * @param annotationModel the annotation model to look into
   *
   * @return a list of {@link LintingProblemsManager#LINTING_MARKERS} markers at the caret
   */
  public List<QuickFixAnnotationWrapper> collectLintingMarkers(int offset, IDocument document,
    int lineOfOffset, IAnnotationModel annotationModel) {

    List<QuickFixAnnotationWrapper> lintingMarkers = new ArrayList<>();
    Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
    while (iter.hasNext()) {
      Annotation annotation = iter.next();
      if (!(annotation instanceof MarkerAnnotation)) {
        continue;
      }

      IMarker marker = ((MarkerAnnotation) annotation).getMarker();
      try {
        String type = marker.getType();

        if (!LintingProblemsManager.LINTING_MARKERS.contains(type)) {
          continue;
        }

        Position position = annotationModel.getPosition(annotation);
        int markerPositionOffset = position.getOffset();
        // Both ends are inclusive, so a caret just past the last character of the marker still
        // counts as CURSOR; e.g. offset 10, length 5 matches caret offsets 10 through 15.
        if (offset >= markerPositionOffset && offset <= markerPositionOffset + position
          .getLength()) {

          lintingMarkers.add(
            new QuickFixAnnotationWrapper((MarkerAnnotation) annotation, QuickFixAnnotationPriority.CURSOR,
              markerPositionOffset));

        } else {
          // Markers not under the caret are kept only when they start on the caret line; a marker
          // spanning the line but starting earlier is skipped.
          if (lineOfOffset == document.getLineOfOffset(markerPositionOffset)) {
            lintingMarkers.add(
              new QuickFixAnnotationWrapper((MarkerAnnotation) annotation, QuickFixAnnotationPriority.LINE,
                markerPositionOffset));
          }
        }
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }

    return lintingMarkers;
  }

  /**
   * Get the list of autofix proposals for the given linting annotations.
   *
   * @param lintingAnnotations the linting problem markers to compute the fixes for
   *
   * @return a list of {@link QuickProposalsWrapper} for the given annotations. May be empty, but
   *         not null.
   */
  public List<QuickProposalsWrapper> getAutofixProposalsFromMarkers(
    List<QuickFixAnnotationWrapper> lintingAnnotations) {

    List<QuickProposalsWrapper> autoFixProposals = new ArrayList<>();

    if (lintingAnnotations == null || lintingAnnotations.isEmpty()) {
      return autoFixProposals;
    }

    for (QuickFixAnnotationWrapper lintingAnnotation : lintingAnnotations) {
      try {

        // skip WAIVER_AT_.* annotations
        if (lintingAnnotation.getQuickFixProposalPriority()
          == QuickFixAnnotationPriority.WAIVER_AT_CURSOR
          || lintingAnnotation.getQuickFixProposalPriority()
            == QuickFixAnnotationPriority.WAIVER_AT_LINE) {
          continue;
        }

        // Always computed through the background job, so a progress dialog can appear for slow
        // checks.
        ICompletionProposal proposal =
          getAutofixProposalFromMarker(lintingAnnotation.getAnnotation().getMarker(), true);
        // Null when the marker is not a linting marker or its check has no autofix.
        if (proposal == null) {
          continue;
        }

        QuickProposalsWrapper quickFixWrapper =
          new QuickProposalsWrapper(proposal, QuickProposalPriorityByType.VERISSIMO_AUTOFIX_HIT,
            lintingAnnotation.getMarkerOffset());
        // Keeps the CURSOR/LINE ranking of the source annotation so proposals can be sorted by
        // caret distance.
        quickFixWrapper.setQuickFixAnnotationPriority(lintingAnnotation.getQuickFixProposalPriority());

        autoFixProposals.add(quickFixWrapper);

      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }

    return autoFixProposals;
  }

  /**
   * Get the list of waive hit proposals for the given linting annotations.
   *
   * @param lintingAnnotations the linting problem markers to compute the waivers for
   *
   * @return a list of {@link QuickProposalsWrapper} for the given annotations. May be empty, but
   *         not null.
   */
  public List<QuickProposalsWrapper> getWaiveHitsProposalsFromMarkers(
    List<QuickFixAnnotationWrapper> lintingAnnotations) {

    List<QuickProposalsWrapper> waiveHitsProposals = new ArrayList<>();

    if (lintingAnnotations == null || lintingAnnotations.isEmpty()) {
      return waiveHitsProposals;
    }

    for (QuickFixAnnotationWrapper lintingAnnotation : lintingAnnotations) {
      try {
        // skip waiver annotations at cursor/line
        if (lintingAnnotation.getQuickFixProposalPriority()
          == QuickFixAnnotationPriority.WAIVER_AT_CURSOR
          || lintingAnnotation.getQuickFixProposalPriority()
            == QuickFixAnnotationPriority.WAIVER_AT_LINE) {
          continue;
        }

        // Never null for a linting marker, since a waiver is possible for any hit.
        ICompletionProposal proposal = getWaiveHitProposalFromMarker(lintingAnnotation.getAnnotation());
        if (proposal != null) {
          QuickProposalsWrapper quickFixWrapper =
            new QuickProposalsWrapper(proposal, QuickProposalPriorityByType.CREATE_LINT_WAIVER,
              lintingAnnotation.getMarkerOffset());
          quickFixWrapper.setQuickFixAnnotationPriority(
            lintingAnnotation.getQuickFixProposalPriority());
          waiveHitsProposals.add(quickFixWrapper);
        } else {
          // The first null proposal ends the loop and drops the remaining annotations, unlike the
          // autofix loop, which skips and continues.
          return waiveHitsProposals;
        }
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }

    }

    return waiveHitsProposals;
  }

  private ICompletionProposal getWaiveHitProposalFromMarker(MarkerAnnotation annotation) {
    ICompletionProposal proposalFromMarker;
    IProgressMonitor monitor = new NullProgressMonitor();
    // by default the timeout is 200ms; once expired, we cancel the computing
    // of the quick fix proposal
    scheduleTimeoutWatchDog(monitor, QUICK_FIX_TOOLTIP_TIMEOUT);
    proposalFromMarker = getLintingWaiveHitsProposalFromMarker(annotation.getMarker());
    return proposalFromMarker;
  }

  private ICompletionProposal getAutofixProposalFromMarker(IMarker marker, boolean startMonitorJob) {

    List<ICompletionProposal> proposals = new ArrayList<>();

    // true runs the lookup in a Job and blocks behind a busy indicator; false runs it inline on
    // the caller's thread.
    if (startMonitorJob) {
      // set once the job has computed the proposal
      AtomicBoolean done = new AtomicBoolean(false);
      Job computingQuickFixProposalJob = new Job("Compute Autofix Proposals Job") {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
          ICompletionProposal proposalFromMarker = getLintingAutofixProposalFromMarker(marker);
          // If the job was canceled, nothing is added and the method returns null.
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          // Can add null, since the lookup returns null for non-linting markers or checks without
          // an autofix.
          proposals.add(proposalFromMarker);
          done.set(true);
          return Status.OK_STATUS;
        }
      };
      computingQuickFixProposalJob.schedule();

      // wait and show the progress
      long busyIndicatorTimeout = System.currentTimeMillis() + BUSY_INDICATOR_TIMEOUT;

      // display a progress dialog if the job was not finished after BUSY_INDICATOR_TIMEOUT
      DVTUiUtils.showBusyIndAndProgressMonitorAfterTImeout(computingQuickFixProposalJob, done,
        COMPUTING_AUTOFIX_PROPOSALS, busyIndicatorTimeout);
    } else {
      ICompletionProposal proposalFromMarker;
      IProgressMonitor monitor = new NullProgressMonitor();
      // by default the timeout is 200ms; once expired, we cancel the computing
      // of the quick fix proposal
      scheduleTimeoutWatchDog(monitor, QUICK_FIX_TOOLTIP_TIMEOUT);
      proposalFromMarker = getLintingAutofixProposalFromMarker(marker);
      proposals.add(proposalFromMarker);
    }

    // Empty only when the job was canceled or added nothing before the wait returned.
    if (proposals.isEmpty()) {
      return null;
    }

    return proposals.get(0);
  }

  public String getFileNameFromVerissimoMarker(IMarker marker) {
    OVMComplianceCheckHit hit;
    try {
      // The hit is stored on the marker as an attribute under this fully qualified key; all
      // lookups here must use the same key.
      hit = (OVMComplianceCheckHit) marker.getAttribute(
        "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
    // A marker without the attribute yields a null hit, and this line then throws rather than
    // returning null.
    return hit.getPath().getCanonicalPath();
  }

  public ICompletionProposal getLintingWaiveHitsProposalFromMarker(IMarker marker) {
    try {
      String markerType = marker.getType();

      if (!(LintingProblemsManager.LINTING_MARKERS.contains(markerType))) {
        return null;
      }

      OVMComplianceCheckHit hit = (OVMComplianceCheckHit) marker.getAttribute(
        "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");

      return new VerissimoWaiveHitProposal(hit, marker);
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  public ICompletionProposal getLintingAutofixProposalFromMarker(IMarker marker) {
    try {
      String markerType = marker.getType();

      if (!(LintingProblemsManager.LINTING_MARKERS.contains(markerType))) {
        return null;
      }

      OVMComplianceCheckHit hit = (OVMComplianceCheckHit) marker.getAttribute(
        "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");

      // Only checks whose class carries a CheckAutofix annotation get a proposal.
      if (!hit.getCheck().supportsAutofix()) {
        return null;
      }
      return new VerissimoAutofixProposal(hit, marker);
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  private void scheduleTimeoutWatchDog(IProgressMonitor progressMonitor, int timeoutMilliseconds) {
    TimerTask tt = new TimerTask() {
      @Override
      public void run() {
        progressMonitor.setCanceled(true);
      }
    };
    // Each call creates a new Timer thread.
    new Timer().schedule(tt, timeoutMilliseconds);
  }

}
