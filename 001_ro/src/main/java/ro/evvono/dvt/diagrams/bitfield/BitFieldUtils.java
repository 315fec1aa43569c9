/*
 * Finds the bit-field register behind a reflection element and builds the bit-field model for the
 * element under the editor caret. getBitFieldRegisterElement unwraps a field to its type, then an
 * alias to its translated type, then a list to its element type, and accepts the result only if it
 * is an IBitFieldRegister outside encrypted code. getModelForEditor uses that lookup to decide
 * whether to compute an element path at the caret before calling BitFieldFactory. Elements that
 * resolve to vr_ad or UVM registers get the empty path; all other elements get a located path,
 * with type parameters resolved.
 */
package ro.evvono.dvt.diagrams.bitfield;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoWrapper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.TypeParametersUtils;

public enum BitFieldUtils {
    INSTANCE;

    /**
     * Each unwrapping step runs at most once and in this fixed order. A field typed as a list of
     * an alias therefore goes field to list to alias, skips the alias step, and ends on the alias,
     * so it returns null. Null input falls through every instanceof test and returns null.
     */
    public static IBitFieldRegister getBitFieldRegisterElement(IRfNamedElement element){
        if(element instanceof IRfFieldElement){
            element = ((IRfFieldElement) element).getAssociatedType();
        }
        if(element instanceof IRfTypeAliasElement){
            element = ((IRfTypeAliasElement) element).getTranslatedType(element.getEnclosingScope());
        }
        if(element instanceof IRfListType){
            element = ((IRfListType) element).getAssociatedType();
        }
        // An element inside encrypted code is rejected even when it implements the register
        // interface.
        if(element != null && element.isInsideEncrypted()){
            return null;
        }
        if(element instanceof IBitFieldRegister){
            return (IBitFieldRegister) element;
        }
        return null;
    }

    /**
     * True both when the element is no register at all and when it is a register of another kind,
     * such as a packed struct or a VHDL record.
     */
    private static boolean isNotAccessRegister(IRfNamedElement element) {
        IBitFieldRegister elementAsRegister  = getBitFieldRegisterElement(element);
        if (elementAsRegister == null) {
            return true;
        }

        return elementAsRegister.getBitFieldKind() != IBitFieldRegister.BitFieldKind.ELANG_VR_AD
                && elementAsRegister.getBitFieldKind() != IBitFieldRegister.BitFieldKind.VLOG_UVM_REG;
    }
    
    public static BitFieldModel getModelForEditor(DVTEditor editor, IRfNamedElementAndScope scope, int offset) {
        if( scope == null || scope.getIRfNamedElement() == null ){
            return null;
        }
        
        IRfNamedElement designElement = scope.getIRfNamedElement();
        ElementPath path = ElementPath.EMPTY_PATH;
        // Only this branch searches the design path. vr_ad and UVM registers skip the search and
        // keep EMPTY_PATH.
        if (isNotAccessRegister(designElement)) {
            // An alias declared inside a design element is located by its declared named element
            // within the alias's own enclosing scope, not by the alias within the caller's scope.
            if(designElement instanceof IRfTypeAliasElement &&
                    designElement.getEnclosingScope() instanceof IRfDesignElement){
                path = DesignPathManager.getInstance().findElementPathAt(editor, offset, designElement.getDeclaration().getNamedElement()
                        , designElement.getEnclosingScope(), false, false, true);
            } else path = DesignPathManager.getInstance().findElementPathAt(editor, offset, designElement, scope.getScope(), false, false, true);

            // resolve a type parameter to its actual element and path
            if (designElement instanceof IRfFieldElement && ((IRfFieldElement)designElement).isTypeParameter()) {
                // If no type-parameter info is found, the original element and path are kept.
                ITypeParametersInfoWrapper typeInfo = TypeParametersUtils.resolveTypeParameterInfo( designElement.getRfProject(), null, path, designElement);
                if( typeInfo != null ) 
                {
                    // replace with the resolved element
                    designElement = typeInfo.getNamedElement();
                    
                    // update the path as well
                    path = typeInfo.getBcPath();
                }
            }
            return BitFieldFactory.getModel(designElement, path);
        }

        // Reached only for vr_ad and UVM registers, so path is still EMPTY_PATH here.
        return BitFieldFactory.getModel(designElement, path);

    }

}
