/*
 * A lazily created single instance of the VHDL design path provider. getFileElement returns null
 * for every file, and all other path logic comes from VhdlDesignPathProviderCommon.
 */
package ro.evvono.vhdldt.ui.editor.pathmanager;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class VhdlDesignPathProvider extends VhdlDesignPathProviderCommon {
	private static VhdlDesignPathProvider instance;
	private static final Object lock = new Object();

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private VhdlDesignPathProvider() {
		// for singleton
	}
	
	public static IDesignPathProvider getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VhdlDesignPathProvider();
			}
		}
		return instance;
	}

	@Override
	public IRfNamedElement getFileElement(IDVTFileInstance _file) {
		return null;
	}

}
