package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.newfile.QuickFixOrAssistType;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * The quick fix for creating a new interface class in a new file.
 * 
 */
public class CreateNonExistingInterfaceClassQuickFix extends CreateNonExistingElementQuickFix {

    /** Text content of the interface stub. */
    private final String interfaceStubComment = "// TODO Auto-generated interface class stub";
    /** The keyword for class element which will be used in display string. */
    private final String interfaceKeyword = "interface class";
    /** The declaration prefix, used to build the text of the class. */
    private final String interfaceDeclarationPrefix = "interface class ";

    /**
     * Instantiate a new interface class replacing a missing declaration in the file.
     * 
     * @param marker
     *            the marker that triggered this quick fix
     * @param viewer
     *            the text viewer
     */
    public CreateNonExistingInterfaceClassQuickFix(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);
        displayKind = interfaceKeyword;
        prefix = interfaceDeclarationPrefix;
        StringBuilder sb = new StringBuilder();
        sb.append(indent);
        sb.append(interfaceStubComment);
        suffix = MessageFormat.format(classTemplate, sb.toString());
    }

    @Override
    protected DataType getDataType(IRfNamedElement elementType) {

        if (!(elementType instanceof RfClass)) {
            return null;
        }

        RfClass superClass = (RfClass) elementType;
        // Unlike a class, an interface class is offered only when the missing name appears among
        // the implemented types of the referencing class.
        List<DataType> implementedTypes = superClass.getImplementedTypes();

        if (("").equals(sourcePath)) {
            sourcePath = getShortName();
        }

        for (DataType impType : implementedTypes) {
            // The name is matched exactly against each implemented type. If none matches, null
            // means no proposal is made.
            if (impType.getType().equals(sourcePath)) {
                return impType;
            }
        }

        return null;
    }

    @Override
    protected QuickFixOrAssistType getQuickAssistType() {
        return QuickFixOrAssistType.CREATE_INTERFACE_CLASS_IN_NEW_FILE;
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.OUTLINE_INTERFACE_CLASS);
    }

}
