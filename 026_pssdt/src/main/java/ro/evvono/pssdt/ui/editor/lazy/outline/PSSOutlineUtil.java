package ro.evvono.pssdt.ui.editor.lazy.outline;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

/**
 * Stateless checks shared by the PSS outline providers; a single-constant enum gives one shared
 * instance.
 */
public enum PSSOutlineUtil
{

	INSTANCE;
	
	/**
	 * Element kinds whose elements may hold outline children. A FIELD counts only when it is an
	 * inline covergroup.
	 */
	private static final ElementType.ElementTypeName[] parentElements = {
			ElementType.ElementTypeName.PACKAGE, 
			ElementType.ElementTypeName.COMPONENT,
			ElementType.ElementTypeName.ACTION,
			ElementType.ElementTypeName.STRUCT,
			ElementType.ElementTypeName.COVER_GROUP,
			ElementType.ElementTypeName.BLOCK,
			ElementType.ElementTypeName.FIELD,
			ElementType.ElementTypeName.CONSTRAINT
	};
	private static final Set<ElementType.ElementTypeName> PARENT_ELEMENTS_SET = EnumSet.copyOf(Arrays.asList(parentElements));
	
	
	/**
	 * Used only to build the label text that the GUI filter matches against.
	 */
	private OutlineTreeViewProvider labelProvider = new OutlineTreeViewProvider();
	
	
	/**
	 * Determines if the element of this {@link IRfDefElement} is shown in
	 * the outline.
	 * TODO: move away from this class
	 * 
	 * @param def the DEF element
	 * @return true if the given elements coressponding element will be put in the outline 
	 */
	public boolean isOutlineElement(IRfDefElement def)
	{
		// Anything that is not an RfDefElement never appears in the outline.
		if(!( def instanceof RfDefElement))
			return false;
		
		//----------------------------------------------------------------------
		// Pre-filter
		//----------------------------------------------------------------------
		RfDefElement element = (RfDefElement) def;
		RfNamedElement namedElement = element.getNamedElement_2();
		if(namedElement == null)
			return false;
		
		// filter out template instances
		if(namedElement instanceof RfTemplateInstance)
			return false;
		
		// filter out parameters and covergroup ports
		if(namedElement instanceof RfField)
		{
			FieldModifier fieldModifier = ((RfField) namedElement).getFieldModifier();
			// Parameters and covergroup ports are hidden; all other field modifiers pass this
			// check.
			if( fieldModifier == FieldModifier.SYMBOL_PARAM || 
					fieldModifier == FieldModifier.METHOD_PARAM ||
					fieldModifier == FieldModifier.COVERGROUP_PORT)
				return false;
		}
		
		
		// get rf project
		RfProject rfProject = element.getRfProject();
		if(rfProject == null)
			return false;
		
		// An element whose kind cannot be computed is hidden, since filters and categories depend
		// on that kind.
		ElementType elementType = rfProject.computeElementType(element, null, null);
		
		if(elementType == null)
			return false;
		
		
		//----------------------------------------------------------------------
		// End of pre-filter; start the more complicated filter check
		//----------------------------------------------------------------------
		if(isUnnamedBlock(def))
			return false;
		
		if(namedElement.isAnonymous())
			return false;
		
		return true;
	}
	
	/**
	 * Determines if the element of this {@link IRfDefElement} is anonymous and has a valid parent
	 * 
	 * @param def the DEF element
	 * @return <code>true</code> if the element is an anonymous block of a possible outline parent kind
	 */
	public boolean isUnnamedBlock(IRfDefElement def)
	{
		if(!( def instanceof RfDefElement))
			return false;
		
		RfDefElement rfDef = (RfDefElement) def;
		RfNamedElement namedElement = rfDef.getNamedElement_2();
		if(namedElement == null)
			return false;
		
		RfProject rfProject = rfDef.getRfProject();
		if(rfProject == null)
			return false;
		
		ElementType elementType = rfProject.computeElementType(def, null, null);
		
		if(elementType == null)
			return false;
		

		// accept the named element if it has a valid parent element 
		// and it is contained in the outline list
		if( !PARENT_ELEMENTS_SET.contains(elementType.getName()) ||
				(namedElement instanceof RfField && 
				 ((RfField)namedElement).getFieldModifier() != FieldModifier.COVERGROUP_INLINE))
			return false;
		
		// exceptions - covergroup
		if( (namedElement instanceof RfCovergroup) || 
				!namedElement.isAnonymous())
		{
			return false;
		}
		
		return true;
	}
	
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element)
	{
		if(!(element instanceof RfDefElement))
			return null;
		
		IRfNamedElement namedElement = element.getNamedElement();
		// The second argument marks whether the element is a field, which the wrapper can use when
		// building its label.
		RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, namedElement instanceof RfField);
		
		return DVTNamedElementGUIFilterMatcher.filterElement(
				ViewSet.ViewName.OUTLINE, 
				namedElement,  
				() -> labelProvider.getText(wrapper));
	}
	
	public boolean isPossibleOutlineParent(IRfDefElement def)
	{
		if(!( def instanceof RfDefElement))
			return false;
		
		RfDefElement rfDef = (RfDefElement) def;
		RfNamedElement namedElement = rfDef.getNamedElement_2();
		if(namedElement == null)
			return false;
		
		RfProject rfProject = rfDef.getRfProject();
		if(rfProject == null)
			return false;
		
		ElementType elementType = rfProject.computeElementType(def, null, null);
		
		if(elementType == null)
			return false;
		
		// Example: a plain FIELD element fails here, while a FIELD with modifier COVERGROUP_INLINE
		// passes.
		if( !PARENT_ELEMENTS_SET.contains(elementType.getName()) ||
				(namedElement instanceof RfField && 
				 ((RfField)namedElement).getFieldModifier() != FieldModifier.COVERGROUP_INLINE))
			return false;
		
		return true;
	}
	
}
