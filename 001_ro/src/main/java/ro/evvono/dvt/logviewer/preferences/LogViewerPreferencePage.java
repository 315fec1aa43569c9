/*
 * Builds the Log Viewer preference page: a radio pair choosing where indexing files go, a
 * custom-location text with a browse button, a first-line preview checkbox, and an auto-detect
 * simulator checkbox with a timeout field. The chosen strategy and custom path live in fields that
 * the radio and text listeners keep current. A debounced background job validates the custom path
 * and reports through updateValidationState, which posts the error message and page validity to
 * the UI thread. performOk writes the fields and widget states to PrefConst, and performDefaults
 * resets both widgets and fields; both rely on the widgets created in createContents.
 */
package ro.evvono.dvt.logviewer.preferences;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateIndexingLocationResponse;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.IntegerFieldEditor;

public class LogViewerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private static final String BROWSE_TOOLTIP = "Browse...";
    private static final String EMPTY_LOCATION_MESSAGE = "The indexing location cannot be empty!";
    private static final String INDEXING_LOCATION_GROUP_NAME = " Indexing location ";
    private static final String LOCATION_VALIDATION_JOB_NAME = "Validate Log Viewer's indexing location preference";
    private static final String SAME_AS_FILE_STRATEGY_TOOLTIP = "The indexing related files will be placed inside the parent directory of the opened file.";
    private static final String PREVIEW_FIRST_LINE_MESSAGE_TOOLTIP = "Preview the message attribute as first line instead of the full content";
    private static final String AUTO_DETECT_SIMULATOR_MESSAGE = "Auto-detect simulator";
    private static final String AUTO_DETECT_SIMULATOR_TIMEOUT_MESSAGE = "Auto-detect simulator timeout (s)";
    /**
     * Upper bound of the timeout's valid range; together with the two-character text limit, the
     * field accepts 0 to 10 seconds.
     */
    private static final int AUTO_DETECT_SIMULATOR_TIMEOUT_LIMIT = 10;


    /**
     * Current strategy; radio listeners set it, performOk persists it, and validateLocation reads
     * it, including from the validation job's worker thread.
     */
    private LogViewerIndexingLocationStrategy indexingLocationStrategy;
    /**
     * Auto-detect value as loaded or last saved; performOk compares the checkbox against it so the
     * preference is written only when it changes.
     */
    private boolean autoDetectSimulatorEnable;
    /**
     * Mirror of the custom location text, copied on every modification so the validation job can
     * read it without touching the widget.
     */
    private String customIndexingLocation;
    private Button sameAsFileLocationButton;
    private Button customLocationButton;
    private CustomLocationGroup customLocationGroup;
    private Text customLocationText;
    private Button browseLocationButton;
    private Button previewFirstLineMessageButton;
    private Button autoDetectSimulatorEnableButton;
    private IntegerFieldEditor autoDetectSimulatorTimeout;
    private Composite autoDetectSimulatorTimeoutContainer;


    @Override
    public void init(IWorkbench workbench) {
        // The plugin store is also the one the timeout field editor loads from once initialize()
        // runs.
        setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).applyTo(composite);

        // Both values must be loaded before any widget is built, because the radio buttons'
        // initial selection and CustomLocationGroup's enabled state are computed from them.
        indexingLocationStrategy = LogViewerUtils.loadLocationStrategy();
        customIndexingLocation = PrefConst.getLogViewerIndexingLocationCustom();

        Group indexingLocationGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
        indexingLocationGroup.setText(INDEXING_LOCATION_GROUP_NAME);
        indexingLocationGroup.setLayout(new GridLayout(1, true));
        indexingLocationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        sameAsFileLocationButton = createLocationRadioButton(indexingLocationGroup, LogViewerIndexingLocationStrategy.SAME_AS_FILE);
        sameAsFileLocationButton.setToolTipText(SAME_AS_FILE_STRATEGY_TOOLTIP);

        customLocationButton = createLocationRadioButton(indexingLocationGroup, LogViewerIndexingLocationStrategy.CUSTOM);
        // The constructor assigns customLocationText and browseLocationButton, which
        // handleLocationButtonSelection dereferences for the CUSTOM case.
        customLocationGroup = new CustomLocationGroup(indexingLocationGroup);
        previewFirstLineMessageButton = createCheckboxButton(composite, PREVIEW_FIRST_LINE_MESSAGE_TOOLTIP, PrefConst.getLogViewerPreviewMessageAttributeAsFirstLine());
        autoDetectSimulatorEnable = PrefConst.isLogViewerAutoDetectSimulatorEnabled();
        autoDetectSimulatorEnableButton = createCheckboxButton(composite, AUTO_DETECT_SIMULATOR_MESSAGE, autoDetectSimulatorEnable);
        // The timeout editor gets its own container because its setEnabled call needs the parent
        // composite holding its label and text.
        autoDetectSimulatorTimeoutContainer = new Composite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0).applyTo(autoDetectSimulatorTimeoutContainer);
        autoDetectSimulatorTimeout = new IntegerFieldEditor("logViewer.auto-DetectSimulatorTimeout", AUTO_DETECT_SIMULATOR_TIMEOUT_MESSAGE, 2, autoDetectSimulatorTimeoutContainer);
        autoDetectSimulatorTimeout.setValidRange(0, AUTO_DETECT_SIMULATOR_TIMEOUT_LIMIT);
        autoDetectSimulatorTimeout.setTextLimit(2);
        autoDetectSimulatorTimeout.setEnabled(autoDetectSimulatorEnable, autoDetectSimulatorTimeoutContainer);
        // Registering the editor lets initialize() load its value from the store and checkState()
        // take its range validity into account.
        addField(autoDetectSimulatorTimeout);

        // Only toggles whether the timeout can be edited; the enable preference itself is written
        // in performOk.
        autoDetectSimulatorEnableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                autoDetectSimulatorTimeout.setEnabled(autoDetectSimulatorEnableButton.getSelection(), autoDetectSimulatorTimeoutContainer);
            }
        });

        // Because createContents replaces the inherited layout, the registered field editor is
        // loaded and page validity computed explicitly here.
        this.initialize();
        this.checkState();
        return composite;
    }

    /**
     * Create radio button for selecting the indexing location strategy.
     */
    private Button createLocationRadioButton(Composite group, LogViewerIndexingLocationStrategy strategy) {
        Button button = new Button(group, SWT.RADIO | SWT.LEFT);
        button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The label is the strategy's string form, the same form performOk stores.
        button.setText(Objects.toString(strategy));
        button.setSelection(strategy == indexingLocationStrategy);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT sends this event to both the newly selected and the deselected radio button,
                // so the handler runs twice per switch with opposite getSelection values.
                handleLocationButtonSelection(button, strategy);
            }
        });
        return button;
    }

    /**
     * Set up the property values according to the selection of the radio buttons.
     */
    private void handleLocationButtonSelection(Button button, LogViewerIndexingLocationStrategy strategy) {
        if (button == null || strategy == null) {
            return;
        }
        // Only the newly selected button changes the strategy; the deselected one just disables
        // its controls.
        boolean selection = button.getSelection();
        if (selection) {
            indexingLocationStrategy = strategy;
        }
        switch (strategy) {
            case SAME_AS_FILE:
                if (selection) {
                    // Keeping files next to the opened file needs no path, so any pending error is
                    // cleared.
                    updateValidationState(null);
                }
                break;
            case CUSTOM:
                customLocationText.setEnabled(selection);
                browseLocationButton.setEnabled(selection);
                if (selection) {
                    // Validation runs synchronously here, unlike the debounced job, so switching
                    // to CUSTOM shows an error at once.
                    customLocationGroup.validateLocation();
                    customLocationText.setFocus();
                    // Places the caret after the last character; for "C:/idx" the caret index is
                    // 6.
                    customLocationText.setSelection(customLocationText.getText().length());
                }
                break;
        }
    }

    private Button createCheckboxButton(Composite composite, String text, boolean selected) {
        Button button = new Button(composite, SWT.CHECK);
        button.setFont(composite.getFont());
        button.setText(text);
        button.setSelection(selected);
        return button;
    }

    @Override
    public boolean performOk() {
        // FieldEditorPreferencePage's own store step is not invoked, so the timeout editor's value
        // is written explicitly through PrefConst. The custom path is saved even when SAME_AS_FILE
        // is selected.
        PrefConst.setLogViewerIndexingLocationStrategy(indexingLocationStrategy.toString());
        PrefConst.setLogViewerIndexingLocationCustom(customIndexingLocation);
        PrefConst.setLogViewerPreviewMessageAttributeAsFirstLine(previewFirstLineMessageButton.getSelection());
        PrefConst.setLogViewerAutoDetectSimulatorTimeout(autoDetectSimulatorTimeout.getIntValue());
        boolean autoDetectSimulatorEnableSelection = autoDetectSimulatorEnableButton.getSelection();
        // Updating the field after writing keeps a later Apply from rewriting an unchanged value.
        if (autoDetectSimulatorEnableSelection != autoDetectSimulatorEnable) {
            PrefConst.setLogViewerAutoDetectSimulator(autoDetectSimulatorEnableSelection);
            autoDetectSimulatorEnable = autoDetectSimulatorEnableSelection;
        }
        return true;
    }

    @Override
    protected void performDefaults() {

        // The strategy and custom path are written to PrefConst immediately, and the fields are
        // set to match.
        PrefConst.setLogViewerIndexingLocationStrategy("Custom");
        PrefConst.setLogViewerIndexingLocationCustom(PrefConst.LOGVIEWER_CUSTOM_INDEXING_LOCATION_VAL);
        indexingLocationStrategy = LogViewerIndexingLocationStrategy.from("Custom");
        customIndexingLocation = PrefConst.LOGVIEWER_CUSTOM_INDEXING_LOCATION_VAL;

        // setText fires the modify listener, which copies the text into customIndexingLocation and
        // schedules the validation job.
        customLocationText.setText(customIndexingLocation);

        // Programmatic setSelection sends no selection event, so each button's handler is called
        // by hand; SAME_AS_FILE runs first, then CUSTOM enables the text and validates.
        sameAsFileLocationButton.setSelection(indexingLocationStrategy == LogViewerIndexingLocationStrategy.SAME_AS_FILE);
        handleLocationButtonSelection(sameAsFileLocationButton, LogViewerIndexingLocationStrategy.SAME_AS_FILE);

        customLocationButton.setSelection(indexingLocationStrategy == LogViewerIndexingLocationStrategy.CUSTOM);
        handleLocationButtonSelection(customLocationButton, LogViewerIndexingLocationStrategy.CUSTOM);

        previewFirstLineMessageButton.setSelection(true);
        autoDetectSimulatorEnableButton.setSelection(true);
        // Restores the timeout from the store's default value.
        autoDetectSimulatorTimeout.loadDefault();
        autoDetectSimulatorTimeout.setEnabled(true, autoDetectSimulatorTimeoutContainer);
    }

    @Override
    public void dispose() {
        super.dispose();
        indexingLocationStrategy = null;
        customIndexingLocation = null;
        sameAsFileLocationButton = null;
        customLocationButton = null;
        customLocationGroup = null;
        customLocationText = null;
        browseLocationButton = null;
        previewFirstLineMessageButton = null;
        autoDetectSimulatorEnableButton = null;
        // The timeout editor and its container are disposed here explicitly, after the inherited
        // cleanup.
        autoDetectSimulatorTimeout.dispose();
        autoDetectSimulatorTimeout = null;
        autoDetectSimulatorTimeoutContainer.dispose();
        autoDetectSimulatorTimeoutContainer = null;
    }

    /**
     * Update the page's error message and validity.
     *
     * @param errorMessage the error to show, or null if the page is valid
     */
    private void updateValidationState(String errorMessage) {
        // Returning early when the message is unchanged, including both null, avoids posting a UI
        // update for every validation run that gives the same result.
        String crtErrorMessage = getErrorMessage();
        if (Objects.equals(errorMessage, crtErrorMessage)) {
            return;
        }
        // Deferred to the UI thread because callers include the validation job's worker thread,
        // and SWT widgets may only be touched on the UI thread.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            setErrorMessage(errorMessage);
            // Any shown message marks the page invalid; a null message restores validity.
            setValid(errorMessage == null);
        });
    }

    /**
     * Left empty because createContents builds every control and registers the timeout editor
     * itself.
     */
    @Override
    protected void createFieldEditors() {
    }

    /**
     * A composite containing a text field defining a custom location where the
     * indexing related files will be stored. The user can select a folder using
     * the {@link DirectoryDialog}, or enter a custom location. If the indexing location is invalid, alerts the user.
     *
     * @see DirectoryDialog
     * @see #validateLocation()
     */
    private class CustomLocationGroup extends Composite {

        /**
         * One job instance is reused: each edit cancels and reschedules it, so at most one
         * validation is pending.
         */
        private Job validationJob;

        public CustomLocationGroup(Composite parent) {
            super(parent, SWT.NONE);
            validationJob = new Job(LOCATION_VALIDATION_JOB_NAME) {

                @Override
                public IStatus run(IProgressMonitor pm) {
                    // Runs off the UI thread, reading the shared strategy and path fields; the
                    // result reaches the page through updateValidationState.
                    validateLocation();
                    return Status.OK_STATUS;
                }
            };

            setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            setLayout(new GridLayout(2, false));

            // Relies on indexingLocationStrategy having been loaded before this constructor runs.
            boolean customLocationEnabled = (indexingLocationStrategy == LogViewerIndexingLocationStrategy.CUSTOM);

            customLocationText = new Text(this, SWT.BORDER);
            customLocationText.setEnabled(customLocationEnabled);
            customLocationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            customLocationText.setText(customIndexingLocation);
            // Each keystroke cancels the pending job and reschedules it 500 ms later, so typing
            // "abc" quickly produces a single validation of "abc". A system job is hidden from the
            // progress UI.
            customLocationText.addModifyListener(e -> {
                validationJob.cancel();
                customIndexingLocation = customLocationText.getText();
                validationJob.setUser(false);
                validationJob.setSystem(true);
                validationJob.schedule(500);
            });

            browseLocationButton = new Button(this, SWT.PUSH);
            browseLocationButton.setText(BROWSE_TOOLTIP);
            browseLocationButton.setEnabled(customLocationEnabled);
            browseLocationButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            browseLocationButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    DirectoryDialog directoryDialog = new DirectoryDialog(CustomLocationGroup.this.getShell());
                    // The dialog starts at the current text; open() returns null on cancel,
                    // leaving the text untouched, while a chosen directory goes through the modify
                    // listener.
                    directoryDialog.setFilterPath(customLocationText.getText());
                    String selectedDirectory = directoryDialog.open();
                    if (selectedDirectory != null) {
                        customLocationText.setText(selectedDirectory);
                    }
                }
            });

            // Initial synchronous check only for the custom strategy; otherwise the page starts
            // without an error.
            if (customLocationEnabled) {
                validateLocation();
            }
        }

        /**
         * Validates the custom indexing location when the custom strategy is
         * selected. An empty location is reported as an error; otherwise the
         * location is checked by {@link LogViewerUtils#validateIndexingLocation(String)}
         * and its error, if any, is shown on the page.
         */
        private void validateLocation() {
            // Any strategy other than CUSTOM clears the error, so a job that finishes after
            // switching away leaves the page valid.
            if (indexingLocationStrategy != LogViewerIndexingLocationStrategy.CUSTOM) {
                updateValidationState(null);
            } else {
                if (customIndexingLocation == null || customIndexingLocation.isBlank()) {
                    updateValidationState(EMPTY_LOCATION_MESSAGE);
                } else {
                    // A null response means the location is accepted; a response with a null
                    // message is also treated as valid by updateValidationState.
                    LogViewerValidateIndexingLocationResponse validationResponse = LogViewerUtils.validateIndexingLocation(customIndexingLocation);
                    if (validationResponse == null) {
                        updateValidationState(null);
                    } else {
                        updateValidationState(validationResponse.getErrorMessage());
                    }
                }
            }
        }
    }

}
