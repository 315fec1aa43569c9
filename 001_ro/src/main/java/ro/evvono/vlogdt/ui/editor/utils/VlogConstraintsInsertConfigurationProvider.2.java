/*
 * Specializes the signature-insertion provider for constraints: it accepts only RfConstraint
 * elements and turns each into text through VlogConstraintUtils, as an override body when a parent
 * element is given and as a prototype line otherwise. The editor and document it passes on come
 * from inherited fields, and the multiline flag comes from the inherited isMultiline().
 */
package ro.evvono.vlogdt.ui.editor.utils;

import java.util.List;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class VlogConstraintsInsertConfigurationProvider extends VlogSignaturesInsertConfigurationProvider {

    /**
     * Returns a new instance of this subclass rather than the base type, so any provider copied
     * with a different indent still filters and builds constraints.
     */
    @Override
    public VlogSignaturesInsertConfigurationProvider createProviderWithIndent(RfClass classElement, List<? extends RfNamedElement> elementsList, DVTEditor editor, int offset, int indentLength, boolean addNewLine) {
        return new VlogConstraintsInsertConfigurationProvider(classElement, elementsList, editor, offset, indentLength, addNewLine);
    }

    @Override
    public VlogSignaturesInsertConfigurationProvider createProvider(RfClass classElement, List<? extends RfNamedElement> elementsList, DVTEditor editor, int offset, boolean addNewLine) {
        return new VlogConstraintsInsertConfigurationProvider(classElement, elementsList, editor, offset, addNewLine);
    }

    public VlogConstraintsInsertConfigurationProvider(RfClass compositeTypeElement, List<? extends RfNamedElement> elementsToInsert, DVTEditor editor, int offsetSelected, int indentLength, boolean allMembersSelected) {
        super(compositeTypeElement, elementsToInsert, editor, offsetSelected, indentLength, allMembersSelected);
    }

    protected VlogConstraintsInsertConfigurationProvider(RfClass compositeTypeElement, List<? extends RfNamedElement> elementsToInsert, DVTEditor editor, int offsetSelected, boolean allMembersSelected) {
        super(compositeTypeElement, elementsToInsert, editor, offsetSelected, allMembersSelected);
    }

    /**
     * Only constraints pass this filter, so the two build methods below receive foreign elements
     * only if called directly, and then they return null.
     */
    @Override
    protected boolean acceptsElement(RfNamedElement rfElement) {
        return  rfElement instanceof RfConstraint;
    }

    @Override
    protected String buildElementSignature(RfTypesResolver typesResolver, RfNamedElement parent, RfNamedElement rfElement, int lineIndentLength) {

        if ( ! (rfElement instanceof RfConstraint) ) {
            return null;
        }

        // The multiline flag becomes the template's scoped setting, and the new-line flag is
        // always false here.
        String elementSignature = VlogConstraintUtils.buildOverride(parent, (RfConstraint)rfElement, lineIndentLength, editor, isMultiline(), false);
        return elementSignature;

    }

    @Override
    protected String buildElementLine(RfNamedElement element, int indentLength, boolean allMembersSelected) {
        if ( ! (element instanceof RfConstraint) ) {
            return null;
        }

        // Passes false for both the new-line and visibility flags and forwards allMembersSelected
        // as the no-parameter-doc flag, which is the eighth argument of the full overload.
        String elementLine = VlogConstraintUtils.buildPrototype(editor, document, (RfConstraint)element, indentLength, isMultiline(), false, false, allMembersSelected);
        return elementLine;
    }
}
