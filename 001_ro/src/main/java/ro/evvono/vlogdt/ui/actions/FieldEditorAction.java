/*
 * Opens the field editor dialog for the class that encloses the cursor. run resolves the editor's
 * file, project, document and model module, and rebuilds the module if it is dirty. It then looks
 * up the named element and scope at the cursor and the class enclosing that scope. If a deprecated
 * shortcut triggered the action, a warning may be shown first. openEditor picks methodology
 * constants from the class's uvm_void or ovm_void ancestry, then either opens the dialog or, in
 * test mode, drives it automatically from a background thread.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEUtils;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FieldEditor;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

/** This class implements the actual field editor action */
public class FieldEditorAction extends TextEditorAction {

    /**
     * Set per action instance. run considers the deprecation warning only when this is true.
     */
    private boolean deprecatedShortcutUsed;

    /**
     * Static and never reset, so ticking the dialog's checkbox silences the warning for every
     * instance while this class stays loaded.
     */
    private static boolean disableForSession;

    /**
     * Written on the UI thread by the test driver when it finds the field editor shell. Once set,
     * it is never cleared, so later polls reuse it.
     */
    private Shell fTestShell;

    public FieldEditorAction(ResourceBundle _bundle, String _prefix, ITextEditor _editor, boolean deprecatedShortcutUsed) {
        super(_bundle, _prefix, _editor);
        this.deprecatedShortcutUsed = deprecatedShortcutUsed;
    }

    @Override
    public void run() {
        // Any exception during the lookup or opening is logged rather than shown, and the action
        // simply ends.
        try {
            IEditorInput input = getTextEditor().getEditorInput();
            // Each missing piece of context below ends the action silently, with no message to the
            // user.
            if (input == null) {
                return;
            }

            IFile file = (IFile) input.getAdapter(IFile.class);
            if (file == null) {
                return;
            }

            IProject project = file.getProject();
            if (project == null) {
                return;
            }

            final IDocument document = getDocument(getTextEditor());
            if (document == null) {
                return;
            }

            // The file is taken again through the editor's IResource adapter and cast to IFile,
            // instead of reusing the file found above.
            final IVlogModule vlogModule = VlogModelManager.getInstance().getModel()
                    .getOrCreateVlogModule((IFile) getTextEditor().getAdapter(IResource.class));
            if (vlogModule == null) {
                return;
            }

            // A stale module has its rebuild scheduled first, on the calling thread, so the element lookup at the
            // cursor uses the current text.
            if (vlogModule.isDirty()) {
                DVTJobsUtils.runNow(new Runnable() {
                    @Override
                    public void run() {
                        vlogModule.scheduleRebuildWithDocument(true, true, 0, document, true);
                    }
                });
            }

            RfProject rfProject = RfManager.getInstance().getRfProject(project);
            if (rfProject == null) {
                return;
            }

            // The cast limits the action to DVTEditor. Any other ITextEditor throws
            // ClassCastException, which the outer catch logs.
            int offset = ((DVTEditor) getTextEditor()).getCursor();
            final RfWNamedElementAndScope rfElemScopePair = RfUtils.getNamedElementAndScope(rfProject, getTextEditor(), document, offset);
            if (rfElemScopePair == null) {
                return;
            }

            final RfNamedElement elem = rfElemScopePair.getRfNamedElement();
            final IRfScopeElement scope = rfElemScopePair.getScope();

            // The class comes from the scope at the cursor, not from the element. The element only
            // decides, further down, whether a field is preselected.
            final RfClass rfClass = FEUtils.getEnclosingClass(scope);
            if (rfClass == null) {
                // In test mode the error is logged and no dialog is shown.
                if (TestHelper.isTestMode()) {
                    DVTLogger.INSTANCE.logError("Please place the cursor inside the class you want to use with Field Editor.");
                    return;
                }
                FEUtils.showError(getTextEditor().getSite().getShell(), "Field Editor",
                        "Please place the cursor inside the class you want to use with Field Editor.");
                return;
            }

            if (deprecatedShortcutUsed && disableForSession == false) {
                IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
                // The warning names the current binding of the field editor command. It is shown
                // only when exactly one binding exists; with none or several, the action proceeds
                // with no warning.
                TriggerSequence[] binding = bindingService.getActiveBindingsFor("ro.evvono.vlogdt.ui.editor.UVMFieldEditor");

                if (binding.length == 1) {

                    MessageDialog dialog = new MessageDialog(getTextEditor().getSite().getShell(), "Field Editor",
                            null, "The shortcut you used is deprecated, please use " + binding[0].format(),
                            MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0) {
                        // Read in buttonPressed. It exists only after createMessageArea has run.
                        public Button dontShowAgain;

                        @Override
                        protected Control createMessageArea(Composite composite) {
                            Image image = getImage();
                            if (image != null) {
                                imageLabel = new Label(composite, SWT.NULL);
                                image.setBackground(imageLabel.getBackground());
                                imageLabel.setImage(image);
                                GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
                            }
                            Composite wrapper = new Composite(composite, SWT.NONE);
                            wrapper.setLayout(new RowLayout());
                            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                                    .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(wrapper);
                            if (message != null) {
                                messageLabel = new Label(wrapper, getMessageLabelStyle());
                                messageLabel.setText(message);
                            }
                            dontShowAgain = new Button(wrapper, SWT.CHECK);
                            dontShowAgain.setText("Don't show me this message again during this session");
                            return composite;
                        }

                        @Override
                        protected void buttonPressed(int buttonId) {
                            // Button id 0 is OK, the only button. The checkbox is read only when
                            // OK is pressed.
                            if (buttonId == 0 && dontShowAgain.getSelection()) {
                                disableForSession = true;
                            }
                            super.buttonPressed(buttonId);
                        }
                    };
                    // The dialog blocks while open, so the field editor opens only after the
                    // warning is dismissed.
                    dialog.open();

                }
            }

            // A field is preselected only when the cursor's element is a field whose enclosing
            // scope is this exact class. Otherwise null opens the editor with no field selected.
            if (elem instanceof RfField && ((RfField) elem).getEnclosingScope() == rfClass) {
                openEditor(rfProject, rfClass, (RfField) elem, offset);
            } else {
                openEditor(rfProject, rfClass, null, offset);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Needs a shell from the editor site and a class that reaches uvm_void or ovm_void; otherwise
     * it returns without opening anything. It builds the dialog at the cursor offset with an
     * optional preselected field. Outside test mode it opens the dialog directly; in test mode it
     * hands the dialog to the automatic driver.
     */
    private void openEditor(RfProject rfProject, RfClass rfClass, RfField _rfField, int _offset)
            throws BadLocationException {
        FEConstants feConstants = null;

        Shell parent = getTextEditor().getSite().getShell();
        if (parent == null) {
            return;
        }

        // do a test if the class extends uvm_void
        if (rfClass.isSubClass("uvm_void", true)) {
            // uvm_void is tested first, so a class whose ancestry reaches both is given
            // methodology 1, not 0.
            feConstants = FEConstants.forMethodology(1);
        } else if (rfClass.isSubClass("ovm_void", true)) {
            feConstants = FEConstants.forMethodology(0);
        } else {
            // open an error dialog if the class does not extend ovm_void or uvm_void
            FEUtils.showError(getTextEditor().getSite().getShell(), "Field Editor",
                    "The enclosing class must extend a class from the OVM/UVM library!");
            return;
        }

        ITextEditor textEditor = getTextEditor();
        if (textEditor == null) {
            return;
        }

        FieldEditor fieldEditor = new FieldEditor(parent, getDocument(getTextEditor()), textEditor,
                _offset, rfProject, rfClass, _rfField, feConstants);
        if (TestHelper.isTestMode() == false) {
            fieldEditor.open();
        } else {
            testApplyFieldEditor(fieldEditor);
        }
    }

    /**
     * Opens the dialog with syncExec on the UI thread while a helper thread polls for a shell
     * titled "UVM Field Editor " with its trailing space. Each poll, also run on the UI thread,
     * walks the shell's widget tree breadth-first. It checks every table row, fires a selection on
     * each table, then fires Select all and OK if they are found. Polling stops once a shell with
     * children has been processed and has no limit until then.
     */
    private void testApplyFieldEditor(final FieldEditor fieldEditor) {
        final Runnable openEditorRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    fieldEditor.open();
                } catch (BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        };

        Thread t = new Thread(new Runnable() {

            // Written on the UI thread inside the poll and read by the helper thread, hence
            // volatile.
            private volatile boolean finished = false;

            @Override
            public void run() {
                while (finished == false) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            Shell[] shells = Display.getDefault().getShells();
                            for (Shell shell : shells) {
                                // The title must match exactly, trailing space included. If
                                // several shells match, the last one wins.
                                if (shell.getText().equals("UVM Field Editor ")) {
                                    fTestShell = shell;
                                }
                            }
                            if (fTestShell != null) {
                                Control[] children = fTestShell.getChildren();
                                Queue<Object> childrenList = new LinkedList<>();
                                childrenList.addAll(Arrays.asList(children));
                                Button ok = null;
                                Button selectAll = null;

                                // A shell with no children yet is skipped and retried on the next
                                // poll without setting finished.
                                if (children.length > 0) {
                                    while (childrenList.isEmpty() == false) {
                                        Object top = childrenList.poll();
                                        if (top instanceof Table) {
                                            childrenList.addAll(Arrays.asList(((Table) top).getChildren()));
                                            // setChecked sends no event, so a bare Selection event
                                            // is posted to the table once its rows are checked.
                                            for (TableItem obj : ((Table) top).getItems()) {
                                                obj.setChecked(true);
                                            }
                                            ((Table) top).notifyListeners(SWT.Selection, new Event());
                                        } else if (top instanceof Composite) {
                                            childrenList.addAll(Arrays.asList(((Composite) top).getChildren()));
                                        } else if (top instanceof Button) {
                                            Button b = (Button) top;
                                            if (b.getText().equals("OK")) {
                                                ok = b;
                                            }

                                            if (b.getText().equals("Select all")) {
                                                selectAll = b;
                                            }
                                        }
                                    }
                                    // Select all is fired before OK, each only if a button with
                                    // exactly that label was found. notifyListeners calls their
                                    // listeners directly rather than simulating a click.
                                    if (selectAll != null) {
                                        selectAll.notifyListeners(SWT.Selection, new Event());
                                    }
                                    if (ok != null) {
                                        ok.notifyListeners(SWT.Selection, new Event());
                                    }
                                    // Set even when neither button was found, so polling stops
                                    // after the first non-empty shell.
                                    finished = true;
                                }
                            }
                        }
                    });
                    try {
                        // Sleeps 4 seconds after every poll, the last one included. An
                        // interruption is ignored and polling continues.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        t.start();

        // Runs after the helper has started, so an early poll may come before the dialog exists
        // and find nothing.
        Display.getDefault().syncExec(openEditorRunnable);
    }

    /**
     * Returns null when the editor, its document provider or its input is missing. Otherwise it
     * returns the provider's document for the current input.
     */
    private IDocument getDocument(ITextEditor _editor) {
        if (_editor == null) {
            return null;
        }

        IDocumentProvider documentProvider = _editor.getDocumentProvider();
        if (documentProvider == null) {
            return null;
        }

        IEditorInput editorInput = _editor.getEditorInput();
        if (editorInput == null) {
            return null;
        }

        return documentProvider.getDocument(editorInput);
    }
}
