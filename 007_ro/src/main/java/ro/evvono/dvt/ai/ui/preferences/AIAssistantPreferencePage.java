/*
 * Builds the AI Assistant preference page. Each widget is filled from PrefConst getters or the
 * plugin store when the page is created, and performDefaults resets the widgets to the store's
 * default values. Only performOk writes the widget states back through PrefConst setters and saves
 * them. The page has a clipboard snippet checkbox, a send-key combo, a code completion checkbox in
 * its own group, and an editable list of bash commands in a second group. The add and remove
 * buttons change only the list widget until OK is pressed.
 */
package ro.evvono.dvt.ai.ui.preferences;

import java.util.Arrays;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.ChatSendKeyPref;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class AIAssistantPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    
    /**
     * Tooltip texts for the information decorations that sit beside the controls. The bash text is
     * shown as a label above the command list, not as a tooltip.
     */
    private static final String PRESENT_AI_CODE_COMPLETION_INFO = "Controls whether the AI-generated proposals can be accessed"
            + System.lineSeparator() + "from the 'default' content assist list.";
    
    private static final String INCLUDE_CLIPBOARD_CONTENT_TO_PROMPT_SNIPPET = "Controls whether the '@clipboard' prompt snippet will expand to the clipboard contents.";
    
    private static final String SEND_KEY_PREFERENCE = "Controls the shortcut for sending a message in the chat prompt." + System.lineSeparator() 
            + "Note: The alternate shortcut will be used to insert a new line.";
    
    private static final String BASH_TOOL_UNRESTRICTED_COMMANDS_PREFERENCE =  "The following commands run in Restricted (sandboxed) mode by default and might be slower than native binaries:\n" + 
            "\n" + 
            "'echo', 'cat', 'printf', 'ls', 'mkdir', 'rmdir', 'touch', 'rm', 'cp', 'mv', 'ln', 'chmod', 'pwd', 'readlink', 'head', 'tail', 'wc', 'stat', 'grep', 'fgrep', 'egrep', 'rg', 'sed', 'awk', 'sort'\n" + 
            "'uniq', 'comm', 'cut', 'paste', 'tr', 'rev', 'nl', 'fold', 'expand', 'unexpand', 'strings', 'split', 'column', 'join', 'tee', 'basename', 'dirname', 'tree', 'du', 'env', 'printenv', 'alias',\n" + 
            "'unalias', 'history', 'xargs', 'true', 'false', 'clear', 'jq', 'base64', 'diff', 'date', 'seq', 'expr', 'md5sum', 'sha1sum', 'sha256sum', 'file', 'help', 'which', 'tac',\n" + 
            "'hostname', 'od', 'gzip', 'gunzip', 'zcat', 'yq', 'xan', 'sqlite3', 'time', 'whoami', 'cd', 'export', 'find', 'sleep'.\n" + 
            "\n" + 
            "Specify which of these commands should run in Unrestricted mode (if it is enabled).";

    /**
     * Widget references are kept in fields because performDefaults and performOk read them after
     * createContents has built them.
     */
    private Button accessProposalsInDefaultPageEnableButton;
	private Button enableClipboardPromptSnippetButton;
	private Combo sendKeyPreferenceControl;
	private Label sendKeyPreferenceLabel;
	private List bashToolUnrestrictedCommandsList;

    @Override
    public void init(IWorkbench workbench) {
        // The store is set here because the workbench calls init before createContents.
        setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // The page uses three columns. The clipboard and code completion checkboxes span all
        // three, the label and combo take one cell each, the code completion group spans two, and
        // the bash group spans three.
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);
        // The composite's size hint is the parent's computed default size.
        GridDataFactory.fillDefaults().hint(parent.computeSize(-1, -1)).applyTo(composite);
        
        enableClipboardPromptSnippetPref(composite);
        sendKeyPref(composite);
        Group group = createCodeCompletionGroup(composite);
        codeCompletionEnablePref(group);
        Group group2 = createBashToolGroup(composite);
        bashToolUnrestrictedCommandsPref(group2);

        return composite;
    }

	private void enableClipboardPromptSnippetPref(Composite composite) {
		enableClipboardPromptSnippetButton = new Button(composite, SWT.CHECK);
        enableClipboardPromptSnippetButton.setFont(composite.getFont());
        enableClipboardPromptSnippetButton.setText("Enable expansion of '@clipboard' prompt snippet");
        // The initial state comes from PrefConst, so the page opens showing the current setting
        // rather than the default.
        enableClipboardPromptSnippetButton.setSelection(PrefConst.isAiClipboardPromptSnippet());
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(enableClipboardPromptSnippetButton);
        FieldDecoration enableClipboardPromptSnippetInfoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
        // Each information decoration uses the shared DEC_INFORMATION image and shows its
        // description text as a tooltip at the top-left of the control.
        ControlDecoration enableClipboardPromptSnippetAutoDecoration = new ControlDecoration(enableClipboardPromptSnippetButton, SWT.TOP | SWT.LEFT);
        enableClipboardPromptSnippetAutoDecoration.setImage(enableClipboardPromptSnippetInfoField.getImage());
        enableClipboardPromptSnippetAutoDecoration.setDescriptionText(INCLUDE_CLIPBOARD_CONTENT_TO_PROMPT_SNIPPET);
	}
	
	/**
	 * Maps a stored send-key value to a combo index. Only the exact string "Enter" selects index
	 * 0; any other value, such as "Shift + Enter" or an unknown string, selects index 1. The combo
	 * items must be added in this order for the mapping to hold.
	 */
	private void sendPrefSetSelection(String string) {
		if(string.equals("Enter")) {
			sendKeyPreferenceControl.select(0);
		} else {
			sendKeyPreferenceControl.select(1);
		}
	}
	
	private void sendKeyPref(Composite composite) {
		sendKeyPreferenceLabel = new Label(composite, SWT.NONE);
		// READ_ONLY means the user can only pick one of the two items, so getText in performOk
		// always returns one of these two labels.
		sendKeyPreferenceControl = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		sendKeyPreferenceControl.setFont(composite.getFont());
		sendKeyPreferenceLabel.setFont(composite.getFont());
		sendKeyPreferenceControl.add("Enter");
		sendKeyPreferenceControl.add("Shift + Enter");
		sendKeyPreferenceLabel.setText("Shortcut for sending a message in chat prompt:");
		// The stored value is compared against the label text "Enter". performOk passes the
		// selected label back to ChatSendKeyPref.of, so these two label strings carry the value in
		// both directions.
		sendPrefSetSelection(PrefConst.getAiSendKey().getValue());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(sendKeyPreferenceLabel);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(sendKeyPreferenceControl);
		FieldDecoration sendKeyPrefInfoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
        ControlDecoration sendKeyPrefAutoDecoration = new ControlDecoration(sendKeyPreferenceLabel, SWT.TOP | SWT.LEFT);
        sendKeyPrefAutoDecoration.setImage(sendKeyPrefInfoField.getImage());
        sendKeyPrefAutoDecoration.setDescriptionText(SEND_KEY_PREFERENCE);
	}

    private Group createCodeCompletionGroup(Composite composite) {
        Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
        group.setFont(composite.getFont());
        GridLayout customGridLayout = new GridLayout(2, false);
        group.setLayout(customGridLayout);
        // A vertical span of -1 means the default span is used.
        GridDataFactory.fillDefaults().span(2, -1).applyTo(group);
        group.setText("Code Completion");
        return group;
    }

    private void codeCompletionEnablePref(Composite composite) {
        accessProposalsInDefaultPageEnableButton = new Button(composite, SWT.CHECK);
        accessProposalsInDefaultPageEnableButton.setFont(composite.getFont());
        accessProposalsInDefaultPageEnableButton.setText("Insert \"Show AI Assistant Code Completions ...\" in the 'default' content assist list");
        accessProposalsInDefaultPageEnableButton.setSelection(PrefConst.isAiInsertShowCodeCompletionsInDefaultList());
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(accessProposalsInDefaultPageEnableButton);
        FieldDecoration presentAICodeCompletionInfoField = FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
        ControlDecoration presentAICodeCompletionAutoDecoration = new ControlDecoration(accessProposalsInDefaultPageEnableButton, SWT.TOP | SWT.LEFT);
        presentAICodeCompletionAutoDecoration.setImage(presentAICodeCompletionInfoField.getImage());
        presentAICodeCompletionAutoDecoration.setDescriptionText(PRESENT_AI_CODE_COMPLETION_INFO);
    }
    
    private Group createBashToolGroup(Composite composite) {
    	Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
        group.setFont(composite.getFont());
        group.setText("Bash tool");
        GridLayout customGridLayout = new GridLayout(1, false);
        group.setLayout(customGridLayout);
        GridDataFactory.fillDefaults().span(3, -1).applyTo(group);
        return group;
    }
    
    /**
     * Builds the editor for bash commands allowed to run in Unrestricted mode. The explanatory
     * label comes first, then the list, then a two-column row holding the Add button and the entry
     * field, then the Remove button spanning both columns.
     */
    private void bashToolUnrestrictedCommandsPref(Composite parent) {
        Composite entryTable = new Composite(parent, SWT.NULL);
        Label label = new Label(entryTable, SWT.NONE);
        label.setFont(parent.getFont());
        label.setText(BASH_TOOL_UNRESTRICTED_COMMANDS_PREFERENCE);
        GridData d = new GridData(GridData.FILL, GridData.CENTER, true, true);
        entryTable.setLayoutData(d);
        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);
        bashToolUnrestrictedCommandsList = new List(entryTable, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        bashToolUnrestrictedCommandsList.setFont(parent.getFont());
        // The list is filled from the stored string, split by PrefConst.parseSemicolonList.
        // performOk saves the list items through PrefConst.setAiBashToolUnrestrictedCommands.
        bashToolUnrestrictedCommandsList.setItems(PrefConst.parseSemicolonList(DVTPlugin.getInstance().getPreferenceStore().getString("ai.bashToolUnrestrictedCommands")));
        d = new GridData(GridData.FILL, GridData.FILL, true, true);
        // The list is about 20 text lines tall and scrolls vertically beyond that.
        d.heightHint = convertHeightInCharsToPixels(20);
        bashToolUnrestrictedCommandsList.setLayoutData(d);
        Composite buttonComposite = new Composite(entryTable, SWT.NULL);
        GridLayout buttonLayout = new GridLayout();
        buttonLayout.numColumns = 2;
        buttonComposite.setLayout(buttonLayout);
        d = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
        buttonComposite.setLayoutData(d);
        Button addButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
        Text newBashToolCommandEntryText = new Text(buttonComposite, SWT.BORDER);
        addButton.setText("Add to List");
        addButton.setFont(parent.getFont());
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Surrounding whitespace is trimmed. Empty input adds nothing, but the list is
                // still re-sorted and the field cleared.
                String text = newBashToolCommandEntryText.getText().trim();
                if (text.length() > 0) {
                    // The duplicate check uses the List's indexOf, which searches for an equal
                    // item, so matching is case-sensitive. For example, "cat" and "Cat" can both
                    // be present.
                    if (bashToolUnrestrictedCommandsList.indexOf(text) == -1) {
                    	bashToolUnrestrictedCommandsList.add(text, bashToolUnrestrictedCommandsList.getItemCount());
                    }
                }
                // The whole list is sorted case-insensitively after every Add, not only when an
                // item was inserted. For example, the items ["ls", "Cat"] plus "grep" become
                // ["Cat", "grep", "ls"].
                String[] keyList = bashToolUnrestrictedCommandsList.getItems();
                Arrays.sort(keyList, String.CASE_INSENSITIVE_ORDER);
                bashToolUnrestrictedCommandsList.setItems(keyList);
                newBashToolCommandEntryText.setText("");
            }
        });
        d = new GridData(GridData.FILL_HORIZONTAL);
        d.grabExcessHorizontalSpace = true;
        newBashToolCommandEntryText.setLayoutData(d);
        newBashToolCommandEntryText.setFont(parent.getFont());
        Button removeButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
        removeButton.setText("Remove Selection");
        removeButton.setFont(parent.getFont());
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
            	// All selected rows are removed in one call. With nothing selected, the index
            	// array is empty and the list stays unchanged.
            	bashToolUnrestrictedCommandsList.remove(bashToolUnrestrictedCommandsList.getSelectionIndices());
            	// Clears any leftover selection after the removal.
            	bashToolUnrestrictedCommandsList.deselectAll();
            }
        });
        d = new GridData();
        d.horizontalSpan = 2;
        removeButton.setLayoutData(d);
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();
        accessProposalsInDefaultPageEnableButton.setSelection(DVTPlugin.getInstance().getPreferenceStore().getDefaultBoolean("ai.insertShowCodeCompletionsInDefaultListEnable"));
        enableClipboardPromptSnippetButton.setSelection(DVTPlugin.getInstance().getPreferenceStore().getDefaultBoolean("ai.clipboardPromptSnippetEnable"));
        // Any default value other than "Enter" selects the "Shift + Enter" item.
        sendPrefSetSelection(DVTPlugin.getInstance().getPreferenceStore().getDefaultString("ai.sendKeyPreference"));
        bashToolUnrestrictedCommandsList.setItems(PrefConst.parseSemicolonList(DVTPlugin.getInstance().getPreferenceStore().getDefaultString("ai.bashToolUnrestrictedCommands")));
    }

    @Override
    public boolean performOk() {
        // All four settings are written on every OK, whether or not they changed. The changes are
        // then saved in a single call.
        PrefConst.setAiInsertShowCodeCompletionsInDefaultList(accessProposalsInDefaultPageEnableButton.getSelection());
        PrefConst.setAiClipboardPromptSnippet(enableClipboardPromptSnippetButton.getSelection());
        // The displayed label, "Enter" or "Shift + Enter", is converted to the enum value by
        // ChatSendKeyPref.of.
        PrefConst.setAiSendKey(ChatSendKeyPref.of(sendKeyPreferenceControl.getText()));
        // The list is saved in its displayed order, which is case-insensitive alphabetical after
        // any Add.
        PrefConst.setAiBashToolUnrestrictedCommands(bashToolUnrestrictedCommandsList.getItems());
        DVTPlugin.getInstance().savePreferences();
        // Returning true accepts the OK in all cases, because no validation runs on this page.
        return true;
    }
}
