/*
 * Builds a plain-text report of where the user's cursor is, for an AI tool. The tool-facing invoke
 * asks the subclass for either an open editor or a bare file path and line number. With an editor,
 * invoke(DVTEditor) collects up to four optional sections: file@line, type scope, design hierarchy
 * path and verification hierarchy path. With a bare path it can only produce the file@line
 * section. Each section helper catches its own exceptions, logs them and returns null, so one
 * failing section does not suppress the others. Subclasses supply the editor lookup, the editor
 * position and the file-line text.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AISnippetSolverUtils;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.utils.DesignInstanceInfo;
import ro.evvono.dvt.ai.tools.utils.HierarchyComponentUtils;
import ro.evvono.dvt.ai.tools.utils.IHierarchyComponentInfo;
import ro.evvono.dvt.ai.tools.utils.VerificationComponentInfo;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.Pair;

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_cursor_scope")
@ToolDisplayName("Get Cursor Scope (DVT)")
@ToolDescription("""
Retrieves information from current cursor position:
- File path and line
- Type scope
- Elaborated hierarchical path starting from the design top to the design instance at cursor
- Hierarchical path starting from the verification test top to the verification component at cursor

**When to use**

Use this tool for:
- Finding out the current file the user is working on and its cursor scope
- Understanding the specific design instance / verification component the user is working on
""")
@ToolConfirmationMessage("This tool will return information on the current cursor position.\nDo you want to continue?\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {},
  "additionalProperties": true
}
""")
public abstract class AbstractGetCursorScopeAITool extends AITool {

    /**
     * Used whenever a branch produces no text, so the tool always returns a non-null message.
     */
    private static final String NO_SCOPE_INFO_MSG = "No scope information available at current cursor position.";

    @Override
    protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
        var editorOrPosition = getEditorOrPosition();
        // A null result means neither an editor nor a position is available, and this case gets
        // its own message.
        if (editorOrPosition == null) {
            return "No editor available at current cursor position.\n";
        }
        // Left side: a full editor-based report, where null means all four sections came out
        // empty.
        if (editorOrPosition.isLeft()) {
            String response = invoke(editorOrPosition.getLeft());
            if (response == null) {
                return NO_SCOPE_INFO_MSG;
            }
            return response;
        }
        // Right side: only a file path and a line number are known, so only the file@line section
        // can be produced; for example, a pair of ("/p/top.sv", 0) yields null and falls back to
        // NO_SCOPE_INFO_MSG.
        var right = editorOrPosition.getRight();
        if (right == null) {
            return NO_SCOPE_INFO_MSG;
        }
        String fileLineScope = fileLineScopeToString(right.first(), right.second());
        if (fileLineScope == null) {
            return NO_SCOPE_INFO_MSG;
        }
        return fileLineScope;
    }

    /**
     * Sections are emitted in a fixed order (file/line, type, design hierarchy, verification
     * hierarchy), and each is appended with a newline only when it is non-null and non-empty.
     */
    public String invoke(DVTEditor editor) {
        StringBuilder result = new StringBuilder();

        String fileLineScope = getFileLineScope(editor);
        String typeScope = getTypeScope(editor);
        String dhScope = getDHScope(editor);
        String vhScope = getVHScope(editor);

        if (fileLineScope != null && !fileLineScope.isEmpty()) {
            result.append(fileLineScope).append("\n");
        }
        if (typeScope != null && !typeScope.isEmpty()) {
            result.append(typeScope).append("\n");
        }
        if (dhScope != null && !dhScope.isEmpty()) {
            result.append(dhScope).append("\n");
        }
        if (vhScope != null && !vhScope.isEmpty()) {
            result.append(vhScope).append("\n");
        }

        // Returns null instead of an empty string so the caller can substitute NO_SCOPE_INFO_MSG.
        if (result.length() == 0) {
            return null;
        }

        // Trimming drops the extra trailing newlines, since the design section already ends with
        // one before another is appended. Exactly one final newline is then added back.
        return result.toString().trim() + "\n";
    }

    /**
     * Describes the elaborated design path from the design-hierarchy breadcrumb. It only applies
     * when the editor has a design context and a project.
     */
    private String getDHScope(DVTEditor editor) {
        try {
            if (!AbstractBreadcrumbUtilsCommon.editorHasDesignContext(editor)) {
                return null;
            }
            IProject iProject = editor.getProject();
            if (iProject == null) {
                return null;
            }
            BreadcrumbInput bcInput = DHBreadcrumbUtils.getBreadcrumbInput(DHBreadcrumbViewer.class, editor);
            if (bcInput == null) {
                return null;
            }

            List<BreadcrumbSegment> segments = bcInput.getInputSegments();
            // At least two segments are required because the first one is dropped below; with only
            // one, nothing would remain to report.
            if (segments == null || segments.size() < 2) {
                return null;
            }

            // Exclude the first breadcrumb segment
            List<BreadcrumbSegment> segmentsFiltered = segments.subList(1, segments.size());

            // Each remaining segment becomes an instance name paired with the type name resolved
            // from that segment's design element in this project.
            List<IHierarchyComponentInfo> hComponents = segmentsFiltered.stream()
                .map(segment ->
                    new DesignInstanceInfo(
                        segment.getElement().getName(),
                        AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(segment.getDesignElement(iProject))
                    )
                )
                .collect(Collectors.toList());

            StringBuilder result = new StringBuilder();
            result.append("- Design Hierarchy scope:\n");
            result.append("```\n");
            result.append(HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(new LinkedList<>(hComponents)));
            result.append("\n```\n");
            result.append(" > The above scope represents the elaborated hierarchical path starting from the design top to the design instance at cursor.\n");

            return result.toString();
        }
        catch (Exception e) {
            // Any failure is logged and only this section is omitted.
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Describes the verification-hierarchy breadcrumb path. Unlike the design path, it keeps every
     * segment, including the first.
     */
    private String getVHScope(DVTEditor editor) {
        try {
            if (!AbstractBreadcrumbUtilsCommon.editorHasVerificationContext(editor)) {
                return null;
            }
            BreadcrumbInput bcInput = VHBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class, editor);
            if (bcInput == null) {
                return null;
            }

            LanguageKind languageKind = editor.getLanguageKind();
            // The contributor is chosen by the editor's language kind. If there is no contributor,
            // or it has no label provider, the whole section is skipped.
            IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
            if (aiContributor == null) {
                return null;
            }

            ILabelProvider labelProvider = aiContributor.getVhElementLabelProvider(editor);
            if (labelProvider == null) {
                return null;
            }

            List<BreadcrumbSegment> vhSegments = bcInput.getInputSegments();
            if (vhSegments == null || vhSegments.isEmpty()) {
                return null;
            }

            // A segment whose element is not an IRfVHBreadcrumbElement maps to a null entry, and
            // that entry stays in the list rather than being filtered out.
            List<IHierarchyComponentInfo> hComponents = vhSegments.stream()
                .map(segment -> {
                    IRfBreadcrumbElement element = segment.getElement();
                    if (!(element instanceof IRfVHBreadcrumbElement)) {
                        return null;
                    }

                    IRfNamedElement namedElement = ((IRfVHBreadcrumbElement)element).getNamedElement();

                    // Pairs the breadcrumb segment's name with the name of the named element
                    // behind it.
                    return new VerificationComponentInfo(
                        segment.getElement().getName(),
                        AIUtils.getInstance().getElementName(namedElement)
                    );
                })
                .collect(Collectors.toList());

            StringBuilder result = new StringBuilder();
            result.append("- Verification Hierarchy scope:\n");
            result.append("```\n");
            result.append(HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(new LinkedList<>(hComponents)));
            result.append("\n```\n");
            // Ends without a newline, unlike the design section, because invoke(DVTEditor) appends
            // one.
            result.append(" > The above scope represents the hierarchical path starting from the verification test top to the verification component at cursor.");

            return result.toString();
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Resolves the named element at the cursor and finds its enclosing container among the
     * container kinds known to that language's contributor. A type alias definition that resolves
     * from the same element is preferred over that container.
     */
    private String getTypeScope(DVTEditor editor) {
        try {
            EditorPosition editorPosition = computeEditorPosition(editor);
            if (editorPosition == null) {
                return null;
            }

            IRfNamedElementAndScope namedElementAndScope =
                    AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);
            if (namedElementAndScope == null) {
                return null;
            }

            LanguageKind languageKind = namedElementAndScope.getLanguageKind();
            IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
            if (aiContributor == null) {
                return null;
            }

            IRfDefElement container =
                    AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, aiContributor.getAllContainers());
            if (container == null) {
                return null;
            }

            IRfDefElement typeAliasContainer =
                    AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(namedElementAndScope);
            // When a type alias resolves, its definition becomes the reported scope instead of the
            // plain container; the container lookup must still succeed first, or the method
            // returns before reaching this point.
            if (typeAliasContainer != null) {
                container = typeAliasContainer;
            }

            // The container's signature is prefixed with "- Type scope: ".
            String scope = AIUtils.getInstance().getDefElementSignature(container);
            return "- Type scope: " + scope;
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    protected String fileLineScopeToString(String filePath, int lineNumber) {
        // Requires a non-null path and a positive line; for example, ("/p/top.sv", 12) gives "-
        // File@line scope: /p/top.sv@12".
        if (filePath == null || lineNumber <= 0) {
            return null;
        }
        return "- File@line scope: " + filePath + "@" + lineNumber;
    }

    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        // Fixed text that ignores both the cancel flag and the input.
        return "This tool will return information on the current cursor position.\n" +
               "Do you want to continue?";
    }

    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
        return "Get Cursor Scope";
    }

    /**
     * Computes the editor position based on the provided editor.
     *
     * @param editor the editor to compute the position from
     * @return the computed editor position
     */
    protected abstract EditorPosition computeEditorPosition(DVTEditor editor);

    /**
     * Gets the file line scope information for the provided editor.
     *
     * @param editor the editor to get scope information from
     * @return the file line scope information
     */
    protected abstract String getFileLineScope(DVTEditor editor);

    /**
     * Gets the editor or a position.
     *
     * @return a Left<DVTEditor> if in an editor, otherwise a Right<Pair<filePath, line>>
     */
    protected abstract Either<DVTEditor, Pair<String, Integer>> getEditorOrPosition();

    /**
     * Gets the IFile associated with the provided editor.
     *
     * @param editor the editor to get the IFile from
     * @return the IFile associated with the editor
     */
    protected abstract IFile getIFile(DVTEditor editor);
}
