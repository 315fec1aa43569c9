package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.ui.editors.text.TextEditor;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class DVTEditorCommon extends TextEditor implements IDVTEditor,
		IDVTBreadcrumbTextHost {

	public static final String EDITOR_CLASS_NAME = "ro.evvono.dvt.ui.editor.DVTEditor";

	public static final String INACTIVE_CODE_POSITION = "__dvt_inactive_code_position";
	public static final String PROTECTED_CODE_POSITION = "__dvt_protected_code_position";
	public static final String INACTIVE_GENERATE_BRANCH_POSITION = "__dvt_inactive_generate_branch_position";

	public static final char[] BRACKET_CHARS = new char[] { '{', '}', '(', ')',
			'[', ']' };

	/**
	 * One input is held for each breadcrumb viewer class, as set through setBreadcrumbInput.
	 */
	protected BreadcrumbInput dhBreadcrumbInput, vhBreadcrumbInput;

	protected IFile file;
	protected List<DocumentEvent> documentEvents;

	public static class OverrideIndicator extends Annotation {
		public static final String OVERRIDE_INDICATOR_ID = "ro.evvono.dvt.OverrideIndicator"; //$NON-NLS-1$

		public static final int KIND_OVERRIDES = 0;
		public static final int KIND_IMPLEMENTS = 1;
		public static final int KIND_SHADOWS = 2;
		public static final int KIND_EXTENDS = 3;
		public static final int KIND_FACTORY_OVERRIDES = 4;

		public static final String OVERRIDES_TEXT = "overrides ";
		public static final String EXTENDS_TEXT = "extends ";
		public static final String IMPLEMENTS_TEXT = "implements ";
		public static final String SHADOWS_TEXT = "shadows ";
		public static final String FACTORY_OVERRIDES_TEXT = "factory overrides";

		private int kind;
		private int line;
		private IRfFileDef fileDef;
		private String text;

		public OverrideIndicator(int kind, String text, IRfFileDef fileDef,
				int line, String exactText) {
			// The annotation text shows in the UI, while exactText is only passed to the editor
			// when it opens a file outside the workspace.
			super(OVERRIDE_INDICATOR_ID, false, text);
			this.kind = kind;
			this.fileDef = fileDef;
			this.text = exactText;
			this.line = line;
		}

		public int getKind() {
			return kind;
		}

		/**
		 * Opens the resource when it exists in the workspace with a location, and otherwise opens
		 * the parser path as a plain file at the same line. It does nothing without a file
		 * definition or a path.
		 */
		public void openInEditor() {
			if (fileDef != null) {
				IResource res = (IResource) fileDef.getAdapter(IResource.class);
				if (res instanceof IFile && res.exists()
						&& res.getLocation() != null) {
					DVTFileUtils.getInstance().openEditor((IFile) res, line, null);
				} else {
					ParserPath path = fileDef.getParserPath();
					if (path != null && path.path != null) {
						DVTFileUtils.getInstance().openEditor(new File(fileDef.getParserPath().path), line,
								this.text);
					}
				}
			}
		}

		/**
		 * Any kind outside 0 to 4 gives "N/A".
		 */
		public String getKindName() {
			switch (kind) {
			case KIND_OVERRIDES:
				return "OVERRIDES_KIND"; //$NON-NLS-1$
			case KIND_IMPLEMENTS:
				return "IMPLEMENTS_KIND"; //$NON-NLS-1$
			case KIND_SHADOWS:
				return "SHADOWS_KIND"; //$NON-NLS-1$
			case KIND_EXTENDS:
				return "EXTENDS_KIND"; //$NON-NLS-1$
			case KIND_FACTORY_OVERRIDES:
				return "FACTORY_OVERRIDES_KIND"; //$NON-NLS-1$
			default:
				return "N/A"; //$NON-NLS-1$
			}
		}
	}

	public IFile getFile() {
		return this.file;
	}

	public abstract void setFoldingEnabled(boolean enabled);

	/**
	 * Replaces the editor's semantic folding with the given set, reusing annotations for positions
	 * that are already present.
	 */
	public static void updateSemanticFolding(
			Set<DVTSemanticFoldingPosition> newPositions, DVTEditor dvtEditor) {
		applySemanticFolding(newPositions, dvtEditor);
	}

	private static void applySemanticFolding(
			Set<DVTSemanticFoldingPosition> newPositions, DVTEditor dvtEditor) {
		ProjectionAnnotationModel model = dvtEditor.getProjectionModel();

		// The editor may have no projection model, for example when folding is off, so there is
		// nothing to update.
		if (model == null) {
			return;
		}

		Map<DVTSemanticFoldingPosition, ProjectionAnnotation> oldAnnotations = DVTFileUtils
				.getInstance().getSemanticFoldingAnnotations(model);

		Map<ProjectionAnnotation, Position> additions = new HashMap<ProjectionAnnotation, Position>(
				newPositions.size());

		for (DVTSemanticFoldingPosition position : newPositions) {
			// A position already shown keeps its existing annotation and is dropped from the old
			// map, so only new positions get a fresh annotation.
			if (oldAnnotations.remove(position) == null) {
				additions.put(new ProjectionAnnotation(), position);
			}
		}

		// Whatever is still left in the old map is no longer wanted and gets removed in the same
		// change as the additions.
		DVTEditor.modifyFoldingAnnotations(model, oldAnnotations.values(), additions);
	}

	/**
	 * Only these four partition types count as single-line comments. Any other string or null
	 * gives false.
	 */
	public static boolean isSingleLineCommentType(String type) {
		if ("__e_sl_comment".equals(type)) {
			return true;
		} else if ("__vlog_sl_comment".equals(type)) {
			return true;
		} else if ("__vhdl_sl_comment".equals(type)) {
			return true;
		} else if ("__pss_sl_comment".equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the character pair matcher currently used, if any.
	 *
	 * @return the character pair matcher currently used or <code>null</code>
	 */
	public ICharacterPairMatcher getCharacterPairMatcher() {
		SourceViewerConfiguration sourceViewerConfiguration = getEditorConfiguration();
		// Configurations of other types have no pair matcher, so null is returned.
		if (!(sourceViewerConfiguration instanceof DVTSourceViewerConfiguration)) {
			return null;
		}

		DVTSourceViewerConfiguration dvtSourceViewerConfiguration = (DVTSourceViewerConfiguration) sourceViewerConfiguration;
		return dvtSourceViewerConfiguration.getPairMatcher();
	}

	@Override
	public void setBreadcrumbInput(BreadcrumbInput input, Class<?> viewerClass) {

		// Inputs are kept per viewer class, and a class other than these two is ignored.
		if (viewerClass == DHBreadcrumbViewer.class) {
			dhBreadcrumbInput = input;
		}

		if (viewerClass == VHBreadcrumbViewer.class) {
			vhBreadcrumbInput = input;
		}
	}

	@Override
	public BreadcrumbInput getBreadcrumbInput(Class<?> viewerClass) {
		if (viewerClass == DHBreadcrumbViewer.class) {
			return dhBreadcrumbInput;
		}
		if (viewerClass == VHBreadcrumbViewer.class) {
			return vhBreadcrumbInput;
		}
		return null;
	}

	public String getDocumentText() {
		return DVTDocumentCommon.getEditorText(this);
	}

	public IRfNamedElementAndScope getSelectedElement() {
		return resolveElement(getCaretOffset());
	}

	public IRfNamedElementAndScope getElementAt(int offset) {
		return resolveElement(offset);
	}

	public SourceViewerConfiguration getViewerConfiguration() {
		return getEditorConfiguration();
	}

	public void setDocumentEvents(List<DocumentEvent> documentEvents) {
		this.documentEvents = documentEvents;
	}

	public List<DocumentEvent> getDocumentEvents() {
		return this.documentEvents;
	}

	abstract public IRfNamedElementAndScope resolveElement(int offset);

	abstract public boolean applyPreferences(IPreferenceStore store);
}
