package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class ViCommandLine {

	/**
	 * Listener that gets notified if the text field containing the :
	 * command or (search patterns) from the vi command line changes.
	 * 
	 *
	 */
	private class TextModificationListener implements ModifyListener {

		/**
		 * Works out whether the field changed by one typed character, one backspace or a larger
		 * edit, and forwards only the difference to the vi layer. lastCommand must be updated on
		 * every call, including when the field lacks focus, or the next comparison starts from
		 * stale text.
		 */
		public void modifyText(ModifyEvent e) {

			final Text text = (Text) e.widget;

			// The caret position is recorded so that sendCommand can put the caret back after
			// feeding keys, since the layer may rewrite the field while it handles them.
			insertPosition = text.getCaretPosition();

			final String command = text.getText();
			if (text.isFocusControl()) {
				// Deleting the whole field, including the leading ':', '/' or '?', counts as
				// Escape: the command is cancelled and focus goes back to the editor.
				if (command.length() == 0) {
					sendCommand(SWT.ESC);
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().getActiveEditor().setFocus();
				} else if (command.startsWith("/") || command.startsWith("?")) {
					// A single character appended to the previous text, e.g. "/fo" to "/foo", is
					// evaluated incrementally, so the search refines with each keystroke.
					if (command.length() == lastCommand.length() + 1
							&& lastCommand
									.equals(command.substring(0, command.length() - 1))) {
						BufferEvaluator.getInstance().appendAndEval(
								command.substring(command.length() - 1));
					} else if (command.length() == lastCommand.length() - 1
							&& command.equals(lastCommand.substring(0, lastCommand.length() - 1))) {
						BufferEvaluator.getInstance().backspacePressed();
						BufferEvaluator.getInstance().eval();
					} else {
						Buffer.getInstance().setCommand(
								command.substring(0, 1));
						if (command.length() > 1) {
							sendCommand(text.getText().substring(1));
						}
					}
				}
			}
			lastCommand = command;
		}
	}

	private final TextModificationListener modifyListener = new TextModificationListener();

	/**
	 * Listener which disables the tab key and the back-tab key from propagating
	 * in order to use them in the vi command line.
	 * 
	 *
	 */
	private class TextTraverseListener implements TraverseListener {

		public void keyTraversed(TraverseEvent e) {
			switch (e.detail) {
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_TAB_PREVIOUS:
				e.doit = false;
				break;
			}
		}
	}

	private final TextTraverseListener traverseListener = new TextTraverseListener();

	/**
	 * Key listener for the Text widget that holds the : command and the
	 * /pattern.
	 * 
	 *
	 */
	private class TextKeyAdapter extends KeyAdapter {
		/**
		 * Enter, Escape and the arrow keys are handled here and not in the modify listener,
		 * because they do not change the text.
		 */
		public void keyPressed(KeyEvent event) {

			if (!commandText.isFocusControl())
				return;

			String command = commandText.getText();
			if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
				// For ':' commands the buffer is cleared and the whole line, prefix included, is
				// replayed with a newline. For '/' and '?' the pattern is already in the buffer,
				// so only the newline is sent.
				if (command.startsWith(":")) {
					Buffer.getInstance().setCommand("");
					sendCommand(command + '\n');

				} else
					sendCommand("\n");

				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getActiveEditor().setFocus();
			} else if (event.keyCode == SWT.ARROW_UP) {
				sendCommand("<CU>");
				event.doit = false;
			} else if (event.keyCode == SWT.ARROW_DOWN) {
				sendCommand("<CD>");
				event.doit = false;
			} else if (event.keyCode == SWT.TAB) {
				commandText.insert("<TAB>");
			} else if (event.keyCode == SWT.ESC) {
				sendCommand((char) event.keyCode);

				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getActiveEditor().setFocus();
			}
		}
	}

	private final TextKeyAdapter keyAdapter = new TextKeyAdapter();

	/**
	 * Listener which sets the text font of the command line to the font used
	 * for the current active editor.
	 * 
	 *
	 */
	private class FontChangeListener implements IPropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(JFaceResources.TEXT_FONT)) {
				Font font = JFaceResources.getTextFont();
				commandText.setFont(font);
				modeText.setFont(font);
				parent.layout();
			}
		}
	}

	private final FontChangeListener fontChangeListener = new FontChangeListener();

	private volatile boolean isEnabled;

	private final Composite parent;

	private Composite container;

	private Text commandText;

	private Text modeText;

	/**
	 * The last command text field content (used to check if single keys were
	 * pressed or a larger text was inserted by another means -> triggers new
	 * search)
	 */
	private String lastCommand = "";

	/**
	 * The current key insertion point in the command text field.
	 */
	private int insertPosition = 0;

	/**
	 * Construct the Vi command line for the given parent element.
	 * 
	 * @param parent
	 *            the element where the command line is placed in
	 */
	public ViCommandLine(Composite parent) {
		this.parent = parent;
		this.isEnabled = false;
	}

	/**
	 * Sets the message for the primary status line ( used for / ? : commands)
	 * 
	 * @param message
	 */
	public void setMessage(final String message) {
		if (!isEnabled)
			return;
		commandText.removeModifyListener(modifyListener);
		this.commandText.setText(message);
		if (message.startsWith(":") || message.startsWith("/")
				|| message.startsWith("?")) {
			commandText.setEnabled(true);
			commandText.setFocus();
			commandText.setSelection(commandText.getText().length());
			commandText.addModifyListener(modifyListener);
		} else {
			commandText.setEnabled(false);
		}
	}

	/**
	 * Sets the secondary status line text to the specified message.
	 * 
	 * @param mode
	 */
	public void setMode(final String mode) {
		if (!isEnabled)
			return;
		this.modeText.setText(mode);
		this.modeText.getParent().layout();
	}

	/**
	 * Each character is delivered as its own key event to the current layer, and the caret is then
	 * restored to the position recorded by the modify listener.
	 */
	void sendCommand(String command) {
		for (int i = 0; i < command.length(); i++)
			sendCommand(command.charAt(i));

		commandText.setSelection(insertPosition);

	}

	void sendCommand(char command) {
		ViKeyEvent e = new ViKeyEvent(command, 0, 0);
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		layer.acceptKeyEvent(e);
	}

	/**
	 * Enables or disables the Vi command line with all its components.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		if (isEnabled == enabled)
			return;
		// The flag is set before the parent checks, so a disposed parent still leaves the line
		// marked as enabled, with no widgets built.
		isEnabled = enabled;
		if (enabled) {
			if (parent == null || parent.isDisposed())
				return;
			Control[] children = parent.getChildren();
			if (children == null)
				return;
			GridLayout gl = new GridLayout(1, true);
			gl.verticalSpacing = 0;
			gl.horizontalSpacing = 0;
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			parent.setLayout(gl);
			for (Control child : children) {
				child.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
						true, true));
			}
			container = new Composite(parent, SWT.NONE);
			container.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, false));
			gl = new GridLayout(2, false);
			gl.verticalSpacing = 0;
			gl.horizontalSpacing = 5;
			gl.marginHeight = 5;
			gl.marginWidth = 12;
			container.setLayout(gl);

			commandText = new Text(container, SWT.SINGLE | SWT.BORDER);
			commandText.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			commandText.setFont(JFaceResources.getTextFont());
			
			commandText.addTraverseListener(traverseListener);
			commandText.addKeyListener(keyAdapter);
			commandText.addModifyListener(modifyListener);
			commandText.setEnabled(false);
			// This second setFont replaces the font set a few lines above.
			commandText.setFont(JFaceResources.getFontRegistry().get("org.eclipse.jface.textfont")); //$NON-NLS-1$
			modeText = new Text(container, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
			modeText.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, false, true, 1, 1));
			modeText.setFont(JFaceResources.getTextFont());
			modeText.setText(" -- COMMAND -- ");
			modeText.setEnabled(true);
			JFaceResources.getFontRegistry()
					.addListener(fontChangeListener);
			parent.layout();
			
			// add paint listener to the commandText to mark search pattern which was not found
			commandText.addListener(SWT.Paint, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (!commandText.isEnabled()
							&& commandText.getText().startsWith(
									"Pattern not found")) {
						GC gc = event.gc;
						String text = commandText.getText();
						Rectangle bounds = commandText.getBounds();
						gc.setBackground(Display.getDefault().getSystemColor(
								34));
						gc.setForeground(DVTColorUtil.INSTANCE.getColor(255, 0,
								0));
						gc.fillRectangle(0, 0, bounds.width, bounds.height);
						gc.drawText(text, 0, 0);
					}
				}
			});
		} else {
			// The font listener is removed first so that a later font change does not reach
			// widgets that are being disposed.
			JFaceResources.getFontRegistry().removeListener(
					fontChangeListener);
			if (container != null) {
				container.dispose();
				if (!parent.isDisposed())
					parent.layout();
			}
			commandText = null;
			modeText = null;
			container = null;
		}
	}
}
