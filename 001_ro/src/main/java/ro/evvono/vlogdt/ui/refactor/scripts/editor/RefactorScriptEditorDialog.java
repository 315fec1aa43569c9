/*
 * Shows a refactoring script's XML text read-only in a resizable dialog. The constructor only
 * stores the script URL and the script object. When the dialog framework builds the contents, it
 * titles the shell with the script name, reads the whole URL, and fills a source viewer that has
 * XML coloring and a partitioner splitting the text into tag and comment regions. If reading
 * fails, the error is logged and the empty container is still shown.
 */
package ro.evvono.vlogdt.ui.refactor.scripts.editor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.ui.refactor.scripts.RefactorScript;

public class RefactorScriptEditorDialog extends Dialog {
    private URL         fScriptUrl;
    private RefactorScript  fScript;

    public RefactorScriptEditorDialog(Shell parent, URL scriptFile, RefactorScript script) {
        super(parent);
        this.fScriptUrl = scriptFile;
        this.fScript = script;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());

        // Hints ask for a 640 by 480 area on first layout; the grab flags let it grow, which
        // isResizable allows.
        GridData gridData_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gridData_1.widthHint = 640;
        gridData_1.heightHint = 480;

        container.setLayoutData(gridData_1);
        getShell().setText("Inspecting Refactoring Script: " + fScript.getName());
        getShell().setImage(DVTImages.imageCache.getImage(DVTImages.SCRIPT_REFACTOR));

        // The whole script is read until the end of the stream before it is shown.
        try (InputStream is = fScriptUrl.openStream()) {
            byte[] bytes = is.readAllBytes();
            String scriptFileText = new String(bytes);

            IDocument document = new Document(scriptFileText);
            SourceViewer viewer = new SourceViewer(container, null, null, false, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            viewer.setEditable(false);
            XMLConfiguration xmlConfiguration = new XMLConfiguration(new ColorManager());
            viewer.configure(xmlConfiguration);
            // Besides the default partition, these are the only content types the partitioner may
            // report.
            IDocumentPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(), new String[] { "__xml_tag", "__xml_comment" });
            partitioner.connect(document);
            document.setDocumentPartitioner(partitioner);
            viewer.setDocument(document);

            partitioner.disconnect();
            viewer.unconfigure();
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        // Returned even after an I/O error, so the dialog still opens, just with no viewer.
        return container;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
}
