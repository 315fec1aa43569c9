package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.Pair;

/**
 * Implements *dvt_get_cursor_scope* tool. It retrieves information from current cursor position.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_cursor_scope")
@ToolDisplayName("Get Cursor Scope (DVT)")
@ToolDescription("Retrieves information from current cursor position:\n- " + "File path and line\n- " + "Type scope\n- "
		+ "Elaborated hierarchical path starting from the design top to the design instance at cursor\n- "
		+ "Hierarchical path starting from the verification test top to the verification component at cursor\n\n"

		+ "**When to use**\n\n" + "Use this tool for:\n" + "- Finding out the current file the user is working on and its cursor scope\n"
		+ "- Understanding the specific design instance / verification component the user is working on\n")
@ToolConfirmationMessage("This tool will return information on the current cursor position.\n" + "Do you want to continue?\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n" + "  \"type\": \"object\",\n" + "  \"properties\": {},\n" + "  \"additionalProperties\": true" + "\n}\n")
public abstract class AbstractGetCursorScopeAITool extends AITool {

	/** Returned when there is no resolved scope to describe. */
	private static final String NO_SCOPE_MESSAGE = "No scope information available at current cursor position.";

	@Override
	protected String execute(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		// A null target means no editor at all; a Right value with a null pair is reported
		// separately as having no scope.
		Either<DVTEditor, Pair<String, Integer>> target = getCursorTarget();
		if (target == null) {
			return "No editor available at current cursor position.\n";
		}
		if (target.isLeft()) {
			String editorScope = buildEditorScope(target.getLeft());
			return (editorScope == null) ? NO_SCOPE_MESSAGE : editorScope;
		}
		// Right branch: file path and line.
		Pair<String, Integer> fileAndLine = target.getRight();
		if (fileAndLine == null) {
			return NO_SCOPE_MESSAGE;
		}
		String scope = getFileLineScope(fileAndLine.first(), fileAndLine.second());
		return (scope == null) ? NO_SCOPE_MESSAGE : scope;
	}

	/**
	 * Provides the cursor target: either the active DVT editor or a
	 * {@link Pair} containing the file path and line.
	 *
	 * @return the cursor target, or null if no editor is available at cursor
	 */
	protected abstract Either<DVTEditor, Pair<String, Integer>> getCursorTarget();

	/**
	 * Builds the scope description (file, type, design hierarchy and verification
	 * hierarchy scopes) for the cursor position of the given editor.
	 *
	 * @param editor a DVT editor
	 *
	 * @return the scope description, or null when no scope information is available
	 */
	public String buildEditorScope(DVTEditor editor) {

		StringBuilder fileBuilder = new StringBuilder();
		String fileInfo = getFileInfo(editor);

		// Each scope helper catches its own exceptions and returns null, so one failing section
		// never hides the others.
		String typeScope = getTypeScope(editor);
		String designHierarchyScope = getDesignHierarchyScope(editor);
		String verificationHierarchyScope = getVerificationHierarchyScope(editor);

		if (fileInfo != null && !fileInfo.isEmpty()) {
			fileBuilder.append(fileInfo).append("\n");
		}
		if (typeScope != null && !typeScope.isEmpty()) {
			fileBuilder.append(typeScope).append("\n");
		}
		if (designHierarchyScope != null && !designHierarchyScope.isEmpty()) {
			fileBuilder.append(designHierarchyScope).append("\n");
		}
		if (verificationHierarchyScope != null && !verificationHierarchyScope.isEmpty()) {
			fileBuilder.append(verificationHierarchyScope).append("\n");
		}

		// Every section was empty or unresolved, so null lets execute report the shared no-scope
		// message instead of an empty string.
		if (fileBuilder.length() == 0) {
			return null;
		}

		// Trimming drops the trailing newline of the last section and any leading whitespace;
		// exactly one newline is then appended, so the result always ends with a single line
		// break.
		return fileBuilder.toString().trim() + "\n";
	}

    /**
     * This method resolves the design hierarchy scope at current cursor position.
     * It returns the type names of the design hierarchical components,
     * from design top to current instance.
     * @param editor the editor
     * @return the design hierarchy scope, or null if it cannot be resolved
     */
	private String getDesignHierarchyScope(DVTEditor editor) {
		try {
			if (!AbstractBreadcrumbUtilsCommon.isDesignPathActive(editor)) {
				return null;
			}

			IProject project = editor.getProject();
			if (project == null) {
				return null;
			}

			// Get the DH breadcrumb input
			BreadcrumbInput breadcrumbInput = editor.getInput(DHBreadcrumbViewer.class);
			if (breadcrumbInput == null) {
				return null;
			}

			// Get the path (list of DH segments)
			List<BreadcrumbSegment> segments = breadcrumbInput.getSegments2();
			// A single segment holds only the design top, which is skipped below, so fewer than
			// two segments leaves no instance path to report.
			if (segments == null || segments.size() < 2) {
				return null;
			}

			// The DH top is the first segment
			List<DesignInstanceInfo> designInstancesInfo = segments
					.subList(1, segments.size())
					.stream()
					.map(segment -> new DesignInstanceInfo(
								segment.getElement().getName(),
					            AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(segment.getDesign(project))
					        ))
			        .collect(Collectors.toList());

			StringBuilder dhScope = new StringBuilder();
			dhScope.append("- Design Hierarchy scope:\n");
			dhScope.append("```\n");
			dhScope.append(HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(new LinkedList<>(designInstancesInfo)));
			dhScope.append("\n");
			dhScope.append("```\n");
			dhScope.append(" > The above scope represents the elaborated hierarchical path starting from the design top to the "
					+ "design instance at cursor.\n");

			return dhScope.toString();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

    /**
     * This method resolves the Verification Hierarchy scope at current cursor position.
     * It returns the names of the verification components,
     * from VH top to current component.
     * @param editor the editor
     * @return the verification hierarchy scope, or null if it cannot be resolved
     */
    private String getVerificationHierarchyScope(DVTEditor editor) {
		try {
			if (!AbstractBreadcrumbUtilsCommon.isVhBreadcrumbActive(editor)) {
				return null;
			}
			// Get the VH breadcrumb input
			BreadcrumbInput breadcrumbInput = editor.getInput(VHBreadcrumbViewer.class);
			if (breadcrumbInput == null) {
				return null;
			}

			LanguageKind languageKind = editor.getLanguageKind();
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
			if (aiContributor == null) {
				return null;
			}

			// A missing label provider stops the section even though the provider itself is not
			// used afterwards.
			if (aiContributor.createLabelProvider(editor) == null) {
				return null;
			}

			// Get the path (list of VH segments)
			List<BreadcrumbSegment> segments = breadcrumbInput.getSegments2();
			if (segments == null || segments.isEmpty()) {
				return null;
			}

			// Segments whose element is not a VH breadcrumb element map to null entries, which
			// stay in the list passed to the formatter.
			List<VerificationComponentInfo> verificationInstances = segments
					.stream()
					.map(segment -> {
							IRfBreadcrumbElement element = segment.getElement();
							if (!(element instanceof IRfVHBreadcrumbElement)) {
								return null;
							}
							IRfNamedElement verificationComponent = ((IRfVHBreadcrumbElement) element).getNamedElement();
							return new VerificationComponentInfo(segment.getElement().getName(),
					        AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(verificationComponent));
					})
					.collect(Collectors.toList());

			StringBuilder vhInfo = new StringBuilder();
			vhInfo.append("- Verification Hierarchy scope:\n");
			vhInfo.append("```\n");
			vhInfo.append(HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(new LinkedList<>(verificationInstances)));
			vhInfo.append("\n");
			vhInfo.append("```\n");
			// Unlike the design section this text has no trailing newline; buildEditorScope
			// appends one when joining sections.
			vhInfo.append(" > The above scope represents the hierarchical path starting from the verification test top to the "
					+ "verification component at cursor.");
			return vhInfo.toString();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
    }

    /**
     * Resolves the type scope at current cursor position.
     * The resolved type is either the aliased type, when the scope is a type alias, or the definition itself.
     * @param editor the editor
     * @return A string containing the resolved type
     */
    private String getTypeScope(DVTEditor editor) {
    	try {
			EditorPosition position = getEditorPosition(editor);
			if (position == null) {
				return null;
			}
			IRfNamedElementAndScope scopeElementAndScope = AIUtils.getInstance().resolveScopeAt(position);
			if (scopeElementAndScope == null) {
				return null;
			}
			// Determine the language kind
			LanguageKind languageKind = scopeElementAndScope.getLanguageKind();
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
			if (aiContributor == null) {
				return null;
			}
			IRfDefElement defElementScope = AIUtils.getInstance().resolveDeclaration(scopeElementAndScope, aiContributor.getElementClasses());
			if (defElementScope == null) {
				return null;
			}
			// Prefer the type resolved through a type alias; if none is found, keep defElementScope.
			IRfDefElement aliasedDefElement = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(scopeElementAndScope);
			if (aliasedDefElement != null) {
				defElementScope = aliasedDefElement;
			}
			String defElementScopeName = AIUtils.getInstance().getElementName(defElementScope);
			return "- Type scope: " + defElementScopeName;
	   } catch (Exception e) {
		   DVTLogger.INSTANCE.logError(e);
		   return null;
	   }
    }

    /**
	 * Builds the {@code file@line} scope string for the given file and line.
	 *
	 * @param filePath the file path
	 * @param lineNumber the line number, must be positive
	 *
	 * @return the {@code file@line} scope, or null
	 */
	protected String getFileLineScope(String filePath, int lineNumber) {
		// Lines are 1-based here: zero or a negative line yields null, as does a null path.
		if (filePath == null || lineNumber <= 0) {
			return null;
		}
		// For path a/b.sv and line 12 this gives "- File@line scope: a/b.sv@12".
		return "- File@line scope: " + filePath + "@" + lineNumber;
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		return "This tool will return information on the current cursor position.\n" + "Do you want to continue?";
	}

	@Override
	public String getInvocationSummary(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		return "Get Cursor Scope";
	}

	/**
     * It retrieves editor position for the given editor.
     * @param editor the editor
     * @return the editor position, or null
     */
    protected abstract EditorPosition getEditorPosition(DVTEditor editor);

    /**
     * It retrieves file information for the given editor.
     * @param editor the editor
     * @return the file information, or null
     */
    protected abstract String getFileInfo(DVTEditor editor);

	/**
     * It retrieves IFile for given editor.
     *
	 * @param editor the active DVT editor
	 *
     * @return the active IFile
     */
    protected abstract IFile getEditorFile(DVTEditor editor);

}
