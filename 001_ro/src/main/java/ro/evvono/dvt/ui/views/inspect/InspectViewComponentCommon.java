package ro.evvono.dvt.ui.views.inspect;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;

/**
 * An abstract class that represents a common view that provides basic functionality
 * for an {@link InspectView inspect view} component.
 * <p>
 * This class should be extended by all implementations that want to provide an
 * inspect component for the {@link InspectView inspect view}.
 * 
 */
public abstract class InspectViewComponentCommon extends Composite {

    /**
     * Map of all the available inspect view contributions
     */
    private static final Map<LanguageKind, IInspectViewContributor> languageContributors = 
            new EnumMap<LanguageKind, IInspectViewContributor>(LanguageKind.class);

    /**
     * The input value that is loaded into the inspect view.
     */
    protected InspectViewInput input;

    /**
     * The text of the new input.
     */
    protected String inputText;

    /**
     * The event that was used to create the current input. It will keep a reference to the
     * last or the most recent {@link InspectViewUpdateEvent}.
     */
    protected InspectViewUpdateEvent event;

    static {
        // Contributors are keyed by language, so when two contributors report the same language
        // the one listed later replaces the earlier.
        for (IInspectViewContributor contr : DVTViewContributors
                .getInstance().listContributors(IInspectViewContributor.class)) {
            languageContributors.put(contr.getLanguageKind(), contr);
        }
    }

    /**
     * Constructs a new inspect view component with a border.
     * 
     * @param parent A composite holding all the other visual elements.
     * 
     * @param style    Unused parameter.
     */
    protected InspectViewComponentCommon(Composite parent, long style) {
        // The style argument is ignored and the component always gets SWT.BORDER.
        super(parent, SWT.BORDER);
    }

    /**
     * This is the default method to handle events that will be used to produce the necessary data from
     * the event to be ready to load it into the inspect view. An empty event replays the last
     * stored event, if any.
     * 
     * @param event that will be used to produce the data for the view.
     */
    public void handleEvent(InspectViewUpdateEvent event) {
        try {
            if (event == null) {
                clearView();
                // Every early exit raises the INSPECT objection, so whatever waits on that
                // objection is released even when nothing is applied.
                ObjectionManager.getInstance().raise(Objection.INSPECT);
                this.event = null;
                return;
            } else if (event == InspectView.EMPTY_EVENT) {
                if (this.event == null) {
                    ObjectionManager.getInstance().raise(Objection.INSPECT);
                    return;
                }
                // Replaying consumes the stored event; clearing the field lets resolveEvent treat
                // the replayed event as new instead of returning null for an unchanged event.
                event = this.event;
                this.event = null;
            }

            IProject prj = event.getProject();

            // The project comes from the event resolved above, so a replayed empty event is
            // checked against its own project before being applied again.
            if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(prj, "F636F7265")) {
                ObjectionManager.getInstance().raise(Objection.INSPECT);
                return;
            }

            applyEvent(event);
        } catch (Exception exc) {
            DVTLogger.INSTANCE.logError(exc);
        }
    }

    /**
     * Handle the event and produce the result from that event. 
     * 
     * @param event that will be used for creating the data value for the view.
     * 
     * @return the resolved event, or null if nothing new has to be shown. 
     */
    protected InspectViewUpdateEvent resolveEvent(InspectViewUpdateEvent event) {
        InspectViewUpdateEventCommon.TYPE oldtype = event.getType();
        // looks for the controbutor that works for the language related with the event.
        IInspectViewContributor contributor = findContributor((HistoryItem) event);
        if (contributor == null) {
            return event;
        }
        // if the event type is PRELIMINARY_EDITOR then the contributor will produce
        // the new event based on the old preliminary editor event and after that
        // the language contrubutor will be identified for the next event.
        if (oldtype == InspectViewUpdateEventCommon.TYPE.PRELIMINARY_EDITOR) {
            // A contributor may return null when no event can be derived from the preliminary one;
            // null is returned to mean nothing new to show.
            event = contributor.createEventFromPreliminary(event);
            if (event == null) {
                return event;
            }
            oldtype = event.getType();
            // The derived event may carry a different language, so the contributor is looked up
            // again for it.
            contributor = findContributor((HistoryItem) event);
        }
        // preProcess runs before the duplicate check, so it sees every resolved event, including
        // those that are then dropped as unchanged.
        preProcess(event);
        // returns null if the event equals the previous one, unless indentation is auto-detected
        if (event.equals(this.event)
                && oldtype != InspectViewUpdateEventCommon.TYPE.AUTO_DETECT_INDENTATION) {
            return null;
        }
        
        // The event is stored before the input is built, so a later equal event is skipped even if
        // this one produced no input.
        this.event = event;

        // handle the different event types
        switch (oldtype) {
        case WRAPPER:
            input = DVTInspectViewUtils.getInstance().contributedInput(event);
            if (input == null && contributor != null) {
                input = contributor.getInput(event);
            }
            break;
        case FSM_TRANSITIONS:
        case FSM_TRANSITIONS_WITH_LOOPBACK:
            @SuppressWarnings("rawtypes")
            Collection transitions = (Collection) event.getPayload();
            input = DVTInspectViewUtils.getInstance()
                    .transitionsInput(
                            transitions,
                            event.getGoToInfos(),
                            oldtype == InspectViewUpdateEventCommon.TYPE.FSM_TRANSITIONS_WITH_LOOPBACK,
                            event.getProject(), event.getLanguage());
            break;
        case FILE:
        case AUTO_DETECT_INDENTATION:
            Object payload = event.getPayload();
            // A FILE or AUTO_DETECT_INDENTATION event without an IFile payload is returned as is,
            // and input and inputText are left unchanged.
            if (!(payload instanceof IFile)) {
                return event;
            }
            input = DVTInspectViewUtils.getInstance().fileInfo((IFile) payload,
                    PrefConst.isFormatIndentAutoDetect());
            break;
        case PROJECT:
            payload = event.getPayload();
            if (!(payload instanceof IProject)) {
                return event;
            }
            input = DVTInspectViewUtils.getInstance().createInputForProject(
                    (IProject) payload);
            break;
        case FOLDER:
            payload = event.getPayload();
            if (!(payload instanceof IFolder)) {
                return event;
            }
            input = DVTInspectViewUtils.getInstance().createInputForFolder(
                    (IFolder) payload);
            break;
        case NUMBER:
            LanguageKind lang = event.getLanguage();
            payload = event.getPayload();
            // Numbers are decoded only for the VLOG, VHDL and E languages; for other languages
            // input keeps its previous value.
            if (payload instanceof String
                    && (lang == LanguageKind.VLOG
                            || lang == LanguageKind.VHDL || lang == LanguageKind.E)) {
                input = DVTInspectViewUtils.getInstance().numberInput(
                        (String) payload, lang);
            }
            break;
        case PROBLEM_MARKER:
            @SuppressWarnings("rawtypes")
            Map payloadMap = (Map) event.getPayload();
            input = DVTInspectViewUtils.getInstance().createProblemInput(
                    payloadMap, event.getProject());
            break;
        default:
            if (contributor != null) {
                input = contributor.getInput(event);
            }
            break;
        }

        // input is not reset per event, so a case that leaves it unchanged shows the previous
        // input again.
        if (input == null) {
            return null;
        }
        inputText = input.getText();
        return event;
    }

    /**
     * Finds the contributor for a given history item it if exists
     */
    protected static IInspectViewContributor findContributor(
            HistoryItem histItem1) {
        if (histItem1 == null) {
            return null;
        }

        return languageContributors.get(histItem1.getLanguage());
    }

    /**
     * Main task that preprocess the current inspect view component when a new
     * event is dispatched.
     * 
     * @param event that will be used for preprocess the component.
     */
    protected abstract void preProcess(InspectViewUpdateEvent event);

    /**
     * Utility method that change the specific data inside the component with 
     * the new input data after the event was preprocessed.
     * 
     * @param event that will be used for updating the data inside the component.
     */
    protected abstract void applyEvent(InspectViewUpdateEvent event);
    
    /**
     * Clears the data from the current inspect view.
     */
    protected abstract void clearView();
}
