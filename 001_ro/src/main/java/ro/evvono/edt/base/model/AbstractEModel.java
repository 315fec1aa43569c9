/*
 * Adapts the base model's file and project lookups to the IE* interfaces by casting non-null
 * results, and lists the open workspace projects that carry the nature the subclass names through
 * getNatureId.
 */
package ro.evvono.edt.base.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

import ro.evvono.dvt.model.DVTModel;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class AbstractEModel extends DVTModel implements IEModel
{

	/**
	 * Provide the nature id of the project so that actual projects can be determined
	 */
	public abstract String getNatureId();
	
	@Override
	public IEModule getModule(IFile file)
	{
		IDVTFile m = getFileModel(file);
		// A null lookup result passes through unchanged, while a non-null model that is not an
		// IEModule throws ClassCastException.
		return m != null ? (IEModule) m : null;
	}
	
	@Override
	public IEModule findModule(IFile file)
	{
		IDVTFile m = findFileModel(file);
		return m != null ? (IEModule) m : null;
	}
	
	@Override
	public IEProject getEProject(IProject prj)
	{
		IDVTProject p = getProjectModel(prj);
		return p != null ? (IEProject) p : null;
	}
	
	@Override
	public IProject[] getOpenProjects()
	{
		IProject[] all = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<IProject> open = new ArrayList<IProject>(all.length);
		try
		{
			for (IProject p : all)
			{
				if (p.isOpen())
				{
					if (p.hasNature(getNatureId()))
					{
						open.add(p);
					}
				}
			}
		} catch (Exception e)
		{
			// The try encloses the whole loop, so the first exception ends the scan, and the
			// projects already added are still returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return open.toArray(new IProject[open.size()]);
	}

}
