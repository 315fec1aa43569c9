/*
 * Specializes the signature-insertion provider for methods: it accepts only RfFunction elements
 * and delegates text building to VlogFunctionSignatureUtils. Override text is produced by the
 * two-pass override body generator with the super stub and inherited-override flags on, scoped
 * according to the inherited isMultiline(). Prototype lines come from the short buildPrototype
 * overload using the inherited editor field. The factory methods return instances of this
 * subclass, so copies keep the same filtering.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import java.util.List;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class VlogMethodsInsertConfigurationProvider extends VlogSignaturesInsertConfigurationProvider {

    @Override
    public VlogSignaturesInsertConfigurationProvider createProviderWithIndent(RfClass classElement, List<? extends RfNamedElement> elementsList, DVTEditor editor, int offset, int indentLength, boolean addNewLine) {
        return new VlogMethodsInsertConfigurationProvider(classElement, elementsList, editor, offset, indentLength, addNewLine);
    }

    @Override
    public VlogSignaturesInsertConfigurationProvider createProvider(RfClass classElement, List<? extends RfNamedElement> elementsList, DVTEditor editor, int offset, boolean addNewLine) {
        return new VlogMethodsInsertConfigurationProvider(classElement, elementsList, editor, offset, addNewLine);
    }

    public VlogMethodsInsertConfigurationProvider(RfClass compositeTypeElement, List<? extends RfNamedElement> elementsToInsert, DVTEditor editor, int offsetSelected, int indentLength, boolean allMembersSelected) {
        super(compositeTypeElement, elementsToInsert, editor, offsetSelected, indentLength, allMembersSelected);
    }

    public VlogMethodsInsertConfigurationProvider(RfClass compositeTypeElement, List<? extends RfNamedElement> elementsToInsert, DVTEditor editor, int offsetSelected, boolean allMembersSelected) {
        super(compositeTypeElement, elementsToInsert, editor, offsetSelected, allMembersSelected);
    }

    /**
     * Elements that fail this check make both build methods below return null.
     */
    @Override
    protected boolean acceptsElement(RfNamedElement rfElement) {
        return  rfElement instanceof RfFunction;
    }

    @Override
    protected String buildElementSignature(RfTypesResolver typesResolver, RfNamedElement parent, RfNamedElement rfElement, int lineIndentLength) {

        if ( ! (rfElement instanceof RfFunction) ) {
            return null;
        }

        // Always requests the super stub and marks the result as an inherited override; the
        // resolver comes from the caller.
        String elementSignature = VlogFunctionSignatureUtils.buildOverrideBody(typesResolver, parent, (RfFunction) rfElement, lineIndentLength, editor, true, true, isMultiline());
        return elementSignature;

    }

    @Override
    protected String buildElementLine(RfNamedElement element, int indentLength, boolean allMembersSelected) {
        if ( ! (element instanceof RfFunction) ) {
            return null;
        }

        // allMembersSelected reaches buildPrototype in its multiline position, where it only picks
        // the template cursor offset, -1 or 0.
        String elementLine = VlogFunctionSignatureUtils.buildPrototype(editor, (RfFunction)element, indentLength, allMembersSelected);
        return elementLine;
    }
}
