/*
 * Implements the hyperlink operations of the language server for the e language, as a single enum
 * instance that relies on the reflection utilities and on the server's editor, document and
 * project managers. Document offsets become named-element action hyperlinks through RfUtils.
 * Results go back either as return values or, for the show commands, by opening a file location or
 * sending a warning popup through LClient. The three show commands share showHyperlinkEditor,
 * which resolves the editor and offset from the request, picks one hyperlink by command id and
 * reports the target file and line. openImportingFile turns import hyperlinks into LSP locations
 * and shows them directly or in a quickpick.
 */
package ro.evvono.dvt.ls.hyperlink;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ShowLocationsParams;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.BaseJumpToAssignmentActionHandler;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.edt.base.ui.editor.hyperlink.ImportHyperlinkDetector;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.base.utils.GoToImportUtils;
import ro.evvono.edt.core.EPluginConfig;

/**
 * Computes specific information for the e programming language.
 *
 */
public enum EHyperlinkManager implements ILSHyperlinkManager {
    /**
     * Sole instance; the enum makes it a process-wide singleton that all callers share.
     */
    INSTANCE;

    /**
     * Warning text sent by the three show commands whenever showHyperlinkEditor returns false,
     * whatever guard caused the failure.
     */
    private static final String unavailableMessage = "The operation is unavailable on the current selection.";

    /**
     * Created once with a null second argument and reused by every getIncludeAndCommentHyperlink
     * call.
     */
    private final ImportHyperlinkDetector importDetector
            = new ImportHyperlinkDetector(EPluginConfig.getInstance(), null);

    /**
     * Returns null, never an empty list, in three cases: the request is cancelled, the document is
     * not an LSDocument, or RfUtils finds no links. The editor is looked up by the document's file
     * path, and false is passed where showHyperlinkEditor passes true.
     */
    @Override
    public List<? extends IActionHyperlink> getActionLinks(BooleanSupplier isNull, IRfSingleLangProject contentProject,
            IDocument doc, int offset, boolean includeFromHyperlinks) {
        if (isNull.getAsBoolean()) {
            return null;
        }
        if (!(doc instanceof LSDocument)) {
            return null;
        }
        String path = ((LSDocument) doc).getFilePath();
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(path);
        List<? extends IActionHyperlink> hyperlinks = RfUtils.getRfNamedElementActionHyperlink(
                EPluginConfig.getInstance(), editor, contentProject.getProject(), doc, offset, false,
                includeFromHyperlinks);
        if (hyperlinks == null || hyperlinks.isEmpty()) {
            return null;
        } else {
            return hyperlinks;
        }
    }

    @Override
    public void getIncludeAndCommentHyperlink(IDocument doc, IRegion region, IFile file,
            List<IHyperlink> hyperlinks) {
        // Import links are computed against the project held by LSManager, not against the project
        // of the file argument.
        IHyperlink[] links = importDetector.buildHyperlinks(doc, file, LSManager.INSTANCE.getIProject(), region);
        if (links != null && links.length > 0) {
            hyperlinks.addAll(Arrays.asList(links));
        }
        // A new comment detector is built on each call, bound to the editor open for this file,
        // and its links are appended after the import links.
        IHyperlink[] commentLinks = (new CommentHyperlinkDetector(EPluginConfig.getInstance(),
                (AbstractEEditor) LSEditorsManager.INSTANCE.getEditor(file.getPath()))).getHyperlinks(doc, region);
        if (commentLinks != null && commentLinks.length > 0) {
            hyperlinks.addAll(Arrays.asList(commentLinks));
        }
    }

    /**
     * Tries the definition element carried by the hyperlink first. Only if that is null does it
     * fall back to the declaration of the named element, and it returns null when neither exists.
     */
    @Override
    public IRfDefElement getTypeDeclaration(IRfSingleLangProject contentProject, IDocument doc, int offset) {
        if (!(doc instanceof LSDocument)) {
            return null;
        }
        String path = ((LSDocument) doc).getFilePath();
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(path);
        RfNamedElementActionHyperlink rfLink = RfUtils.getAssociatedTypeHyperlink(EPluginConfig.getInstance(), editor,
                contentProject.getProject(), doc, offset, true, false);
        if (rfLink == null) {
            return null;
        }
        RfDefElement member = rfLink.getDefElement();
        if (member != null) {
            return member;
        }
        RfNamedElement rfNamedElement = rfLink.getElement2();
        if (rfNamedElement != null) {
            return rfNamedElement.getDeclaration();
        }
        return null;
    }

    /**
     * Chooses one hyperlink by command id. For showFirstImplementation it takes the first entry,
     * so the list must be non-empty, which showHyperlinkEditor checks. For the other two ids it
     * returns the first entry that passes that id's test. An unknown id returns null.
     */
    public RfNamedElementActionHyperlink getAppropiateTargetHyperlink(List<RfNamedElementActionHyperlink> hyperlinks,
            String id) {
        if (id.equals("dvt/hyperlinks/showFirstImplementation")) {
            return hyperlinks.get(0);
        } else {
            for (RfNamedElementActionHyperlink hyperlink : hyperlinks) {
                // Because && binds tighter than ||, each id is paired only with its own test. For
                // example, with showDeterminant and links [a not visible, b visible], b is
                // returned.
                if (id.equals("dvt/hyperlinks/showDeterminant") && hyperlink.isVisible()
                        || id.equals("dvt/hyperlinks/showWhenSubtype") && hyperlink.isModifiable()) {
                    return hyperlink;
                }
            }
        }
        // no hyperlink matches the requested kind
        return null;
    }

    /**
     * Each guard returns false so the calling command can show the warning popup. True is returned
     * only after reportFileAt has been called for the chosen target.
     */
    public boolean showHyperlinkEditor(TextDocumentPositionParams parms, String id) {
        if (parms == null || parms.getTextDocument() == null) {
            return false;
        }
        String path = LSUtils.INSTANCE.convertFileURIToFilePath(parms.getTextDocument().getUri());
        if (path == null) {
            return false;
        }
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(path);
        if (editor == null) {
            return false;
        }
        final IDocument doc = editor.getDocument();
        if (doc == null) {
            return false;
        }
        // The LSP line and character are converted into an absolute offset in the editor's
        // document, which is what RfUtils expects.
        int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, parms.getPosition());
        IProject contentProject = LSManager.INSTANCE.getIProject();
        if (contentProject == null) {
            return false;
        }
        // Only the first-implementation command asks RfUtils to include from hyperlinks. The same
        // flag later limits the target to methods and events.
        boolean includeFromHyperlinks = id.equals("dvt/hyperlinks/showFirstImplementation");
        List<RfNamedElementActionHyperlink> hyperlinks = RfUtils.getRfNamedElementActionHyperlink(
                EPluginConfig.getInstance(), editor, contentProject, doc, offset, true, includeFromHyperlinks);

        if (hyperlinks == null || hyperlinks.isEmpty()) {
            return false;
        }
        RfNamedElementActionHyperlink hyperlinkTarget = getAppropiateTargetHyperlink(hyperlinks, id);
        if (hyperlinkTarget == null) {
            return false;
        }
        RfNamedElement rfNamedElement = hyperlinkTarget.getElement2();
        if (rfNamedElement == null) {
            return false;
        }
        // With from hyperlinks included, any target other than an RfMethod or RfEvent is rejected,
        // so the first implementation always points at a method or event.
        if ((includeFromHyperlinks && !(rfNamedElement instanceof RfMethod) && !(rfNamedElement instanceof RfEvent))) {
            return false;
        }
        // The kind label of the hyperlink is used here as the absolute path of the file that holds
        // the target.
        String existingAbsolutePath = hyperlinkTarget.getKindLabel();
        if (existingAbsolutePath == null) {
            return false;
        }

        // The target must be a document already known to LSDocumentManager under that path;
        // otherwise nothing is reported.
        if (LSDocumentManager.INSTANCE.getDocument(existingAbsolutePath) == null) {
            return false;
        }
        // Turns the absolute path into a workspace file of the content project, whose path is then
        // handed to reportFileAt.
        IFile targetFile = DVTFileUtils.getInstance().resolveRelativeFile(contentProject, existingAbsolutePath);
        // The hyperlink position is handed to reportFileAt as is; openImportingFile treats the same
        // value as one-based and subtracts one for LSP.
        int lineNumber = hyperlinkTarget.getPosition();
        DVTFileUtils.getInstance().reportFileAt(new File(targetFile.getPath()), lineNumber, rfNamedElement.getName());
        return true;
    }

    /**
     * Executes the show first implementation hyperlink for e langauge.
     */
    public void showFirstImplementation(BooleanSupplier isNull, TextDocumentPositionParams parms) {
        // When the request is cancelled it returns silently, without a popup.
        if (isNull.getAsBoolean()) {
            return;
        }

        if (!showHyperlinkEditor(parms, "dvt/hyperlinks/showFirstImplementation")) {
            LClient.INSTANCE.showPopupMessage(MessageType.Warning, unavailableMessage);
        }
    }

    /**
     * Executes the show determinant hyperlink for e langauge.
     */
    public void showDeterminant(BooleanSupplier isNull, TextDocumentPositionParams parms) {
        // Same cancellation rule as showFirstImplementation; only the command id passed to
        // showHyperlinkEditor differs.
        if (isNull.getAsBoolean()) {
            return;
        }

        if (!showHyperlinkEditor(parms, "dvt/hyperlinks/showDeterminant")) {
            LClient.INSTANCE.showPopupMessage(MessageType.Warning, unavailableMessage);
        }
    }

    /**
     * Executes the show When subtypes hyperlink for e langauge.
     */
    public void showWhenSubtype(BooleanSupplier isNull, TextDocumentPositionParams parms) {
        // Same cancellation rule; the id selects the first modifiable hyperlink in
        // getAppropiateTargetHyperlink.
        if (isNull.getAsBoolean()) {
            return;
        }
        if (!showHyperlinkEditor(parms, "dvt/hyperlinks/showWhenSubtype")) {
            LClient.INSTANCE.showPopupMessage(MessageType.Warning, unavailableMessage);
        }
    }

    /**
     * No jump-to-assignment handler exists for e, so callers receive null.
     */
    @Override
    public BaseJumpToAssignmentActionHandler getJumpToAssignmentActionHelper() {
        return null;
    }

    @Override
    public void entityDeclaration(DVTEditor editor, Position position) {
        // nothing to do in eLanguage
    }

    @Override
    public void architectureDeclaration(DVTEditor editor, Position position) {
        // nothing to do in eLanguage
    }

    /**
     * Returns null rather than an empty set; no include-directory candidates are computed for e.
     */
    @Override
    public Set<Object> computeIncDirCandidates(IProject project, String text) {
        return null;
    }

    /**
     * Builds import hyperlinks for the file named by the URI in the request, then shows them as
     * LSP locations. It returns without sending anything when there are none.
     */
    void openImportingFile(BooleanSupplier isNull, TextDocumentIdentifier textDocument) {
        String path = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
        List<IActionHyperlink> hyperlinks = GoToImportUtils
                .createImportHyperlinks(EPluginConfig.getInstance(), LSManager.INSTANCE.getIProject(), new Path(path));
        if (hyperlinks == null || hyperlinks.isEmpty()) {
            return;
        }
        // Converts a hyperlink to location data, adding the quickpick label and detail when requested
        BiFunction<IActionHyperlink, Boolean, ShowLocationsParams.LocationData> convertToModel = (hyperlink,
                includeDetails) -> {
            // Only named-element hyperlinks carry a path and a line; any other kind maps to null.
            if (!(hyperlink instanceof RfNamedElementActionHyperlink)) {
                return null;
            }
            RfNamedElementActionHyperlink rfHyperlink = (RfNamedElementActionHyperlink) hyperlink;
            String targetPath = rfHyperlink.getKindLabel();
            String targetURI = LSUtils.INSTANCE.convertFilePathToFileURI(targetPath);
            int lineNumber = rfHyperlink.getPosition() - 1;
            Range range = new Range(new Position(lineNumber, 0), new Position(lineNumber, Integer.MAX_VALUE));
            Location location = new Location(targetURI, range);
            ShowLocationsParams.LocationData locationData = new ShowLocationsParams.LocationData(location);
            if (includeDetails) {
                // The quickpick label adds one back, so it shows the same one-based number as the
                // hyperlink, 12 in the example above.
                locationData.setLabel(HyperlinkManager.INSTANCE.computeLocationLabelForQuickpick(targetPath, lineNumber + 1));
                locationData.setDetail(HyperlinkManager.INSTANCE.computeLocationDetailForQuickpick(targetPath));
            }
            return locationData;
        };
        // A single result is opened directly, so label and detail are skipped.
        if (hyperlinks.size() == 1) { // simply go to the location without trigering or using the quickpick
            ShowLocationsParams.LocationData location = convertToModel.apply(hyperlinks.get(0), false);
            LClient.INSTANCE.run(extension -> extension.showLocations(new ShowLocationsParams(
                    Collections.singletonList(location))));
        } else { // let the user choose one of the importing files in a quickpick
            // Every hyperlink is converted with details, in the order GoToImportUtils returned
            // them, so the quickpick lists them in that order.
            List<ShowLocationsParams.LocationData> locations = hyperlinks.stream()
                    .map(hyperlink -> convertToModel.apply(hyperlink, true))
                    .collect(Collectors.toList());
            ShowLocationsParams.QuickpickProperties quickpickProperties
                    = new ShowLocationsParams.QuickpickProperties("Show Importing File");
            LClient.INSTANCE.run(extension -> extension.showLocations(new ShowLocationsParams(locations,
                    quickpickProperties)));
        }
    }
}
