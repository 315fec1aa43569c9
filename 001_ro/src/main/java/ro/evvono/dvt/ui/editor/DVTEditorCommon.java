/*
 * Abstract text editor base that does three jobs. It brings the projection model's folding
 * annotations in line with a newly computed set of semantic folding positions. It keeps one
 * breadcrumb input for each of the design and verification hierarchy viewer classes. It resolves
 * the model element at the cursor or at an offset through the subclass's getElementAndScopeAt. The
 * nested OverrideIndicator annotation carries a kind, a target file definition and a line, and on
 * request opens that location, trying the workspace file first and a file on disk second.
 * Subclasses supply the cursor offset, the element lookup, preference handling and the file field.
 */
package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.util.ArrayList;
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
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;

@SuppressWarnings({ "deprecation", "restriction" })
public abstract class DVTEditorCommon extends TextEditor implements
		IDVTEditor, IDVTBreadcrumbTextHost {

	public static final String DVT_EDITOR_CLASS_NAME = "ro.evvono.dvt.ui.editor.DVTEditor";
	

	public final static String INACTIVE_CODE_POSITION = "__dvt_inactive_code_position";
	public final static String PROTECTED_CODE_POSITION = "__dvt_protected_code_position";
	public final static String INACTIVE_GENERATE_BRANCH_POSITION = "__dvt_inactive_generate_branch_position";

	// Bracket characters listed as opening/closing pairs.
	public static final char[] BRACKETS = { '{', '}', '(', ')', '[', ']' };

	// Non-persistent ruler annotation marking a line as overriding, implementing, shadowing,
	// extending or factory-overriding another element; it remembers where that element lives so
	// navigateToSource can open it.
	public static class OverrideIndicator extends Annotation {

		public static final String ANNOTATION_TYPE = "ro.evvono.dvt.OverrideIndicator";
		//flags for line overriding/implementing indications on the vertical ruler
		public static final int OVERRIDES = 0;
    	public static final int IMPLEMENTS = 1;
    	public static final int SHADOWS = 2; 
    	public static final int EXTENDS = 3; 
    	public static final int FACTORY_OVERRIDES = 4; 
    	
		public static final String OVERRIDES_PREFIX = "overrides ";
		public static final String EXTENDS_PREFIX = "extends ";
		public static final String IMPLEMENTS_PREFIX = "implements ";
		public static final String SHADOWS_PREFIX = "shadows ";
		public static final String FACTORY_OVERRIDES_LABEL = "factory overrides";
		
		private int kind;
		private int line;
		/**
		 * Target of navigation: the file definition that holds the other element and the line in
		 * it; label is used only when the file is opened from disk.
		 */
		private IRfFileDef fileDef;
		private String label;
		
		public OverrideIndicator(int kind, String text, IRfFileDef fileDef, int line, String label) {
			// Passing false makes the annotation non-persistent, and text becomes its annotation
			// text.
			super(ANNOTATION_TYPE, false, text);
			this.kind = kind;
			this.fileDef = fileDef;
			this.label = label;
			this.line = line;
		}
		
		public int getKind() {
			return kind;
		}
		
		/**
		 * Does nothing without a file definition. If the definition adapts to an existing
		 * workspace IFile that has a local location, it is opened through reportProblem at line.
		 * Otherwise the parser path, when set, is opened as a plain file at the same line with
		 * label.
		 */
		public void navigateToSource(){
			if (fileDef != null) {
				IResource sourceResource = (IResource) fileDef.getAdapter(IResource.class);
				if (sourceResource instanceof IFile && sourceResource.exists()
						&& sourceResource.getLocation() != null) {
					DVTFileUtils.getInstance().reportProblem(
							(IFile) sourceResource, line, null);
				} else {
					ParserPath parserPath = fileDef.getParserPath();
					if (parserPath != null && parserPath.path != null) {
						DVTFileUtils.getInstance()
								.reportFileAt(
										new File(fileDef.getParserPath().path),
										line, label);
					}
				}
			}
		}
		
		public String getKindName(){
			switch (kind) {
			case IMPLEMENTS:
				return "IMPLEMENTS_KIND";
			case OVERRIDES:
				return "OVERRIDES_KIND";
			case SHADOWS: 
				return "SHADOWS_KIND";
			case EXTENDS: 
				return "EXTENDS_KIND";
			case FACTORY_OVERRIDES: 
				return "FACTORY_OVERRIDES_KIND";
			default:
				return "N/A";
			}
		}
		
	}	


	 public IFile getFile2() {
	     return file;
	 }

	public abstract void setUpdateEnabled(boolean flag);

	public static void updateFoldingPositions(
			Set<DVTSemanticFoldingPosition> positions, DVTEditor editor) {
		syncFoldingPositions(positions, editor);
	}

	// Diffs the wanted positions against the annotations already in the model, which the file
	// utils return keyed by position. A wanted position found in that map is removed from it and
	// keeps its annotation; a missing one gets a new ProjectionAnnotation. Whatever is left in the
	// map is stale and is removed in the same replaceAnnotations call. Example: the model holds A
	// and B and the wanted set is B and C, so B is kept, C is added and A is removed.
	private static void syncFoldingPositions(
			Set<DVTSemanticFoldingPosition> positions, DVTEditor editor) {

		ProjectionAnnotationModel projectionAnnotationModel = editor
				.getProjectionModel();
		// Without a projection model there is nothing to bring in line, so the call returns early.
		if (projectionAnnotationModel == null) {
			return;
		}
		Map<DVTSemanticFoldingPosition, Annotation> mapFoldingAnnotations = DVTFileUtils
				.getInstance()
				.mapFoldingAnnotations(projectionAnnotationModel);

		Map<ProjectionAnnotation, Position> add = new HashMap<ProjectionAnnotation, Position>(
				positions.size());

		for (DVTSemanticFoldingPosition newPos : positions) {

			Annotation existing = mapFoldingAnnotations.remove(newPos);
			if (existing == null) {
				ProjectionAnnotation ann = new ProjectionAnnotation();
				add.put(ann, newPos);
			}
		}

		DVTEditor.replaceAnnotations(projectionAnnotationModel,
				mapFoldingAnnotations.values(), add);
	}

	// Null or any type not listed gives false, because equals is called on the literals.
	public static boolean isLineCommentType(String type) {
		// Verilog and e
		if ("__e_sl_comment".equals(type))
			return true;
		if ("__vlog_sl_comment".equals(type))
			return true;
		if ("__vhdl_sl_comment".equals(type))
			return true;
		if ("__pss_sl_comment".equals(type))
			return true;

		return false;
	}
	
	// Returns null when the editor's configuration is not a DVTSourceViewerConfiguration, so
	// callers must check the result.
	public ICharacterPairMatcher getCharacterPairMatcher() {
		SourceViewerConfiguration conf = getViewerConfiguration();
		if (!(conf instanceof DVTSourceViewerConfiguration)) {
			return null;
		}
		return ((DVTSourceViewerConfiguration) conf).getCharacterPairMatcher();
	}

	
	////////////////////////////////////////////////////
	// Breadcrumb code
	////////////////////////////////////////////////////
	protected BreadcrumbInput dhBreadcrumbInput;
	protected BreadcrumbInput vhBreadcrumbInput;

	// Only the design and verification hierarchy viewer classes have a slot. Input for any other
	// class, including the scope viewer, is dropped, and getInput returns null for it.
	@Override
	public void setInput(BreadcrumbInput input, Class<?> viewerType) {
		if (viewerType == DHBreadcrumbViewer.class) {
			dhBreadcrumbInput = input;
		}
		if (viewerType == VHBreadcrumbViewer.class) {
			vhBreadcrumbInput = input;
		}
	}

	@Override
	public BreadcrumbInput getInput(Class<?> viewerType) {
		if (viewerType == DHBreadcrumbViewer.class) {
			return dhBreadcrumbInput;
		}
		if (viewerType == VHBreadcrumbViewer.class) {
			return vhBreadcrumbInput;
		}
		return null;
	}

	/**
	 * Recomputes the input of the viewer class from the configuration, through the breadcrumb utils
	 * this host has for that class; a class without utils is left as it is.
	 */
	public void updateBreadcrumb(Class<?> viewerClass, AbstractBreadcrumbConfiguration configuration) {
		// Without utils for the class the current input stays. With utils, the new input goes
		// through setInput, so it is kept only for the two classes that have a slot.
		AbstractBreadcrumbUtils utils = getUtils(viewerClass);
		if (utils != null) {
			setInput(utils.createInput(this, configuration, true), viewerClass);
		}
	}

	/**
	 * @return the breadcrumb viewers this host shows (design, verification and scope), none when
	 *         it shows no viewer
	 */
	public List<AbstractBreadcrumbViewer> getBreadcrumbViewers() {
		List<AbstractBreadcrumbViewer> viewers = new ArrayList<>();
		// Viewers are asked for in a fixed order: design, verification, scope. Classes for which
		// getViewer gives null are left out, so the list can be empty.
		for (Class<?> viewerClass : new Class<?>[] { DHBreadcrumbViewer.class, VHBreadcrumbViewer.class, ScopeBreadcrumbViewer.class }) {
			AbstractBreadcrumbViewer viewer = getViewer(viewerClass);
			if (viewer != null) {
				viewers.add(viewer);
			}
		}
		return viewers;
	}

	////////////////////////////////////////////////////
	// Breadcrumb code end
	////////////////////////////////////////////////////
	
	public String getText() {
		return  DVTDocumentCommon.getLineSeparator(this);
	}
	
	// Same as getSelectedElement: both resolve the element at getCursor through the subclass
	// lookup.
	public IRfNamedElementAndScope getCurrentElement(){
		return getElementAndScopeAt(getCursor());
	}
	
	// getElementAndScope and getElementAt both pass the offset unchanged to getElementAndScopeAt.
	public IRfNamedElementAndScope getElementAndScope(final int offset){
		return getElementAndScopeAt(offset);
	}
	
	public abstract IRfNamedElementAndScope getElementAndScopeAt(int offset);

	/**
	 * @return the offset of the editor's cursor
	 */
	public abstract int getCursor();
	
	public SourceViewerConfiguration getSourceViewerConfig() {
 		return getViewerConfiguration();
	}
	
	public abstract boolean applyPreferences(IPreferenceStore store);

	// Null until a subclass assigns it; getFile and getFile2 both return it.
	protected IFile file;
	
	protected List<DocumentEvent> documentEvents;

	// Stores the caller's list itself rather than a copy, so later changes by the caller show
	// through getDocumentEvents.
	public void setDocumentEvents(List<DocumentEvent> docEvents) {
		this.documentEvents = docEvents;
		
	}

	public List<DocumentEvent> getDocumentEvents() {
		return this.documentEvents;
	}

	public IFile getFile() {
		return this.file;
	}


	public static void updateSemanticFolding(
			Set<DVTSemanticFoldingPosition> newPositions, DVTEditor dvtEditor) {
		applySemanticFolding(newPositions, dvtEditor);
	}

	// Same diff as syncFoldingPositions: a wanted position whose old annotation is found keeps it,
	// the others get new annotations, and old annotations still left in the map are removed.
	private static void applySemanticFolding(
			Set<DVTSemanticFoldingPosition> newPositions, DVTEditor dvtEditor) {
		ProjectionAnnotationModel model = dvtEditor.getProjectionModel();

		if (model == null) {
			return;
		}

		Map<DVTSemanticFoldingPosition, Annotation> oldAnnotations = DVTFileUtils
				.getInstance().mapFoldingAnnotations(model);

		Map<ProjectionAnnotation, Position> additions = new HashMap<ProjectionAnnotation, Position>(
				newPositions.size());

		for (DVTSemanticFoldingPosition position : newPositions) {
			if (oldAnnotations.remove(position) == null) {
				additions.put(new ProjectionAnnotation(), position);
			}
		}

		DVTEditor.replaceAnnotations(model, oldAnnotations.values(), additions);
	}

	// Accepts the same four types as isLineCommentType.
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

	// Uses the same slots as setInput: only the two hierarchy viewer classes are stored, and
	// getBreadcrumbInput returns null for the rest.
	public void setBreadcrumbInput(BreadcrumbInput input, Class<?> viewerClass) {

		if (viewerClass == DHBreadcrumbViewer.class) {
			dhBreadcrumbInput = input;
		}

		if (viewerClass == VHBreadcrumbViewer.class) {
			vhBreadcrumbInput = input;
		}
	}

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
		return getDocument().get();
	}

	public IRfNamedElementAndScope getSelectedElement() {
		return getElementAndScopeAt(getCursor());
	}

	public IRfNamedElementAndScope getElementAt(int offset) {
		return getElementAndScopeAt(offset);
	}

	// Delegates to the inherited getSourceViewerConfiguration; getSourceViewerConfig and
	// getCharacterPairMatcher both go through here.
	public SourceViewerConfiguration getViewerConfiguration() {
		return getSourceViewerConfiguration();
	}

}
