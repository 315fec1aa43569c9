/*
 * Supplies the Verilog side of the design path provider as one shared object reached through
 * getInstance. getFileElement maps a compiled file to its semantic scope, stepping from an
 * instance up to its enclosing scope and giving null for library scopes. getFileDef finds a file's
 * definition through the project's Verilog reflection model. loadFileInstance needs that
 * definition to exist, then takes the file instance from the node focused in the compile-order
 * tree.
 */
package ro.evvono.vlogdt.ui.editor.pathmanager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.lazyTree.CompileOrderLazyTree;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * Verilog implementation of the {@link IDesignPathProvider} interface.
 */
public class VlogDesignPathProvider extends VlogDesignPathProviderCommon {

	private static VlogDesignPathProvider instance;

	private static final Object lock = new Object();

	private VlogDesignPathProvider() {

	}

	/**
	 * The object is created on the first call, and later calls return the same one; the lock
	 * surrounds only the construction.
	 */
	public static IDesignPathProvider getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogDesignPathProvider();
			}
		}
		return instance;
	}

	@Override
	public IRfNamedElement getFileElement(IDVTFileInstance compiledFile) {

		if (!(compiledFile instanceof VlogFileInstance)) {
			return null;
		}

		RfNamedElement rfElement = ((VlogFileInstance) compiledFile).getSemanticScope();

		// An instance scope is replaced by its enclosing scope, so the result is the scope that
		// contains the instance.
		if (rfElement instanceof RfInstance) {
			rfElement = rfElement.getEnclosingScope();
		}

		// Library scopes give null, and so does any file instance that is not a Verilog one.
		if (rfElement instanceof RfLibrary) {
			return null;
		}

		return rfElement;
	}

	@Override
	public IRfFileDef getFileDef(IProject project, IFile file) {

		if (project == null || file == null) {
			return null;
		}

		RfProject rfProject = RfManager.getInstance().getVlogProject(project);

		// A project with no Verilog reflection project has no file definitions, so null is
		// returned.
		if (rfProject == null) {
			return null;
		}

		return rfProject.getFile(file);
	}

	@Override
	public IDVTFileInstance loadFileInstance(IFile vlogFile, boolean fromDesign) {

		if (vlogFile == null) {
			return null;
		}

		IProject resProject = vlogFile.getProject();
		if (resProject == null) {
			return null;
		}

		// The definition only gates the lookup: a file without one in its project gives null
		// before the tree is read.
		IRfFileDef fileDef = getFileDef(resProject, vlogFile);
		if (fileDef == null) {
			return null;
		}

		// The result comes from the node focused in the compile-order lazy tree, not from
		// vlogFile. It is returned only when that node wraps an element that is itself a file
		// instance; any other node, or no focused path, gives null.
		TreePath treePath = CompileOrderLazyTree.focusedPath.get();
		if (treePath != null) {
			Object node = treePath.getElement();
			if (node instanceof RfTreeElementWrapper
					&& ((RfTreeElementWrapper) node).getRfElement() instanceof IDVTFileInstance) {
				return (IDVTFileInstance) ((RfTreeElementWrapper) node).getRfElement();
			}
		}

		return null;
	}

}
