/*
 * Builds the usual rename change tree and, when the rename info also carries a file whose new name
 * has been validated, adds a file-rename composite built from the same text-change map. Without
 * that info or validation, the base change is returned as is.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ui.refactor.rename.DVTRenameProcessor;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileProcessor;

/**
 * @see DVTRenameProcessor
 */

@SuppressWarnings("restriction")
public class VlogRenameProcessor extends DVTRenameProcessor {

	public VlogRenameProcessor(VlogRenameDelegate vlogDelegate) {
		super(vlogDelegate);
	}
	
    @Override
    public CompositeChange createChange(IProgressMonitor pm) {
        CompositeChange baseRootChange = super.createChange(pm);
        
        if (!(fRenameInfo instanceof VlogRenameWithFileInfo)) {
        	return baseRootChange;
        }
        
        VlogRenameWithFileInfo infoWrapper = (VlogRenameWithFileInfo)fRenameInfo;
		if (!infoWrapper.isNameValidated()) {
			return baseRootChange;
		}
        
        // The map is passed to the file-rename builder first and cleared only after it returns.
        CompositeChange fileRenameRootChange = 
        		VlogRenameFileProcessor.createFileRenameCompositeChange(pm, infoWrapper.getFileInfo(), fTextChangesMap);
        fTextChangesMap.clear(); // clear it, no longer needed
        
        // A non-synthetic base root is wrapped, together with the file change, under a new
        // synthetic root so that both appear as siblings.
        if (!baseRootChange.isSynthetic()) {
        	 return createSyntethicRootChange(new CompositeChange[] { baseRootChange, fileRenameRootChange });
        }
        
        // add the file rename change under the base synthetic root
        baseRootChange.add(fileRenameRootChange);
		return baseRootChange;
    }

}
