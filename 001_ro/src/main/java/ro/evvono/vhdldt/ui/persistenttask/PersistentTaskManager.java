/*
 * Provides a lazily created shared listener that VhdlModelManager notifies after a VHDL reparse
 * once register has added it, and unregister removes it again. The other methods return fixed
 * answers: VHDL as the language kind, null for ignored files, not enabled by default and not
 * asynchronous.
 */
package ro.evvono.vhdldt.ui.persistenttask;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.vhdldt.model.IVhdlReparseListener;
import ro.evvono.vhdldt.model.VhdlModelManager;

public class PersistentTaskManager implements IVhdlReparseListener
{
	private static final Object LOCK = new Object();
	private static PersistentTaskManager instance;
	
	/**
	 * Tests instance outside the LOCK block and again inside it, so no lock is taken after
	 * creation, and two threads that both saw null do not each build an instance.
	 */
	public static PersistentTaskManager getInstance()
	{
		if (instance == null)
		{
			synchronized (LOCK) 
			{
				if (instance == null)
				{
					instance = new PersistentTaskManager();
				}
			}
		}
		
		return instance;
	}
	
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}


	public Set<String> getIgnoredFiles() {
		return null;
	}


	public boolean isEnabledByDefault() {
		return false;
	}


	public boolean isAsynchronous() {
		return false;
	}


	public void register()
	{
		VhdlModelManager.getInstance().addReparseListener(this);
	}
	
	
	public void unregister()
	{
		VhdlModelManager.getInstance().removeReparseListener(this);
	}


	@SuppressWarnings("rawtypes")
	@Override
	public void reparseDone(int astIston,
			int compareAstAfterReparse, IResource file, List deleted,
			List changed, List added) {
		
	}

}
