package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.layer.KeyVerifier;
import com.welrirel.viplugineclipse.viimplementation.layer.LayerInformation;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.layer.ViStatusLineManager;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import sun.misc.Unsafe;

/**
 * A vi layer wired the way ActivateLayer wires it, on a jface Document, without SWT: the text
 * widget (caret, selection, typing) is played by {@link Widget}, the editor by
 * {@link DocumentEditor}, the viewer by a proxy. Keys enter through KeyVerifier.checkMappings, as
 * ViLayer.acceptKeyEvent passes them on after its licence check.
 */
final class HeadlessVi {

	final IDocument document;
	final ViLayer layer;
	private final Widget widget;
	private final KeyVerifier keys;

	/**
	 * Order matters: the undo history must exist before the proxy that forwards to it, the widget
	 * before the undo manager that takes it, and the layer before the adapter and key verifier
	 * that point back to it.
	 */
	private HeadlessVi(IDocument document) throws Exception {
		this.document = document;
		// ":set novimcursor": there is no SWT caret to reshape
		Activator.getDefault().getPreferenceStore().setValue("vimcursor", false);
		// the viewer's undo manager: TextViewerUndoManager without its widget part, handing on to the
		// document's undo history
		DocumentUndoManagerRegistry.connect(document);
		// The registry hands out a manager only for a connected document, so connect comes first;
		// connecting this instance as a client keeps the history recording.
		IDocumentUndoManager history = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
		history.connect(this);
		// Every IUndoManager call is forwarded by name and parameter types to the document's
		// history. connect and disconnect are swallowed because the history is already connected
		// to this. A method without a same-named counterpart would fail at call time.
		IUndoManager undo = (IUndoManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IUndoManager.class }, (p, m, a) -> m.getName().endsWith("connect") ? null
						: IDocumentUndoManager.class.getMethod(m.getName(), m.getParameterTypes()).invoke(history, a));
		widget = Widget.create(document, undo);
		// ITextViewerExtension is needed for the cast handed to KeyVerifier, and
		// ITextViewerExtension6 because that is where getUndoManager is declared. Every other call
		// gets defaultValue's answer.
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITextViewer.class, ITextViewerExtension.class, ITextViewerExtension6.class },
				(p, m, a) -> switch (m.getName()) {
					case "getDocument" -> document;
					case "getUndoManager" -> undo;
					default -> defaultValue(p, m.getName(), m.getReturnType(), a);
				});
		ITextEditor editor = new DocumentEditor(document);

		// The layer manager is a JVM-wide singleton, so each instance clears the layers left by
		// earlier tests.
		ViLayerManager.getInstance().removeAllLayers();
		DocumentAdapter documentAdapter = new DocumentAdapter(editor);
		LayerInformation info = new LayerInformation(widget, documentAdapter);
		info.setStatusLineManager(new ViStatusLineManager(editor));
		// what ViUndoManagerFactory gives on a 3.1+ platform (it reads the version from the OSGi
		// platform bundle, which a plain JVM lacks); ViUndoManager is package private
		Constructor<?> undoManager = Class.forName("com.welrirel.viplugineclipse.undoextension.ViUndoManager")
				.getDeclaredConstructor(EditorImplementation.class, ITextViewer.class);
		undoManager.setAccessible(true);
		info.setUndoManager((com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager) undoManager
				.newInstance(widget, viewer));
		info.setBookmark(new BookMarkHandler(editor, widget));
		layer = ViLayerManager.getInstance().createLayer(editor, info);
		// The adapter and the layer need each other, so the adapter gets its layer only after the
		// layer has been built from it.
		documentAdapter.setLayer(layer);
		keys = new KeyVerifier(layer, (ITextViewerExtension) viewer);
		layer.setKeyListener(keys);
	}

	/**
	 * Opens the text with the caret at the given offset, in command mode.
	 */
	static HeadlessVi open(String text, int caret) {
		try {
			// The caret is placed after construction, since the document listener and the layer
			// must exist first.
			HeadlessVi vi = new HeadlessVi(new Document(text));
			vi.widget.setCaretPosition(caret);
			vi.layer.getCursorInLinePosition().setCurrentCursorInLinePosition();
			return vi;
		} catch (Exception e) {
			// Wrapped so that tests need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Types the keys one by one (ESC as \u001b, Enter as \n); a key the layer leaves alone is
	 * typed into the text by the widget, as SWT does.
	 */
	HeadlessVi type(String keySequence) {
		for (char ch : keySequence.toCharArray()) {
			// checkMappings answers true when the layer took the key. Otherwise only printable
			// characters and newline reach the text, so an unconsumed ESC or other control
			// character is dropped.
			if (!keys.checkMappings(new ViKeyEvent(ch, 0, 0), true) && (ch >= ' ' || ch == '\n')) {
				widget.typed(String.valueOf(ch));
			}
		}
		return this;
	}

	String text() {
		return document.get();
	}

	int caret() {
		return widget.getCaretPosition();
	}

	/**
	 * Proxies compare and hash by identity, so they behave in sets and maps. boolean and int get
	 * false and 0, because a null for a primitive return throws. Any other primitive return type
	 * still gets null and would throw.
	 */
	private static Object defaultValue(Object proxy, String name, Class<?> type, Object[] args) {
		if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("toString")) {
			return "headless editor";
		} else if (type == boolean.class) {
			return false;
		} else if (type == int.class) {
			return 0;
		}
		return null;
	}

	/**
	 * The text editor around the document: editable, no workbench site, no actions of its own.
	 * A class rather than a proxy, since a proxy would initialise the SWT widget classes named in
	 * the interface.
	 */
	static final class DocumentEditor implements ITextEditor {
		/**
		 * The provider answers only getDocument; every other call gets defaultValue.
		 */
		private final Object provider;

		DocumentEditor(IDocument document) {
			provider = Proxy.newProxyInstance(DocumentEditor.class.getClassLoader(),
					new Class<?>[] { IDocumentProvider.class }, (p, m, a) -> "getDocument".equals(m.getName())
							? document : defaultValue(p, m.getName(), m.getReturnType(), a));
		}

		public IDocumentProvider getDocumentProvider() { return (IDocumentProvider) provider; }
		public boolean isEditable() { return true; }
		public <T> T getAdapter(Class<T> adapter) { return null; }
		public boolean isDirty() { return false; }
		public boolean isSaveAsAllowed() { return false; }
		public boolean isSaveOnCloseNeeded() { return false; }
		public boolean showsHighlightRangeOnly() { return false; }
		public String getTitle() { return "headless"; }
		public String getTitleToolTip() { return null; }
		public IAction getAction(String actionId) { return null; }
		public IRegion getHighlightRange() { return null; }
		public ISelectionProvider getSelectionProvider() { return null; }
		public Image getTitleImage() { return null; }
		public IEditorInput getEditorInput() { return null; }
		public IEditorSite getEditorSite() { return null; }
		public IWorkbenchPartSite getSite() { return null; }
		public void init(IEditorSite site, IEditorInput input) { }
		public void doSave(IProgressMonitor monitor) { }
		public void doSaveAs() { }
		public void addPropertyListener(IPropertyListener listener) { }
		public void createPartControl(Composite parent) { }
		public void dispose() { }
		public void removePropertyListener(IPropertyListener listener) { }
		public void setFocus() { }
		public void close(boolean save) { }
		public void doRevertToSaved() { }
		public void removeActionActivationCode(String actionId) { }
		public void resetHighlightRange() { }
		public void selectAndReveal(int offset, int length) { }
		public void setAction(String actionId, IAction action) { }
		public void setActionActivationCode(String actionId, char activationCharacter, int activationKeyCode, int activationStateMask) { }
		public void setHighlightRange(int offset, int length, boolean moveCursor) { }
		public void showHighlightRangeOnly(boolean showHighlightRangeOnly) { }
	}

	/**
	 * Stands for the editor's StyledText: keeps caret and selection in document offsets and moves
	 * them on document changes as StyledText does (a change ending before them leaves them, one
	 * covering them puts the caret after the new text, one before them shifts them). Allocated
	 * without running EditorImplementation's constructor, which needs a live widget.
	 */
	static final class Widget extends EditorImplementation implements IDocumentListener {
		/**
		 * allocateInstance runs no constructor at all, so every EditorImplementation field keeps
		 * its default value. Only the overridden methods below may be relied on.
		 */
		private IDocument doc;
		private IUndoManager undo;
		private int caret;
		private int selStart;
		private int selEnd;

		/** Never run: create allocates the instance. */
		private Widget() {
			// Present only so the class compiles against the super constructor.
			super(null, null);
		}

		static Widget create(IDocument doc, IUndoManager undo) throws Exception {
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			Widget widget = (Widget) ((Unsafe) field.get(null)).allocateInstance(Widget.class);
			widget.doc = doc;
			widget.undo = undo;
			// Registered so that edits the layer makes through the document move the caret and
			// selection.
			doc.addDocumentListener(widget);
			return widget;
		}

		@Override
		public int getCaretPosition() {
			return caret;
		}

		@Override
		public void setCaretPosition(int pos) {
			// Setting the caret collapses the selection only when the position changes; setting
			// the same position keeps a visual selection.
			if (pos != caret) {
				caret = pos;
				selStart = pos;
				selEnd = pos;
			}
		}

		@Override
		public void setCaretPositionAndOpenFoldIfNecessary(int pos) {
			setCaretPosition(pos);
		}

		/** Selects start..end with the caret at end, like StyledText.setSelection(start, end). */
		@Override
		public void setVisualSelection(int start, int end) {
			// Example: setVisualSelection(9, 4) selects 4..9 with the caret at 4.
			selStart = Math.min(start, end);
			selEnd = Math.max(start, end);
			caret = end;
		}

		@Override
		public Region getVisualSelection() {
			return new Region(selStart, selEnd - selStart);
		}

		@Override
		public Vector<Region> getBlockSelections() {
			// Block selections are not modelled: the visual selection is the only region.
			Vector<Region> regions = new Vector<Region>();
			regions.add(getVisualSelection());
			return regions;
		}

		@Override
		public void setBlockSelection(boolean blockSelection) {
		}

		@Override
		public void moveDown(boolean inVisualMode) {
			moveLines(1);
		}

		@Override
		public void moveUp(boolean inVisualMode) {
			moveLines(-1);
		}

		/** ST.LINE_DOWN / LINE_UP: same column on the next line, clamped to its length. */
		private void moveLines(int delta) {
			try {
				int line = doc.getLineOfOffset(caret);
				// On the first or last line the move does nothing and the caret stays.
				if (line + delta < 0 || line + delta >= doc.getNumberOfLines()) {
					return;
				}
				int column = caret - doc.getLineOffset(line);
				int target = line + delta;
				// The column is clamped to the line length without its delimiter. Example: in
				// "abcd\nxy" with the caret at 3, moveDown gives 5 + min(3, 2) = 7.
				setCaretPosition(doc.getLineOffset(target) + Math.min(column, doc.getLineLength(target)
						- (doc.getLineDelimiter(target) == null ? 0 : doc.getLineDelimiter(target).length())));
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Only undo and redo have actions here; other ids find none, as without a workbench. */
		@Override
		public boolean callAction(String actionId) {
			// Returning true reports the action as run; false tells the caller no action exists.
			if ("UNDO".equals(actionId)) {
				undo.undo();
				return true;
			} else if ("REDO".equals(actionId)) {
				undo.redo();
				return true;
			}
			return false;
		}

		@Override
		public void resetHighlighting() {
		}

		@Override
		public void clearHighlighting() {
		}

		@Override
		public void highlightSearchRegions(Vector<Region> regions) {
		}

		@Override
		public int getTopIndex() {
			return 0;
		}

		@Override
		public int getBottomIndex() {
			return doc.getNumberOfLines() - 1;
		}

		/** A typed key replaces the selection and leaves the caret after the new text. */
		void typed(String text) {
			// Enter inserts the document's default line delimiter, not a bare \n.
			String insert = text.equals("\n") ? TextUtilities.getDefaultLineDelimiter(doc) : text;
			int start = selStart;
			try {
				doc.replace(start, selEnd - start, insert);
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
			// Needed when nothing is selected: the listener leaves a caret at the change offset in
			// place, so it is moved past the new text here.
			setCaretPosition(start + insert.length());
		}

		@Override
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		@Override
		public void documentChanged(DocumentEvent event) {
			// A change starting at or after the selection end leaves caret and selection alone,
			// including an insertion exactly at the caret.
			int start = event.getOffset();
			int end = start + event.getLength();
			int delta = event.getText().length() - event.getLength();
			if (selEnd <= start) {
				return;
			} else if (selStart < end) {
				caret = start + event.getText().length();
				selStart = caret;
				selEnd = caret;
			} else {
				// Example: caret 4 with offset 2 and length 1 replaced by "xyz": delta is 2, so
				// the caret goes to 6.
				caret += delta;
				selStart += delta;
				selEnd += delta;
			}
		}
	}
}
