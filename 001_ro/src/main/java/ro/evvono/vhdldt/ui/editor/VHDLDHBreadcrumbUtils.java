/*
 * A design-hierarchy breadcrumb helper, used as one lazily created instance. It reports every host
 * as unsupported. For a DVTEditor host it builds a workspace file handle from the editor's file
 * path, marked with the batch project constant. For any other host it returns null.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

public class VHDLDHBreadcrumbUtils extends VHDLDHBreadcrumbUtilsCommon {

	
	private static VHDLDHBreadcrumbUtils instance;
	private static final Object lock = new Object();
	
	public static VHDLDHBreadcrumbUtils getInstance() {
		
		// The instance is made on the first call and the same one is returned after that.
		if(instance == null){
			synchronized (lock){
				instance = new VHDLDHBreadcrumbUtils();
			}
		}
		
		return instance;
	}


	@Override
	protected boolean isHostSupported(IDVTBreadcrumbHost host) {
		return false;
	}


	@Override
	protected IFile resolveFile(IDVTBreadcrumbHost host) {
		
		// Only a DVTEditor supplies a file path, so any other host gets no file.
		if ( !(host instanceof DVTEditor) ){
			return null;
		}
		
		String filePath = ((DVTEditor)host).getFilePath();
		
		return	new File (filePath, RfMixedLangManager.BATCH_PROJECT);
	}

}
