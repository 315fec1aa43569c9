/*
 * Supplies the MSDL rules to the shared lazy outline. It finds the reflection model of the
 * editor's file and asks MSDLOutlineUtil which definitions appear, which may have children, which
 * are unnamed blocks and how each is filtered. It groups elements by their RfKind. It also lists
 * the filter preferences the outline pages offer, and it reads the two sort preferences from the
 * MSDL store on every call, so they match the current settings.
 */
package ro.evvono.msdldt.ui.editor.lazy.outline;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfKind;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.views.OutlineTreeViewProvider;

/**
 * The MSDL implementation of the {@link AbstractLazyOutlineProvider}.
 * 
 */
public class MSDLLazyOutlineProvider extends AbstractLazyOutlineProvider {

	public MSDLLazyOutlineProvider(DVTEditor editor) {
		super(editor);
		// Labels come from the same OutlineTreeViewProvider type that MSDLOutlineUtil uses for the
		// text in filter matching.
		labelProvider = new OutlineTreeViewProvider();
	}

	/**
	 * List of MSDL-specific outline preferences
	 */
	public static final Map<String, String> MSDL_OUTLINE_FIELDS = new LinkedHashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("Show scenarios", "outline.show_actions");
			put("Show actors", "outline.show_components");
			put("Show constraints", "outline.show_constraints");
			put("Show covergroups", "outline.show_covergroups");
			put("Show fields", "outline.show_fields");
			put("Show functions", "outline.show_functions");
			put("Show labeled blocks", "outline.show_blocks");
			put("Show packages", "outline.show_packages");
			put("Show structs", "outline.show_structs");
			put("Show types", "outline.show_types");
		}
	};

	/**
	 * Returns null when there is no editor, the editor has no file, or RfManager holds no model
	 * for the editor's project. Otherwise it returns the project's model of the current file.
	 */
	public IRfFileDef getFileDef() {
		if (editor == null) {
			return null;
		}
		IFile currentFile = editor.getFile();
		if (currentFile == null) {
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(editor.getProject());
		if (rfProject == null) {
			return null;
		}
		return rfProject.getFile(currentFile);
	}

	public boolean isOutlineElement(IRfDefElement def) {
		return MSDLOutlineUtil.INSTANCE.isOutlineElement(def);
	}

	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element) {
		return MSDLOutlineUtil.INSTANCE.getFilterResult(element);
	}

	public boolean isUnnamedBlock(IRfDefElement def) {
		return MSDLOutlineUtil.INSTANCE.isUnnamedBlock(def);
	}

	public boolean isPossibleOutlineParent(IRfDefElement def) {
		return MSDLOutlineUtil.INSTANCE.isPossibleOutlineParent(def);
	}

	public int getCategory(IRfDefElement def) {
		IRfNamedElement namedElem = def.getNamedElement();
		RfKind kind = RfKind.of(namedElem);
		// The category is the RfKind ordinal, so category sorting follows RfKind's declaration
		// order, and reordering that enum reorders the outline.
		return kind.ordinal();
	}

	public Collection<?> getChildren(IRfDefElement root) {
		IRfNamedElement rootNamedElement = root.getNamedElement();
		if (rootNamedElement == null) {
			return null;
		}
		Collection<?> children = root.getChildren();
		// A field declared with an inline covergroup shows the covergroup's contents, so its
		// children come from the covergroup's declaration and not from the field's own definition.
		// If the associated type is not a covergroup, or it has no declaration, the field's own
		// children are kept.
		if (rootNamedElement instanceof RfField) {
			FieldModifier fieldModifier = ((RfField) rootNamedElement).getModifier();
			if (fieldModifier == FieldModifier.COVERGROUP_INLINE) {
				RfNamedElement assocType = ((RfField) rootNamedElement).getAssociatedType();
				if (assocType instanceof RfCovergroup) {
					RfDefElement declaration = (RfDefElement) assocType.getDeclaration();
					if (declaration != null) {
						children = declaration.getChildren();
					}
				}
			}
		}
		return children;
	}

	public boolean isLexicallySorted() {
		return MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
	}

	public boolean isCategoricallySorted() {
		return MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
	}

}
