/*
 * Labels one file's entry in the refactoring preview tree with the file's full workspace path,
 * optionally followed by a read-only marker, and shows a fixed VHDL module icon.
 */
package ro.evvono.vhdldt.ui.refactor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ltk.core.refactoring.TextEditBasedChange;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;

public class VhdlTextEditChangeNode extends TextEditChangeNode {

    public VhdlTextEditChangeNode(TextEditBasedChange change) {
        super(change);
    }

    @Override
    public String getText() {
        String decorator = "";
        // The marker is added only when this preference is on and the file on disk cannot be
        // written; the change must be a VhdlTextFileChange or the cast fails.
        if (DVTPlugin.getInstance().getPreferenceStore().getBoolean("showReadOnlyDecorators")) {
            IFile file = ((VhdlTextFileChange) getTextEditBasedChange()).getFile();
            File oFile = file.getLocation().toFile();
            decorator += oFile.canWrite() ? "" : " " + DVTPlugin.getInstance().getPreferenceStore().getString("readOnlyDecorator");
        }
        return ((VhdlTextFileChange) getTextEditBasedChange()).getFile().getFullPath().toOSString() + decorator;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DVTImages.DESC_VHDL_MODULE;
    }
}
