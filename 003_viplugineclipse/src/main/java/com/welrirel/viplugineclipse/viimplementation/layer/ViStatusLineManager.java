/*
 * Attaches one ViCommandLine to each editor's container composite and forwards status messages and
 * mode labels to it. The map and the enabled flag are static, so every manager whose editor shares
 * a container reuses the same command line. setEnabled applies the flag to every registered
 * command line, and a newly built manager enables its command line only if the flag is already on.
 * When a container is disposed, its entry is removed and its command line is disabled.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;

public class ViStatusLineManager {

	/**
	 * The key is the composite two levels above the editor's StyledText, which is the composite
	 * that ViCommandLine lays out and adds its row to.
	 */
	private static final HashMap<Composite, ViCommandLine> editorCommandLineMap = new HashMap<Composite, ViCommandLine>();

	private static volatile boolean isEnabled = false;

	/**
	 * Enables the vi command line in the status bar.
	 * 
	 * @param enabled
	 */
	public static void setEnabled(final boolean enabled) {
		isEnabled = enabled;
		// ViCommandLine.setEnabled returns at once when the state does not change; otherwise it
		// builds the widgets on enable and disposes them on disable.
		for (Map.Entry<Composite, ViCommandLine> e : editorCommandLineMap.entrySet()) {
			e.getValue().setEnabled(enabled);
		}
	}

	private static final DisposeListener disposeListener = new DisposeListener() {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			if (e.widget == null)
				return;
			// The entry is removed before disabling, so the map never keeps a command line for a
			// disposed container.
			ViCommandLine commandLine = editorCommandLineMap
					.remove(e.widget);
			if (commandLine == null)
				return;
			commandLine.setEnabled(false);
		}
	};

	private final ViCommandLine commandLine;

	/**
	 * Creates a new ViStatusLineManager for the specified editor.
	 * 
	 * @param activeEditor
	 */
	public ViStatusLineManager(ITextEditor activeEditor) {
		commandLine = createViCommandLine(activeEditor);
		// While the flag is off, the command line exists without widgets until setEnabled(true)
		// builds them.
		if (isEnabled && commandLine != null)
			commandLine.setEnabled(true);
	}

	/*
	 * gets the editor's text widget container and creates the command line for it
	 */
	private ViCommandLine createViCommandLine(ITextEditor editor) {

		ViCommandLine commandLine = null;
		// Returns null for editors that are not AbstractTextEditor, or when the lookup fails.
		// setMessage and setMode then do nothing, because commandLine is null.
		if (editor == null || !(editor instanceof AbstractTextEditor))
			return commandLine;
		try {

			// getSourceViewer is looked up on AbstractTextEditor itself and made accessible, so
			// the call works for any subclass passed in.
			Method getSourceViewerMetod = AbstractTextEditor.class
					.getDeclaredMethod("getSourceViewer");
			getSourceViewerMetod.setAccessible(true);

			Object viewer = getSourceViewerMetod.invoke(editor);
			if (viewer != null) {

				ITextViewer textViewer = (ITextViewer) viewer;

				StyledText widget = textViewer.getTextWidget();
				Composite parent = widget.getParent();
				if (parent != null) {
					parent = parent.getParent();
					if (parent != null) {
						commandLine = editorCommandLineMap.get(parent);
						if (commandLine == null) {
							// The dispose listener is added only when a container is first seen,
							// so a container never has it registered twice.
							parent.addDisposeListener(disposeListener);
							commandLine = new ViCommandLine(parent);
							editorCommandLineMap.put(parent,
									commandLine);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure in the reflective lookup or the casts is logged, and null is returned,
			// so this manager then ignores every message.
			DVTLogger.INSTANCE.logError(ex);
		}
		return commandLine;
	}
	
	public void setMessage(final String message) {
		if(isEnabled && commandLine != null) {
			commandLine.setMessage(message);
		}
	}
	
	public void setMode(final String mode) {
		if(isEnabled && commandLine != null) {
			commandLine.setMode(mode);
		}
	}
}
