package ro.evvono.vlogdt.ui.refactor;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Vlog text file change
 * <p>
 * Refactor change for text files.
 */
public class VlogTextFileChange extends DVTTextFileChange {

    public VlogTextFileChange(String changeName, IFile file) {
        super(changeName, file);
    }

    /**
     * The third argument is ignored.
     */
    public VlogTextFileChange(String changeName, IFile file, IFile destFile) {
        this(changeName, file);
    }

}
