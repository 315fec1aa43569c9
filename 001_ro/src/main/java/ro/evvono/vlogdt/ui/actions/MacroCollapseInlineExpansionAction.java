/*
 * Collapses an inline macro expansion in an Eclipse text editor back to its macro call, filling in
 * the editor, dialog and document hooks of a shared base action. When the expansion shown in the
 * editor no longer matches what the current macro definitions produce, askConfirmation shows a
 * compare dialog with the editor text on the left and the freshly computed expansion on the right,
 * and the user's choice decides whether to go on. applyCollapse queues the collapse on the UI
 * thread, and replaceRange applies the text edit.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.buildconfig.NothingToCompileDialog;
import ro.evvono.vlogdt.ui.editor.SvCompareItem;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner.Expansion;

public class MacroCollapseInlineExpansionAction extends MacroCollapseInlineExpansionActionCommon {

	private static final int FONT_HEIGHT_DEFAULT = 12;
	private static final String ORIGINAL_MACRO_EXPANSION = "Expansion with current macro definitions";
	private static final String MODIFIED_MACRO_EXPANSION = "Editor expansion";
	private static final String TITLE = "Expansion Changed";
	
	/**
	 * Only the left side, which holds the editor's expansion, can be edited; the right side shows
	 * the recomputed expansion read-only.
	 */
	private static class MacroExpansionCompareConfiguration extends CompareConfiguration {
		public MacroExpansionCompareConfiguration() {
			setLeftEditable(true);
			setLeftLabel(MODIFIED_MACRO_EXPANSION);
			setRightEditable(false);
			setRightLabel(ORIGINAL_MACRO_EXPANSION);
		}
	}

	@SuppressWarnings("restriction")
	private static class MacroExpansionCompareInput extends CompareEditorInput {
		private final String fLeft, fRight;
		private Composite fParentComposite;
		/**
		 * Set only in okPressed, so it stays false when the dialog is cancelled or closed.
		 */
		private boolean fOKButtonPressed;
		
		public MacroExpansionCompareInput(String left, String right) {
			super(new MacroExpansionCompareConfiguration());
			setTitle(TITLE);
			fLeft = left;
			fRight = right;
			
		}

		@Override
		protected Object prepareInput(IProgressMonitor pm) {
			SvCompareItem left = new SvCompareItem(fLeft);
			SvCompareItem right = new SvCompareItem(fRight);
			return new DiffNode(left, right);
		}
		
		@Override
		public String getOKButtonLabel() {
			return "Collapse";
		}
		
		@Override
		public Control createContents(Composite parent) {
			fParentComposite = parent;

			Label lblMsg1 = new Label(fParentComposite, SWT.WRAP);
			lblMsg1.setText("The expansion you are trying to collapse does not match the current macro definitions");
			lblMsg1.setFont(FontFactory.getInstance().getSWTFont(new FontData("info", FONT_HEIGHT_DEFAULT, SWT.BOLD)));
			GridData gdLblMsg1 = new GridData(SWT.FILL, SWT.TOP, true, false);
			lblMsg1.setLayoutData(gdLblMsg1);
			
			Label lblMsg2 = new Label(fParentComposite, SWT.WRAP);
			lblMsg2.setText("Either the editor expansion or the definitions of the involved macros have been modified. Please review the diff below before continuing the operation.");
			GridData gdLblMsg2 = new GridData(SWT.FILL, SWT.TOP, true, false);
			lblMsg2.setLayoutData(gdLblMsg2);			
			
			return super.createContents(parent);
		}
		
		@Override
		protected void contentsCreated() {
			super.contentsCreated();
			
			// Marks the input dirty before any edit, and relayouts the parent so the wrapped
			// labels added in createContents get their size.
			setDirty(true);
			if (fParentComposite != null) {
				fParentComposite.requestLayout();
			}
		}
		
		@Override
		public boolean okPressed() {
			fOKButtonPressed = true;
			return super.okPressed();
		}
		
		public boolean isOKButtonPressed() {
			return fOKButtonPressed;
		}
		
		@Override
		protected void setMessage(String message) {
			super.setMessage(message);
		}
	}
	
	public MacroCollapseInlineExpansionAction(ResourceBundle bundle,
			String prefix, ITextEditor editor) {
		super(bundle, prefix, editor, true);
	}
	
	@Override
	protected CompletableFuture<Boolean> askConfirmation(String modifiedMacro, String originalMacro) {
		MacroExpansionCompareInput ci = new MacroExpansionCompareInput(modifiedMacro, originalMacro);
		// The compare dialog is modal, so this call returns only after the user closes it.
		CompareUI.openCompareDialog(ci);
		
		// The flag is read after the dialog has closed, so the returned future is already
		// complete.
		return CompletableFuture.completedFuture(ci.isOKButtonPressed());
	}
	
	@Override
	protected void handleMissingProject(Display display, IProject project) {
		// The display argument is not used; the warning is queued on the workbench display instead
		// of being opened inline.
		PlatformUI.getWorkbench().getDisplay()
			.asyncExec(() -> NothingToCompileDialog.openWarning(project));
	}
	
	@Override
	protected Shell getShell(ITextEditor textEditor) {
		// A missing editor yields a null shell, which isUsable then reports as not usable.
		if (textEditor == null) {
			return null;
		}
		
		return textEditor.getSite().getShell();
	}
	
	@Override
	protected boolean isUsable(Shell shell) {
		if (shell != null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void applyCollapse(Display display,
			String modifiedMacro, String originalMacro, String originalCall,
			IDocument document, String lineDelimiter, Expansion expansion) {
		// The collapse is queued on the given display's thread instead of running in the caller's
		// thread.
		display.asyncExec(() -> {
			collapseIfChanged(modifiedMacro, originalMacro, originalCall, document, lineDelimiter, expansion);
		});
	}
	
	@Override
	protected IDocument getDocumentFor(ITextEditor textEditor) {
		// The editor itself must not be null here; only a missing provider is handled, by
		// returning null.
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		
		if (documentProvider == null) {
			return null;
		}
		
		return documentProvider.getDocument(textEditor.getEditorInput());
	}
	
	@Override
	protected void replaceRange(IDocument document, int offset, int length, String replacement) {
		// A null document makes the edit a no-op.
		if (document == null) {
			return;
		}
		
		try {
			document.replace(offset, length, replacement);
		} catch (BadLocationException e) {
			// An offset or length outside the document is logged and the document is left
			// unchanged, so the caller sees no exception.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
