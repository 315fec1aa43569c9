/*
 * Adapts the PSS reflection model to the generic lazy outline. It resolves the editor's file
 * through RfManager and RfProject to its file definition and parsed AST. Element filtering and
 * parent decisions go to PSSOutlineUtil.INSTANCE, and the sorting flags are read from the PSS
 * preference store on every call. It also supplies the label provider, the tree wrapper factory
 * and the label-to-preference map shared with the outline page and the quick view.
 */
package ro.evvono.pssdt.ui.editor.lazy.outline;

import antlr.collections.AST;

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
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfKind;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

public class PSSLazyOutlineProvider
extends AbstractLazyOutlineProvider
{
	
	/** Constructor */
	public PSSLazyOutlineProvider(DVTEditor editor)
	{
		super(editor);
		
		// labelProvider is the inherited field that the outline page and quick view read through
		// getLabelProvider to build the lexical sorting action.
		labelProvider = new OutlineTreeViewProvider();
	}
	
	/**
	 * Get the File Definition of the associated file
	 * 
	 * @return the file definition for the associated DVT editor
	 */
	public IRfFileDef getFileDef()
	{
		// Each step returns null when its input is missing: no editor, an editor not backed by a
		// workspace file, or a project unknown to RfManager.
		if(editor == null)
			return null;
		
		IFile currentFile = editor.getFile();
		if(currentFile == null)
			return null;
		
		RfProject rfProject = RfManager.getInstance().getRfProject(editor.getProject());
		if(rfProject == null)
			return null;
		
		return rfProject.getFile(currentFile);
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider#isOutlineElement(ro.evvono.dvt.model.reflection.IRfDefElement)
	 */
	@Override
	public boolean isOutlineElement(IRfDefElement def) {
		return PSSOutlineUtil.INSTANCE.isOutlineElement(def);
	}
	
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider#getFilterResult(ro.evvono.dvt.model.reflection.IRfDefElement)
	 */
	@Override
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element)
	{
		return PSSOutlineUtil.INSTANCE.getFilterResult(element);
	}
	
	public boolean isPossibleOutlineParent(IRfDefElement def)
	{
		return PSSOutlineUtil.INSTANCE.isPossibleOutlineParent(def);
	}
	
	public boolean isUnnamedBlock(IRfDefElement def)
	{
		return PSSOutlineUtil.INSTANCE.isUnnamedBlock(def);
	}
	
	
	/**
	 * The category is the RfKind ordinal, so category sorting follows the declaration order of the
	 * RfKind constants; an element whose kind is declared third gets category 2.
	 */
	public int getCategory(IRfDefElement def) {
		IRfNamedElement namedElem = def.getNamedElement();
		RfKind kind = RfKind.of(namedElem);
		return kind.ordinal();
	}
	
	
	/**
	 * Returns null, not an empty collection, when the root has no named element.
	 */
	public Collection<?> getChildren(IRfDefElement root)
	{
		IRfNamedElement rootNamedElement = root.getNamedElement();
		if (rootNamedElement == null)
			return null;
		
		Collection<?> children = root.getChildren();
		
		if(rootNamedElement instanceof RfField)
		{
			// if found node has inline covergroup, change children
			FieldModifier fieldModifier = ((RfField) rootNamedElement).getFieldModifier();
			// For an inline covergroup field, the outline shows the children of the covergroup's
			// declaration instead of the field's own children; if the associated type is not a
			// covergroup or has no declaration, the field's children are kept.
			if(fieldModifier == FieldModifier.COVERGROUP_INLINE)
			{
				RfNamedElement assocType = ((RfField) rootNamedElement).getAssociatedType();
				if(assocType instanceof RfCovergroup)
				{
					RfDefElement declaration = assocType.getDeclaration();
					if(declaration != null)
					{
						children = declaration.getChildren();
					}
				}
			}
		}
		
		return children;
	}
	
	/**
	 * Read fresh from the store on each call, so the provider always sees the value the sorting
	 * actions last wrote or reacted to.
	 */
	public boolean isLexicallySorted()
	{
		return PSSPlugin.getDefault().getPreferenceStore()
				.getBoolean("outline.lexical_sort");
	}
	
	public boolean isCategoricallySorted()
	{
		return PSSPlugin.getDefault().getPreferenceStore()
				.getBoolean("outline.category_sort");
	}
	
	
	public IDVTElementWrapper createElementTreeWrapper(Object rfElement) {
		return new RfTreeElementWrapper(rfElement);
	}
	
	/**
	 * LinkedHashMap keeps insertion order, so the filter menu lists these labels in exactly this
	 * order; each value is the boolean preference key for that label.
	 */
	public static final Map<String, String> PSS_OUTLINE_FIELDS = new LinkedHashMap<String, String>()
	{
		private static final long serialVersionUID = 1L;

		{
			put("Show actions", "outline.show_actions");
			put("Show activities", "outline.show_activities");
			put("Show components", "outline.show_components");
			put("Show constraints", "outline.show_constraints");
			put("Show covergroups", "outline.show_covergroups");
			put("Show exec blocks", "outline.show_exec_blocks");
			put("Show fields", "outline.show_fields");
			put("Show functions", "outline.show_functions");
			put("Show labeled blocks", "outline.show_blocks");
			put("Show packages", "outline.show_packages");
			put("Show structs", "outline.show_structs");
			put("Show types", "outline.show_types");
		}
	};
	
	/**
	 * Unlike getFileDef, this method finds the file by adapting the editor input. It then goes
	 * from file definition to file reference to PSSFileInfo and returns the AST, or null as soon
	 * as a step finds nothing.
	 */
	public AST getRootAST()
	{
		RfProject rfProject = RfManager.getInstance().getRfProject(editor.getProject());
		if(rfProject == null)
			return null;
		
		IFile iFile = editor.getEditorInput().getAdapter(IFile.class);
		if(iFile == null)
			return null;
		
		RfFileDef fileDef = rfProject.getFile(iFile);
		if(fileDef == null)
			return null;
		
		PSSFileInfo fileInfo = rfProject.getFileInfo(fileDef.getFileReference());
		if(fileInfo == null)
			return null;
		
		return fileInfo.getAST();
	}
}
