package ro.evvono.vlogdt.ui.editor.lazy.outline;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;

@SuppressWarnings("restriction")
public enum VlogOutlineUtil {


    /** make class a singleton */
    INSTANCE;
    
    /**
     * Types whose elements may hold outline children; an action block definition qualifies as
     * well, by its own check further down.
     */
    private static final ElementType.ElementTypeName parentElementTypeNames[]= new ElementType.ElementTypeName[]{
        ElementType.ElementTypeName.CLASS,
        ElementType.ElementTypeName.PROGRAM,
        ElementType.ElementTypeName.PACKAGE,
        ElementType.ElementTypeName.COVER_GROUP,
        ElementType.ElementTypeName.COVER_CROSS,
        ElementType.ElementTypeName.MODULE,
        ElementType.ElementTypeName.GENERATE_BLOCK,
        ElementType.ElementTypeName.INTERFACE,
        ElementType.ElementTypeName.CHECKER,
        ElementType.ElementTypeName.PRIMITIVE,
        ElementType.ElementTypeName.ASSERT,
        ElementType.ElementTypeName.EXPECT};

    /**
     * EnumSet gives constant-time lookups by type name; copyOf needs a non-empty collection, which
     * the array above always is.
     */
    public static final Set<ElementType.ElementTypeName> PARENT_ELEMENTS_SET =  
            EnumSet.copyOf(Arrays.asList(parentElementTypeNames));
    
    /** Label provider */
    private OutlineTreeViewProvider labelProvider = new OutlineTreeViewProvider();

    /**
     * True only for an RfDefElement that passes the type filters and is not an unnamed action
     * block.
     */
    public boolean isOutlineElement(IRfDefElement defElem) {
        // The model can change while this runs, so a ConcurrentModificationException hides the
        // element instead of failing the outline.
        try {
            if(!(defElem instanceof RfDefElement)){
                return false;
            }
            /* filter on type of element */
            if (!isPotentialOutlineElement(defElem)) {
                return false;
            }
            RfDefElement defElement = (RfDefElement) defElem;
            /* filter on dynamic syntax constructions */
            if(isUnnamedBlock(defElement)){
                return false;
            }

            return true;
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }
    /**
     * Expects an RfDefElement, since the cast below is unchecked; isOutlineElement checks this
     * first.
     */
    protected boolean isPotentialOutlineElement(IRfDefElement defElem) {
        /*
         * get NamedElement from the possible outline element
         */
        RfDefElement defElement = (RfDefElement) defElem;
        if (defElement.isInsideEncrypted()) {
            return false;
        } 
        // Without a project the element type cannot be computed, so the element is hidden.
        RfProject langProject = defElement.getRfProject();
        if (langProject == null) {
            return false;
        }
        RfNamedElement namedElement = defElement.getNamedElement();
        
        if ( namedElement instanceof RfForwardTypedef) {
            return false;
        }
        
        if (defElem instanceof RfPortDef) {
            //only the declaring definition of a port is shown in the outline
            if (namedElement.getDeclaration() != defElem){
                return false;
            }
        }
        
        // Port definitions whose port sits under an alias are left out as well.
        if (defElem instanceof RfPortDef && namedElement instanceof RfPort && ((RfPort)namedElement).isUnderAlias()) {
            return false;
        }
         
        ElementType type = langProject.computeElementType(defElement, null, null);
        // Plain SV variables are never outline entries, nor is anything whose type cannot be
        // computed.
        if (type == null || type.equals(new ElementType(ElementType.ElementTypeName.VARIABLE,ElementType.ElementTypeLanguage.SV))) {
            return false;
        }
        //filter assert/expect inside action blocks
        if( namedElement instanceof RfAssertExpect && namedElement.getEnclosingScope() instanceof RfActionBlock) {
            return false;
        }
        // filter anonymous clocking blocks
        if( namedElement instanceof RfClockingBlock && namedElement.isAnonymous() ) {
            return false;
        }
        
        return true;
    }

    /**
     * Checks whether the provided element is an action block without a name
     * @return True, if the element is an unnamed action block
     */
    public boolean isUnnamedBlock(IRfDefElement defElement) {
        // The named element of an RfActionBlockDef is assumed to be an RfActionBlock; the cast
        // throws otherwise.
        if (defElement instanceof RfActionBlockDef && !((RfActionBlock)((RfActionBlockDef) defElement).getNamedElement()).isNamedBlock()) {
            return true;
        }
        return false;
    }
    /**
     * Gets the name after the GUIFilters are applied
     * @param defElement The element to compute filter match for
     * @return A {@link DVTGUIFilterMatcher.GUIFilterResult} containing the computed name and if there was a filter match
     */
    public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement defElement) {
        // The label provider's text is computed only when the filter matcher calls the supplier.
        RfTreeElementWrapper wrapper = new RfTreeElementWrapper(defElement, true);
        return DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.OUTLINE,
                defElement.getNamedElement(), ()->labelProvider.getText(wrapper));
    }


    /**
     * Decides whether an element may hold outline children; null elements and elements without a
     * project give false.
     */
    public boolean isPossibleOutlineParent(IRfDefElement defElement) {
        if (defElement == null) {
            return false;
        }
        IRfSingleLangProject langProject = defElement.getRfProject();
        if (langProject == null) {
            return false;
        }
        
        ElementType type = langProject.computeElementType(defElement, null, null);
        // SV variables are excluded here too, even though VARIABLE is not in the parent set
        // anyway.
        if (type == null || type.equals(new ElementType(ElementType.ElementTypeName.VARIABLE,ElementType.ElementTypeLanguage.SV))) {
            return false;
        }
        // either the element type is one of the parent types or
        // the element is a dynamic block ( i.e action block def )
        if(PARENT_ELEMENTS_SET.contains(type.getName()) 
                || defElement instanceof RfActionBlockDef ) {
            return true;
        }
        return false;
            
    }
    
}
