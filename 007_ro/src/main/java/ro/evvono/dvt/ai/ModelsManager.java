/*
 * Keeps a single item on the AI toolbar that matches the language model state. showDisableMsg,
 * selectModel and showNoModelInfo each pick one of three lazily created actions. Each hands its
 * action to populateToolbar, which empties the toolbar and adds just that action, then sets the
 * label and tooltip and redraws. The model action drops down a menu that is filled asynchronously
 * from the host's model list, and picking an entry asks the host core to switch models. The
 * configure path lists configuration files, or writes a commented connector template and opens it.
 * availableModels and isModelAvailable are written from asynchronous callbacks.
 */
package ro.evvono.dvt.ai;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ListDialog;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.ModelUIInfo;
import ro.evvono.dvt.ai.model.params.OpenFileParams;
import ro.evvono.dvt.ai.model.params.SetCurrentLanguageModelParams;
import ro.evvono.dvt.ai.model.params.WriteFileParams;
import ro.evvono.dvt.ai.model.responses.GetAvailableLanguageModelsResponse;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;

/**
 * A single-constant enum, so INSTANCE is the one shared manager, and the nested actions call back
 * into it through ModelsManager.INSTANCE.
 */
public enum ModelsManager {
                           INSTANCE;

    /**
     * Used both to look up the toolbar manager in the active window and to ask the coolbar to
     * redraw that toolbar after its item is replaced.
     */
    public static final String TOOLBAR_ID = "ro.evvono.dvt.toolbar.AI";

    public static final Gson GSON = new Gson();

    /**
     * A set storing the workbench windows.
     */
    private Set<IWorkbenchWindow> windows = new HashSet<IWorkbenchWindow>();

    //see if model is available
    private boolean isModelAvailable = false;

    /**
     * The three actions are created on first use and then reused, so later calls only change their
     * text, tooltip and menu creator.
     */
    private Action setCurrentModelAction;
    private Action noModelAction;
    private Action disabledModeAction;

    /**
     * Label shown beside the icon while the assistant is disabled; the toolbar item forces text
     * mode, so this text is always visible.
     */
    private static final String CRT_MODEL_DISABLED_TEXT = "Disabled";

    /**
     * Label shown when no usable model is configured; clicking it leads to the configuration
     * dialogs.
     */
    private static final String CRT_MODEL_NOT_FOUND_TEXT = "Configure";

    /**
     * Latest model list returned by the host. It is overwritten by the drop-down menu, the
     * configure action and the test helper, and it stays null until the first non-null response
     * arrives.
     */
    List<ModelUIInfo> availableModels;

    /**
     * Switches the toolbar to the disabled action, whose click only focuses the chat;
     * isModelAvailable is left unchanged.
     */
    public void showDisableMsg() {
        final String text = CRT_MODEL_DISABLED_TEXT;
        final String tooltip = "AI Assistant is disabled";

        if (disabledModeAction == null)
            disabledModeAction = new DisabledModeAction();

        populateToolbar(disabledModeAction);
        disabledModeAction.setText(text);
        disabledModeAction.setToolTipText(tooltip);

        // Redraws the toolbar so the replaced item and its new label take effect in the coolbar.
        DVTUiUtils.redrawToolbarInCoolbar(TOOLBAR_ID);
    }

    /**
     * A null info, or a reference without a non-empty model name, falls back to the configure
     * state. Otherwise the label is "model (provider)", using the display name when present. For
     * example, model "m1" with display name null and provider "p1" gives "m1 (p1)". The tooltip
     * adds the model details on a second line.
     */
    public void selectModel(ModelUIInfo modelInfo) {
        if (modelInfo == null) {
            showNoModelInfo();
            return;
        }
        // The only place the flag becomes true; showNoModelInfo is the only method that resets it.
        isModelAvailable = modelInfo.modelRef != null && modelInfo.modelRef.model != null
                           && !modelInfo.modelRef.model.isEmpty();
        if (isModelAvailable == false) {
            showNoModelInfo();
            return;
        }

        final String text = modelInfo.modelRef.model
                            + " (" + (modelInfo.providerDisplayName != null ? modelInfo.providerDisplayName
                                                                            : modelInfo.modelRef.provider)
                            + ")";
        final String tooltip = "Current Language Model:\n" + modelInfo.details;

        if (setCurrentModelAction == null) {
            setCurrentModelAction = new SetModelAction();
        }

        populateToolbar(setCurrentModelAction);
        // A new menu creator is installed on every call, so the next drop-down builds a fresh menu
        // instead of reusing the one cached by the previous creator.
        setCurrentModelAction.setMenuCreator(new DefaultModelMenuCreator());
        setCurrentModelAction.setText(text);
        setCurrentModelAction.setToolTipText(tooltip);

        DVTUiUtils.redrawToolbarInCoolbar(TOOLBAR_ID);
    }

    /**
     * Shows the configure action and marks the model as unavailable, so isModelsAvailable returns
     * false until selectModel succeeds again.
     */
    public void showNoModelInfo() {
        final String text = CRT_MODEL_NOT_FOUND_TEXT;
        final String tooltip = "No Language Models found. Update model configuration...";
        isModelAvailable = false;

        if (noModelAction == null)
            noModelAction = new NoModelAction();

        populateToolbar(noModelAction);
        noModelAction.setText(text);
        noModelAction.setToolTipText(tooltip);

        DVTUiUtils.redrawToolbarInCoolbar(TOOLBAR_ID);
    }

    /**
     * Synchronized so that concurrent state changes do not interleave their clear-and-add steps.
     * It returns quietly when there is no active window or no toolbar with TOOLBAR_ID, and in that
     * case nothing is shown. Only the active window's toolbar is updated.
     */
    private synchronized void populateToolbar(Action action) {
        IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
        if (window == null)
            return;

        IToolBarManager toolbarManager = DVTUiUtils.getToolbarManager(window, TOOLBAR_ID);
        if (toolbarManager == null)
            return;

        // All three actions are guaranteed to exist after any toolbar update, even the ones not
        // being shown.
        if (setCurrentModelAction == null)
            setCurrentModelAction = new SetModelAction();
        if (noModelAction == null)
            noModelAction = new NoModelAction();
        if (disabledModeAction == null)
            disabledModeAction = new DisabledModeAction();

        ActionContributionItem actionContributionItem = new ActionContributionItem(action);
        // Forces the label to appear next to the image; without this, an action with an image
        // would show only the icon.
        actionContributionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

        // Clearing first keeps exactly one item on the toolbar, so switching states replaces the
        // item instead of appending to it.
        if (!toolbarManager.isEmpty())
            toolbarManager.removeAll();

        toolbarManager.add(actionContributionItem);
    }

    /**
     * Runs entirely inside asynchronous callbacks: it waits for the AI manager, then fetches the
     * user's model configuration file paths, then shows them in a list dialog. A null response
     * ends the flow silently.
     */
    public void openNoModelDialog() {
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().getUserModelsConfigSourceFiles().thenAccept(getUserModelsConfigSourceFilesResponse -> {
                if (getUserModelsConfigSourceFilesResponse == null)
                    return;
                List<String> filePaths = getUserModelsConfigSourceFilesResponse.filePaths;

                // Computed before the dialog opens so the create-new branch can use it. For
                // example, a user dir of "D" gives "D/ai/models.jsonc".
                String modelsPathString = AIUtils.getInstance().getDVTUserDir().concat("/ai/models.jsonc");

                ModelSelectionDialog dialog = new ModelSelectionDialog(DVTUiUtils.getActiveWorkbenchShell());

                dialog.setContentProvider(ArrayContentProvider.getInstance());
                dialog.setLabelProvider(new LabelProvider());
                dialog.setInput(filePaths.toArray());
                dialog.setTitle("Update Model Configuration");
                dialog.setMessage("Available configurations:");

                // syncExec runs the dialog on the UI thread and blocks this callback until the
                // dialog closes, so the flag and the result read below are already final.
                PlatformUI.getWorkbench().getDisplay().syncExec(() -> dialog.open());

                // The create-new button closes the dialog through okPressed, so this flag has to
                // be checked before the list selection.
                if (dialog.isCreateNewClicked()) {
                    openDefaultConnectorsDialog(modelsPathString);
                } else {
                    Object[] result = dialog.getResult();

                    if (result == null || result.length == 0)
                        return;

                    // Only the first selected entry is used, and only when it is a path string;
                    // anything else ends the flow without opening a file.
                    if (result[0] == null || !(result[0] instanceof String))
                        return;

                    String selectedFilePath = (String) result[0];

                    OpenFileParams openParams = new OpenFileParams();
                    openParams.filePath = selectedFilePath;

                    AIHostAPI.INSTANCE.openFile(new AIUtils.DummyBooleanSupplier(), openParams);
                }
            });
        });
    }

    /**
     * The label provider shows a connector's name and falls back to the default text for any other
     * element. The host's predefined connectors are shown for a single choice. The chosen one is
     * written as a template to chosenModelPath, and that file is then opened in the editor.
     */
    public void openDefaultConnectorsDialog(String chosenModelPath) {
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(DVTUiUtils.getActiveWorkbenchShell(), new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof Connector connector)
                    return connector.name;

                return super.getText(element);
            }

        });
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().getPredefinedConnectors().thenAccept(getPredefinedConnectorsResponse -> {
                if (getPredefinedConnectorsResponse == null)
                    return;
                List<Connector> predefinedConnectors = getPredefinedConnectorsResponse.connectors;

                dialog.setElements(predefinedConnectors.toArray());
                dialog.setMultipleSelection(false);
                dialog.setTitle("Select connector");

                // Blocks until the user closes the dialog, as in openNoModelDialog, so getResult
                // already reflects the choice.
                PlatformUI.getWorkbench().getDisplay().syncExec(() -> dialog.open());
                Object[] result = dialog.getResult();

                if (result == null || result.length == 0)
                    return;

                if (result[0] == null || !(result[0] instanceof Connector))
                    return;

                Connector selectedConnector = (Connector) result[0];

                // Any exception while building or writing the template is caught here, so the file
                // is still opened afterwards.
                try {
                    createMockConfigFile(chosenModelPath, selectedConnector);
                } catch (Exception e) {
                }

                OpenFileParams openParams = new OpenFileParams();
                openParams.filePath = chosenModelPath;

                AIHostAPI.INSTANCE.openFile(new AIUtils.DummyBooleanSupplier(), openParams);
            });
        });
    }

    /**
     * Builds a configuration whose every line is a comment. It fills in the connector name, the
     * provider, and an optional providerOptions block, then asks the host to write it to
     * modelsPath. The host's writeFile receives a null supplier here.
     */
    private void createMockConfigFile(String modelsPath, Connector connector) {
        final String formatStr =
                """
                //
                // See the Advanced LLM Configuration docs for more information:
                // https://docs.example/documentation/vscode/sv/toc/ai-assistant/advanced-llm-configuration.html
                //
                // Configuration example for %s:
                //
                // {
                //     "version": 8,
                //     "configs": [
                //         {
                //             "provider": "%s",
                //             "models": "..."%s
                //         }
                //     ]
                // }
                """;

        // Stays empty when no options are required, so the "models" line ends without a trailing
        // comma.
        String providerOptionsString = "";
        if (!connector.requiredProviderOptions.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Starts with a comma so the block follows the "models" entry. For example, options
            // ["a","b"] give the lines "a": "...", and "b": "...", followed by a closing brace,
            // and every line starts with "//".
            sb.append(",\n//     \t\t   \"providerOptions\": {\n");
            for (int i = 0; i < connector.requiredProviderOptions.size(); i++) {
                sb.append("//     \t\t      \"").append(connector.requiredProviderOptions.get(i)).append("\": \"...\"");
                // A comma goes between entries only, never after the last one.
                if (i < connector.requiredProviderOptions.size() - 1)
                    sb.append(",");
                sb.append("\n");
            }
            sb.append("//     \t\t   }");
            providerOptionsString = sb.toString();
        }

        final String content = formatStr.formatted(connector.name, connector.provider, providerOptionsString);

        WriteFileParams writeParams = new WriteFileParams();

        writeParams.content = content;
        writeParams.fileNameOrPath = modelsPath;

        AIHostAPI.INSTANCE.writeFile(null, writeParams);
    }

    /**
     * Action shown in the configure state. Running it opens the configuration dialog and, in
     * parallel, refreshes availableModels.
     */
    private final class NoModelAction extends Action {
        public NoModelAction() {
            this.setImageDescriptor(DVTImages.AI_ASSISTANT);
            this.setEnabled(true);
        }

        public boolean isHandled() {
            return true;
        }

        @Override
        public void run() {
            ModelsManager.INSTANCE.openNoModelDialog();
            runWithExceptions();
        }

        /**
         * Fetches the model list in the background; a null response leaves the previous list in
         * place.
         */
        private void runWithExceptions() {
            try {
                AIManager.getInstance().thenAccept(aiManager -> {
                    aiManager.getHost().getCore().getAvailableLanguageModels().thenAccept(getAvailableLanguageModelsResponse -> {
                        if (getAvailableLanguageModelsResponse == null)
                            return;
                        availableModels = getAvailableLanguageModelsResponse.modelInfos;
                    });
                });
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Action shown while the assistant is disabled; clicking it only brings the chat into focus.
     */
    private final class DisabledModeAction extends Action {
        public DisabledModeAction() {
            this.setImageDescriptor(DVTImages.AI_ASSISTANT);
            this.setEnabled(true);
        }

        public boolean isHandled() {
            return true;
        }

        @Override
        public void run() {
            ChatManager.INSTANCE.focusChat();
        }
    }

    /**
     * Action shown when a model is selected. Clicking the main part of the button opens the same
     * drop-down menu that the arrow would open.
     */
    private final class SetModelAction extends Action {
        public SetModelAction() {
            this.setMenuCreator(new DefaultModelMenuCreator());
            this.setImageDescriptor(DVTImages.AI_ASSISTANT);
            this.setEnabled(true);
        }

        public boolean isHandled() {
            return true;
        }

        @Override
        public void run() {
            // getMenu(Control) is the overload this creator implements; a null menu ends the click
            // without effect.
            Menu menu = this.getMenuCreator().getMenu(DVTUiUtils.getActiveWorkbenchWindow().getShell());

            if (menu == null)
                return;

            menu.setVisible(true);
        }
    }

    /**
     * Builds the model drop-down once per instance and returns the cached menu afterwards. On the
     * first call it creates an empty menu and shows it. Once the host returns the models, it adds
     * items on the UI thread: one radio item per model, then a separator and an update entry. If
     * there are no models, it logs an error to the AI console instead.
     */
    private final class DefaultModelMenuCreator implements IMenuCreator {
        private static final String NO_VALID_LLM_MESSAGE = "Unable to find a valid language model configuration!";

        private Menu menu;

        @Override
        public Menu getMenu(Menu parent) {
            // Returning null means this creator provides no cascading submenu form.
            return null;
        }

        @Override
        public Menu getMenu(Control parent) {
            // The cache means items are added only on the first call for this creator; selectModel
            // installs a new creator to get a fresh list.
            if (menu != null)
                return menu;

            menu = new Menu(parent);

            menu.setVisible(true);

            AIManager.getInstance().thenAccept(aiManager -> {
                aiManager.getHost().getCore().getAvailableLanguageModels().thenAccept(getAvailableLanguageModelsResponse -> {
                    if (getAvailableLanguageModelsResponse == null)
                        return;
                    availableModels = getAvailableLanguageModelsResponse.modelInfos;
                }).thenRun(() -> {
                    if (availableModels != null && !availableModels.isEmpty()) {
                        // Widgets must be created on the UI thread, while this callback may run
                        // elsewhere.
                        parent.getDisplay().asyncExec(() -> {

                            for (ModelUIInfo availableModel : availableModels) {
                                if (availableModel == null)
                                    continue;

                                MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
                                menuItem.setText(availableModel.modelRef.model
                                                 + " ("
                                                 + (availableModel.providerDisplayName != null ? availableModel.providerDisplayName
                                                                                               : availableModel.modelRef.provider)
                                                 + ")");
                                // Radio items mark the current model. SWT fires a selection event
                                // both on the item being cleared and on the newly chosen one.
                                menuItem.setSelection(availableModel.isCurrent);
                                menuItem.addSelectionListener(new SelectionListener() {
                                    @Override
                                    public void widgetSelected(SelectionEvent e) {
                                        if (!(e.widget instanceof MenuItem))
                                            return;

                                        MenuItem el = (MenuItem) e.widget;

                                        // Skips the event for the item losing its selection, so
                                        // only the newly chosen model is sent to the host.
                                        if (el.getSelection() == false)
                                            return;

                                        aiManager.getHost().getCore().setCurrentLanguageModel(
                                                new SetCurrentLanguageModelParams(availableModel.modelRef));
                                    }

                                    @Override
                                    public void widgetDefaultSelected(SelectionEvent e) {
                                        widgetSelected(e);
                                    }
                                });
                            }

                            MenuItem menuSeparator = new MenuItem(menu, SWT.SEPARATOR);
                            menuSeparator.setEnabled(false);

                            MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
                            menuItem.setText("Update model configuration...");
                            menuItem.addSelectionListener(new SelectionListener() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    if (!(e.widget instanceof MenuItem))
                                        return;

                                    openNoModelDialog();
                                }

                                @Override
                                public void widgetDefaultSelected(SelectionEvent e) {
                                    widgetSelected(e);
                                }
                            });

                            // The menu was shown while still empty, so it is shown again once the
                            // items exist.
                            menu.setVisible(true);
                            menu.getParent().layout();
                        });
                    } else {
                        AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE,
                                                               NO_VALID_LLM_MESSAGE,
                                                               LogSeverity.ERROR,
                                                               NO_VALID_LLM_MESSAGE);
                    }
                });
            });

            return menu;
        }

        @Override
        public void dispose() {
            if (menu != null)
                menu.dispose();
        }
    }

    /**
     * A list dialog of configuration files with an extra "Create new model configuration" button.
     * The caller reads the flag to tell the button apart from a normal OK.
     */
    private class ModelSelectionDialog extends ListDialog {
        private boolean createNewButtonClicked;

        public ModelSelectionDialog(Shell parent) {
            super(parent);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite container = (Composite) super.createDialogArea(parent);

            Composite createNewModelComposite = new Composite(container, SWT.NONE);
            createNewModelComposite.setLayout(new GridLayout(1, false));
            createNewModelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

            Button createNewModelButton = new Button(createNewModelComposite, SWT.PUSH);
            createNewModelButton.setText("Create new model configuration");
            createNewModelButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            createNewModelButton.addListener(SWT.Selection, e -> {
                createNewButtonClicked = true;
                // okPressed closes the dialog and also stores the list selection, which the caller
                // ignores whenever the flag is set.
                okPressed();
            });

            return container;
        }

        @Override
        protected Point getInitialSize() {
            // Fixed initial size of 800 by 400 pixels, so long file paths fit without resizing.
            return new Point(800, 400);
        }

        @Override
        public boolean isHelpAvailable() {
            return false;
        }

        public boolean isCreateNewClicked() {
            return createNewButtonClicked;
        }
    }

    /**
     * Use this just for testing, this function will wait for the Models to be loaded until a 20 second timeout.
     * 
     * @param modelName
     * @param providerName
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws TimeoutException
     */
    public void testModeSetLanguageModel(String modelName, String providerName)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Does nothing outside test mode. It waits up to 20 seconds for the AI manager and another
        // 20 for the model list, and throws if either the response or the list is empty.
        if (!TestHelper.isTestMode())
            return;

        AIManager aim = AIManager.getInstance().get(20, TimeUnit.SECONDS);

        GetAvailableLanguageModelsResponse getAvailableLanguageModelsResponse =
                aim.getHost().getCore().getAvailableLanguageModels().get(20, TimeUnit.SECONDS);
        if (getAvailableLanguageModelsResponse == null)
            throw new RuntimeException("No available models found!");

        this.availableModels = getAvailableLanguageModelsResponse.modelInfos;

        if (availableModels != null && !availableModels.isEmpty()) {
            for (ModelUIInfo modelInfo : availableModels) {
                // Sends a set-current request for each entry whose model and provider names both
                // match exactly. If nothing matches, no request is sent and no error is raised.
                if (modelInfo.getModelRef().getModel().equals(modelName) && modelInfo.getModelRef().getProvider().equals(providerName))
                    aim.getHost().getCore().setCurrentLanguageModel(new SetCurrentLanguageModelParams(modelInfo.getModelRef()));
            }
        } else
            throw new RuntimeException("No available models found!");
    }

    /**
     * Reflects the last selectModel or showNoModelInfo call; showDisableMsg does not change it.
     */
    public boolean isModelsAvailable() {
        return isModelAvailable;
    }

}
