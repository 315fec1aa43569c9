package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.newfile.QuickFixOrAssistType;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * The quick fix for creating a new empty class to replace a reference to a non-existing class.
 * 
 */
public class CreateNonExistingClassQuickFix extends CreateNonExistingElementQuickFix {

    /** Text content of the class stub. */
    private final String classStubComment = "// TODO Auto-generated class stub";
    /** The keyword for class element which will be used in display string. */
    private final String classKeyword = "class";
    /** The declaration prefix, used to build the text of the class. */
    private final String classDeclarationPrefix = "class ";

    /**
     * Instantiate a new class replacing a missing declaration in the file.
     * 
     * @param marker
     *            the marker that triggered this quick fix
     * @param viewer
     *            the text viewer
     */
    public CreateNonExistingClassQuickFix(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);
        // The base class constructor has already computed indent, so it can be used here to build
        // the stub body.
        displayKind = classKeyword;
        prefix = classDeclarationPrefix;
        StringBuilder sb = new StringBuilder();
        sb.append(indent);
        sb.append(classStubComment);
        suffix = MessageFormat.format(classTemplate, sb.toString());
    }

    @Override
    protected DataType getDataType(IRfNamedElement elementType) {
        // A class is only offered when the reference's extended type is known; otherwise null
        // stops the proposal from being built.
        if (!(elementType instanceof RfClass)) {
            return null;
        }
        return ((RfClass) elementType).getExtendedType();
    }

    @Override
    protected QuickFixOrAssistType getQuickAssistType() {
        return QuickFixOrAssistType.CREATE_CLASS_IN_NEW_FILE;
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.OUTLINE_CLASS);
    }
}
