/*
 * Finds the text editor inside a workbench part and gives it a vi layer. If ViLayerManager already
 * holds a layer for that editor, the layer is either reactivated or rebuilt. checkAndGetEditor
 * resolves the editor: JBoss JSP parts go through getSourceEditor, multi-page editors through
 * their active page, and plain text editors are used as they are, with getAdapter as a fallback.
 * createNewLayer uses reflection to reach the text viewer. It then bundles the editor wrapper,
 * status line, document adapter, undo manager, caret and bookmark handler into a LayerInformation,
 * registers the layer and installs a key verifier. The static page-change listener is shared
 * across calls, and each new multi-page part replaces the previous one.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.listeners.PageChangeListener;
import com.welrirel.viplugineclipse.undoextension.ViUndoManagerFactory;
import com.welrirel.viplugineclipse.viimplementation.layer.KeyVerifier;
import com.welrirel.viplugineclipse.viimplementation.layer.LayerInformation;
import com.welrirel.viplugineclipse.viimplementation.layer.ViCaret;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.layer.ViStatusLineManager;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import java.lang.reflect.Method;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Activate the Vi Layer for this editor or create a new one if this editor does
 * not have one.
 */
public class ActivateLayer {
    /**
     * Listener attached to the most recently seen multi-page editor. The old one is removed before
     * a new one is stored, so this class keeps at most one registered.
     */
    private static PageChangeListener pageChangeListener = null;

    /**
     * Entry point for a part that became active. It returns without doing anything when the part
     * holds no text editor.
     */
    public static void activateLayer(IWorkbenchPart part) {
        Activator.getDefault().debug("ActivateLayer.activateLayer(): " + part);

        // check part and get editor if ITextEditor is found
        ITextEditor editor = checkAndGetEditor(part);

        if (editor == null) {
            return;
        }

        if (layerExists(editor)) { // activate existing layer
            // A layer is reused only when the editor's current document text equals the text its
            // adapter returns. A null document or any difference removes the old layer and builds
            // a fresh one.
            IDocument doc1 = editor.getDocumentProvider().getDocument(editor.getEditorInput());
            ViLayer layer = ViLayerManager.getInstance().getLayerById(editor);
            DocumentAdapter doc2 = layer.getDocument();

            if (doc1 != null && doc1.get().equals(doc2.get())) {
                Activator.getDefault().debug("activated layer: " + editor);
                ViLayerManager.getInstance().activateLayer(editor);
            } else {
                Activator.getDefault().debug("reuse layer: " + editor.toString());
                ViLayerManager.getInstance().removeViLayer(editor);
                createNewLayer(editor);
            }
        } else { // create new layer
            Activator.getDefault().debug("creating new layer: " + editor.toString());
            createNewLayer(editor);
        }
    }

    /**
     * Create a new layer.
     *
     * @param editor
     */
    private static void createNewLayer(ITextEditor editor) {
        // The accessor is picked by class name. Classes whose name contains "CFML" are asked
        // through their public getViewer. All other editors go through
        // AbstractTextEditor.getSourceViewer, which is protected, so setAccessible(true) is needed
        // before invoke.
        Method me = null;

        try {
            if (editor.getClass().getName().contains("CFML")) {
                Activator.getDefault().debug("CFML editor found");
                me = editor.getClass().getMethod("getViewer");
            } else {
                me = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
            }
            me.setAccessible(true);
            Object viewer = me.invoke(editor);
            // The viewer must implement ITextViewer here and ITextViewerExtension below. A failed
            // cast throws ClassCastException, which the catch at the end logs.
            ITextViewer textViewer = (ITextViewer) viewer;
            StyledText styledText = textViewer.getTextWidget();

            EditorImplementation editorImplementation = new EditorImplementation(editor, textViewer);
            ViStatusLineManager slm = new ViStatusLineManager(editor);
            DocumentAdapter documentAdapter = new DocumentAdapter(editor);
            LayerInformation info = new LayerInformation(editorImplementation, documentAdapter);
            info.setStatusLineManager(slm);
            info.setUndoManager(ViUndoManagerFactory.getUndoManager(editor.getClass().getName(), editorImplementation, textViewer));
            info.setCaret(new ViCaret(styledText));
            info.setBookmark(new BookMarkHandler(editor, editorImplementation));
            
            // createLayer must run before setLayer, because the adapter already listens to the
            // document from its constructor and dereferences the layer in documentChanged and
            // replace.
            ViLayer layer = ViLayerManager.getInstance().createLayer(editor, info);
            documentAdapter.setLayer(layer);

            layer.setKeyListener(new KeyVerifier(layer, (ITextViewerExtension) viewer));
        } catch (Exception e) {
            // Failures are logged and never rethrown, so activation does not pass exceptions to
            // the caller.
            Activator.getDefault().log("Exception while connecting viPlugin to editor", e);
        }
    }

    /**
     * Check if we should create a Vi Layer for this part.
     *
     * @param part
     * @return the editor or <code>null</code> if there is none.
     */
    private static ITextEditor checkAndGetEditor(IWorkbenchPart part) {
        if (part == null) {
            return null;
        }

        Object editor = null;

        // Runs only in debug mode. It lists the part's non-void declared methods and does not
        // affect the returned editor.
        if (Activator.getDefault().getDebug()) {
            Method[] methods = part.getClass().getDeclaredMethods();
            String debugText = "Declared Methods: \n";
            for (Method m : methods) {
                if (!void.class.equals(m.getReturnType())) {
                    debugText += m.getGenericReturnType() + ": " + m.getName() + "\n";
                }
            }
            Activator.getDefault().debug(debugText);
        }

        // Both substrings must appear in the class name, and the test is case-sensitive. If
        // getSourceEditor returns something that is not a text editor, editor stays null and the
        // getAdapter fallback below applies.
        if (part.getClass().getName().contains("jboss") && part.getClass().getName().contains("JSP")) {
            Activator.getDefault().debug("JBoss Tools JSF editor found");
            Method me;
            try {
                me = part.getClass().getMethod("getSourceEditor");
                me.setAccessible(true);
                Object multiPageEditorPartActivePage = me.invoke(part);
                if (multiPageEditorPartActivePage instanceof ITextEditor) {
                    editor = multiPageEditorPartActivePage;
                }
            } catch (Exception e) {
                Activator.getDefault().log("Exception while checking editor", e);
            }
        } else if (part instanceof MultiPageEditorPart) {
            Activator.getDefault().debug("MultiPageEditorPart found");

            Method me;
            try {
                // From 3.5.0 on, the previous listener is detached before a new one is attached to
                // this part.
                if (VersionUtils.isVersionHigherOrEqual("3.5.0")) {
                    if (pageChangeListener != null) {
                        pageChangeListener.removeListener();
                    }

                    pageChangeListener = new PageChangeListener((MultiPageEditorPart) part);
                    ((MultiPageEditorPart) part).addPageChangedListener(pageChangeListener);
                }

                // getActiveEditor is protected on MultiPageEditorPart, hence getDeclaredMethod
                // plus setAccessible. If the active page is not a text editor, such as a form
                // page, editor stays null.
                me = MultiPageEditorPart.class.getDeclaredMethod("getActiveEditor");
                me.setAccessible(true);
                Object multiPageEditorPartActivePage = me.invoke(part);
                if (multiPageEditorPartActivePage instanceof ITextEditor) {
                    editor = multiPageEditorPartActivePage;
                }
            } catch (Exception e) {
                Activator.getDefault().log("Exception while checking editor", e);
            }
        } else if (part instanceof ITextEditor) {
            editor = part;
        }

        // Fallback for every branch that produced nothing, including branches that threw.
        if (editor == null) {
            editor = part.getAdapter(ITextEditor.class);
        }

        if (editor != null) {
            final String editorClassName = editor.getClass().getName();
            Activator.getDefault().debug("name = " + editorClassName);
        }

        return (ITextEditor) editor;
    }

    /**
     * Check if a Vi layer already exists for this editor.
     *
     * @param editor
     * @return True if a Vi layer already exists for <b>editor</b> or false if not.
     */
    private static boolean layerExists(ITextEditor editor) {
        // A layer exists exactly when the manager returns a non-null layer for this editor.
        if (ViLayerManager.getInstance().getLayerById(editor) != null) {
            return true;
        } else {
            return false;
        }
    }
}
