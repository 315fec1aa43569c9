/*
 * Supplies a project's top-level designs to the lazy hierarchy. getTops reuses a top saved in
 * memory and computes a new result only when none is saved. listTops returns the project's local
 * designs sorted by a display name, so VHDL architectures and configurations sort under their
 * entity's name.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.ls.lazyTree.DHInMemoryTopSaver;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Lazy design hierarchy utilities: computes the top-level designs of a project.
 */
public class LazyDHUtils extends LazyDHUtilsCommon
{

	/**
	 * Created on first use by getInstance and then shared.
	 */
	private static LazyDHUtils instance = null;
	private final static Object lock = new Object();

	/**
	 * Singleton access.
	 * 
	 * @return the shared instance
	 */
	public static LazyDHUtils getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				instance = new LazyDHUtils();
			}
		}
		return instance;
	}

	@Override
	public GetTopsResult getTops(IProject project)
	{
		if (project == null)
		{
			return null;
		}
		// restoreTop gives null when nothing has been saved for this project.
		NamedElementAndConfigInfo tops = DHInMemoryTopSaver.INSTANCE.restoreTop(project);

		//if no memory saved then compute a new select top dialog result
		if ( tops == null)
		{
			return computeTopsResult(project);
		}
		// A saved top is turned into a result through its configuration data instead of being
		// computed again.
		return getTopsFromConfigXml(tops);
	}

	@Override
	public List<IRfDesignElement> listTops(RfMixedLangProject pp)
	{
		// A missing ELManager, no designs or any exception all give an empty list; exceptions are
		// logged first.
		try
		{
			ELManager memory = pp.getELManager();
			if (memory == null)
			{
				return Collections.emptyList();
			}
			List<IRfDesignElement> designs = memory.getLocalDesigns(false);
			if (designs == null || designs.isEmpty())
			{
				return Collections.emptyList();
			}
			// Sorts the list from getLocalDesigns in place. Architecture "rtl" of entity "alu"
			// sorts as "alu", ahead of entity "cpu". compareTo is case-sensitive, so "Zeta" comes
			// before "alpha".
			Collections.sort(designs, (d1, d2) -> getDesignName(d1).compareTo(getDesignName(d2))  );
			return designs;
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		return Collections.emptyList();

	}
	
	/**
	 * Entities use their own name. An architecture with an entity, or a configuration that is an
	 * IRfEntityComplement with an entity, uses the entity's name. Everything else uses its own
	 * name.
	 */
	private String getDesignName (IRfDesignElement e )
	{
		IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(e);
		if ( designKind == IRfNamedElement.ElementKind.VHDL_ENTITY )
		{
			return e.getName();
		}
		else if ( designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE && ((IRfBlockElement) e).getEntity() != null)
		{
			return ((IRfBlockElement) e).getEntity().getName();
		}
		else if ( designKind == IRfNamedElement.ElementKind.VHDL_CONFIGURATION 
				&& e instanceof IRfEntityComplement 
				&& ((IRfEntityComplement) e).getEntity() != null)
		{
			return ((IRfEntityComplement) e).getEntity().getName();
		}
		else
		{
			return e.getName();
		}
	}

}
