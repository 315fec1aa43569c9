package ro.evvono.msdldt.ui.refactor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ltk.core.refactoring.TextEditBasedChange;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;

/**
 *	Changes tree group node for a refactoring.
 * <br>Appends decorators after M-SDL file path.
 *
 */
public class MSDLTextEditChangeNode extends TextEditChangeNode {
    /**
     * Default constructor.
     * @param change
     */
	public MSDLTextEditChangeNode(TextEditBasedChange change) {
		super(change);
	}
	
	/* Uses suffixes for the read-only files.
	 * @see org.eclipse.ltk.ui.refactoring.TextEditChangeNode#getText()
	 */
	@Override
    public String getText() {
    	String fileDecorator = "";
        
        // The read-only suffix is added only when the DVT preference enables decorators.
        if(DVTPlugin.getInstance().getPreferenceStore().getBoolean("showReadOnlyDecorators")) {
	    	// The cast holds only while the change behind this node is an MSDLTextFileChange.
	    	IFile file = ((MSDLTextFileChange)getTextEditBasedChange()).getFile();	    	
	    	// getLocation gives the local file system path of the workspace file.
	    	File ioFile = file.getLocation().toFile();	    
	    	
	    	// The check uses the file system's write permission, so an existing file that cannot
	    	// be written gets the suffix.
	    	if(!ioFile.canWrite()) {
	    		// The suffix text comes from a DVT preference and is separated from the path by
	    		// one space.
	    		fileDecorator = " "+DVTPlugin.getInstance().getPreferenceStore().getString("readOnlyDecorator");
	    	}
        }
    	
    	// Workspace full path plus suffix, e.g. "/proj/a.sdl" becomes "/proj/a.sdl (read only)" if
    	// that is the suffix text.
    	return ((MSDLTextFileChange)getTextEditBasedChange()).getFile().getFullPath().toOSString() + fileDecorator;
    }

	/* Chooses the MSDL icon file.
	 * @see org.eclipse.ltk.ui.refactoring.TextEditChangeNode#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.DESC_SDL_MODULE;
	}
}
