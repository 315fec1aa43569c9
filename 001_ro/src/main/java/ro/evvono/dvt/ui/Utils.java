package ro.evvono.dvt.ui;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.utils.DVTStringUtil;

public class Utils extends UtilsCommon
{
    /**
     * Runs synchronously on the calling thread.
     */
    public static void runNow(Runnable r)
    {
        r.run();
    }
    
    public static ImageDescriptor createImageDescriptor(String bundleName, String imageFilePath)
    {
        return new ImageDescriptor(bundleName, imageFilePath);
    }
    
    /**
     * Only files whose editor is still registered are included. Each reference returns the same
     * editor whatever the restore flag.
     */
    public static List<IEditorReference> getEditorReferences()
    {
        List<IFile> openFiles = getOpenFiles();
        List<IEditorReference> editorReferences = new ArrayList<>();
        for (IFile fileRes : openFiles)
        {
            String filePath = fileRes.getPath();
            ParserPath parserPath = new ParserPath(filePath);
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(parserPath);
            if (editor == null)
            {
                continue;
            }
            IEditorReference ref = restore -> editor;
            editorReferences.add(ref);
        }
        return editorReferences;
    }
    
    /**
     * Same filtering as getEditorReferences, but returns the editors themselves.
     */
    public static List<IEditorPart> getEditorParts()
    {
        List<IFile> openFiles = getOpenFiles();
        List<IEditorPart> editorParts = new ArrayList<>();
        for (IFile fileRes : openFiles)
        {
            String filePath = fileRes.getPath();
            ParserPath parserPath = new ParserPath(filePath);
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(parserPath);
            if (editor == null)
            {
                continue;
            }
            editorParts.add(editor);
        }
        return editorParts;
    }
    
    /**
     * Editors whose path cannot be turned into a project file are skipped instead of failing the
     * whole list.
     */
    public static List<IFile> getOpenFiles()
    {
        List<IFile> files = new ArrayList<>();
        for (DVTEditor editor : LSEditorsManager.INSTANCE.getOpenedEditors())
        {
            File file = null;
            try
            {
                file = new File(editor.getFilePath(), LSManager.INSTANCE.getIProject());
            }
            catch (Exception e)
            {
            }
            if (file == null)
            {
                continue;
            }
            files.add(file);
        }
        return files;
    }
    
    /**
     * Returns a new list each call, so callers may modify it.
     */
    public static List<IEditorPart> getEmptyEditorParts()
    {
        return new ArrayList<IEditorPart>(0);
    }
    
    /**
     * In this variant the remaining helpers are inert: false, null or no-op.
     */
    public static boolean isEnabled(int param)
    {
        return false;
    }
    
    public static void log(String p)
    {
    }

    /**
     * Asked before formatting a selection longer than maxLines lines. Headless, nobody is there
     * to answer, so the selection is formatted (false: do not skip).
     */
    /**
     * Formats code as it will stand once inserted: the text is put in a scratch document
     * partitioned by the configuration, and the configuration's formatter formats all of it with
     * the line prefix as indentation.
     *
     * @param configurationSupplier gives the configuration of the language
     * @param text the code to format
     * @param document the document the code goes into; when given, the result takes its line
     *            delimiter
     * @param linePrefix the indentation, or the text before the insertion point on its line
     * @param midLine true when the code is inserted after other text on its line
     * @return the formatted code; the text unchanged when the configuration has no DVT formatter
     */
    public static String formatText(Supplier<? extends DVTSourceViewerConfiguration> configurationSupplier, String text,
            IDocument document, String linePrefix, boolean midLine)
    {
        if (text == null)
        {
            return null;
        }
        DVTSourceViewerConfiguration configuration = configurationSupplier.get();
        IContentFormatter formatter = configuration == null ? null : configuration.getContentFormatter2();
        if (!(formatter instanceof DVTContentFormatter))
        {
            return text;
        }
        IDocument scratch = new Document(text);
        configuration.setDocumentPartitioner(scratch);
        ((DVTContentFormatter) formatter).formatDocumentRegion(scratch, new Region(0, scratch.getLength()), linePrefix,
                midLine, configuration.getLanguageKind(), true);
        String result = scratch.get();
        if (document != null)
        {
            result = result.replaceAll("\\r\\n|\\r|\\n", TextUtilities.getDefaultLineDelimiter(document));
        }
        return result;
    }

    /**
     * Creates a document holding the text, partitioned by the configuration, as formatText does
     * for its scratch document.
     */
    public static IDocument createDocument(DVTSourceViewerConfiguration configuration, String text)
    {
        IDocument document = new Document(text);
        configuration.setDocumentPartitioner(document);
        return document;
    }

    public static boolean confirmSkipFormat(int maxLines)
    {
        return false;
    }

    /**
     * Headless, an error that the editor would show in a dialog goes to the log.
     */
    public static void showError(String message)
    {
        ro.evvono.dvt.startup.core.DVTLogger.INSTANCE.logError(message);
    }
    
    public static ITypedRegion getRegion(ITypedRegion reg, ITextViewer viewer)
    {
        return null;
    }
    
    public static IWorkbenchWindow getActiveWindow()
    {
        return null;
    }
    
    /**
     * The shell of the program's display, for dialogs opened without a window of their own.
     */
    public static Shell getActiveShell()
    {
        return Display.getDefault().getActiveShell();
    }
    
    public static String getCurrentPath()
    {
        return null;
    }
    
    public static Object getSelectedObject()
    {
        return null;
    }
    
    /**
     * The first line of content becomes the link text, pointing at the definition's start line,
     * column 0. Later lines are appended without separators. For example "a\nb" with start line 12
     * gives "[a](file:/...#12,0)b".
     */
    public static String toMarkdownLink(String content, IRfDefElement definition)
    {
        
        String[] splitLiteral = DVTStringUtil.splitLiteral("\n", content);
        StringBuilder s = new StringBuilder();
        s.append('[');
        s.append(splitLiteral[0]);
        s.append(']');
        s.append('(');
        
        java.io.File file = new java.io.File(definition.getParserPath().path);
        
        URI uri = file.toURI();
        
        s.append(uri.toString());
        s.append('#');
        s.append(definition.getStartLine());
        s.append(',');
        s.append(0);
        s.append(')');
        
        for (int i = 1; i < splitLiteral.length; i++)
        {
            s.append(splitLiteral[i]);
        }
        
        return s.toString();
    }
    

    /**
     * @return the editor's indentation width in columns (the "tabWidth" text editor preference), 4
     *         when the store is missing or holds no positive width
     */
    public static int getIndentSize(IPreferenceStore store)
    {
        int size = store == null ? 0 : store.getInt("tabWidth");
        return size > 0 ? size : 4;
    }

    /**
     * The headless program has nobody to ask: the initially selected project is taken when it is
     * among the candidates, else the only candidate; with several candidates and no usable default
     * the result is null, as for a cancelled dialog.
     */
    public static IProject selectProject(IProject[] projects, String message, ILabelProvider labelProvider,
            IProject defaultSelection)
    {
        if (projects == null || projects.length == 0)
            return null;
        for (IProject project : projects) {
            if (project != null && project.equals(defaultSelection))
                return project;
        }
        return projects.length == 1 ? projects[0] : null;
    }

    /**
     * Shows the description in the text, cut to its first maxLines lines and maxChars characters,
     * with widthHint as the text's width when it is laid out in a grid. When the description is cut,
     * the link reads "more" and opens the whole description in a message box with the title.
     */
    public static void setTextWithMore(Text text, Link link, String title, String description, int maxLines,
            int maxChars, int widthHint)
    {
        String shown = description;
        String[] lines = description.split("\n", -1);
        if (lines.length > maxLines)
            shown = String.join("\n", Arrays.copyOf(lines, maxLines));
        if (shown.length() > maxChars)
            shown = shown.substring(0, maxChars);
        boolean cut = !shown.equals(description);
        text.setText(cut ? shown + " ..." : shown);
        if (text.getLayoutData() instanceof GridData)
            ((GridData) text.getLayoutData()).widthHint = widthHint;
        link.setText(cut ? "<a>more</a>" : "");
        link.setVisible(cut);
        // the listener is added once and opens the description the last call gave
        link.setData(description);
        if (link.getListeners(SWT.Selection).length == 0)
            link.addListener(SWT.Selection, event -> MessageDialog.openInformation(getActiveShell(), title,
                    (String) link.getData()));
    }

    /**
     * Listens for changes of the folding preferences (folding on/off, manual folding, maximum
     * number of lines) and gives the reconciler its new line limit: the configured number of lines
     * while folding is on, 0 (no folding) while it is off. The scanners take their limit when they
     * are built.
     */
    public static IPropertyChangeListener createFoldingListener(final IPreferenceStore store, final String foldingKey,
            final String manualFoldingKey, final String linesKey, final DVTPresentationReconciler reconciler,
            DVTBaseScanner codeScanner, DVTBaseScanner commentScanner, DVTBaseScanner otherScanner)
    {
        return event -> {
            String property = event.getProperty();
            if (!foldingKey.equals(property) && !manualFoldingKey.equals(property) && !linesKey.equals(property))
                return;
            if (reconciler != null)
                reconciler.setMaxLines(store.getBoolean(foldingKey) ? store.getInt(linesKey) : 0);
        };
    }

    /**
     * Adds, for each valid custom pragma block (a start usage and the end usage that closes it),
     * the block's range - from the start of the start pragma's line to the end of the end pragma's
     * line, lines counted from 1 - to the document's CUSTOM_PRAGMA positions and, as a
     * "custom_pragma" folding, to the folding positions. Usages not marked valid are skipped.
     */
    public static void addCustomPragmasPositions(Collection<CustomPragmaUsage> pragmas,
            Set<DVTSemanticFoldingPosition> foldingPositions, IDocument document)
            throws BadLocationException, BadPositionCategoryException
    {
        Deque<CustomPragmaUsage> starts = new ArrayDeque<>();
        for (CustomPragmaUsage usage : pragmas) {
            if (!usage.isValid())
                continue;
            if (usage.getKind() == CustomPragmaUsage.Kind.START) {
                starts.push(usage);
                continue;
            }
            if (starts.isEmpty())
                continue;
            int offset = document.getLineOffset(starts.pop().getLine() - 1);
            int endLine = usage.getLine() - 1;
            int length = document.getLineOffset(endLine) + document.getLineLength(endLine) - offset;
            document.addPosition("CUSTOM_PRAGMA", new Position(offset, length));
            foldingPositions.add(new DVTSemanticFoldingPosition(offset, length, "custom_pragma"));
        }
    }
}
