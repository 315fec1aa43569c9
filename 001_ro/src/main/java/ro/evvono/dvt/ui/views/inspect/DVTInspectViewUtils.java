/*
 * A process-wide singleton that gives the shared inspect-view helper a fixed list of input
 * contributors, the active editor from the language-server editor manager, and problem inputs
 * built from a problem map. The private constructor fills the contributor list once, and
 * getInputContributors returns that same list, so the order it is filled in is the order the base
 * class receives. The label, folder, project and extra-position hooks return null, so those cases
 * produce no content.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.BCCOInspectViewInputContributor;
import ro.evvono.edt.base.model.reflection.views.ECOInspectViewInputContributor;
import ro.evvono.edt.base.model.reflection.views.EVHInspectViewInputContributor;
import ro.evvono.vhdldt.model.reflection.views.VhdlCOInspectViewInputContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogCOInspectViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogRegistersInspectViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogVHInspectViewInputContributor;

public class DVTInspectViewUtils extends DVTInspectViewUtilsCommon
{
	private static DVTInspectViewUtils instance;
	private static final Object lock = new Object();
	
	/**
	 * Filled only in the constructor. getInputContributors hands out this live list, so a change
	 * made through any caller is seen by every later caller.
	 */
	private final List<IInspectViewInputContributor> contributors = new LinkedList<>();

	/**
	 * Builds the instance on the first call while it is null, and returns the stored object on
	 * every later call.
	 */
	public static DVTInspectViewUtils getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				instance = new DVTInspectViewUtils();
			}
		}

		return instance;
	}

	private DVTInspectViewUtils()
	{
		// The LinkedList keeps insertion order, and getInputContributors returns contributors in
		// exactly this order.
		contributors.add(new VlogVHInspectViewInputContributor());
		contributors.add(new VlogCOInspectViewContributor());
		contributors.add(new VlogRegistersInspectViewContributor());
		contributors.add(new VhdlCOInspectViewInputContributor());
		contributors.add(new ECOInspectViewInputContributor());
		contributors.add(new EVHInspectViewInputContributor());
		contributors.add(new BCCOInspectViewInputContributor());
	}

	@Override
	protected String elementLabel(IProject project, IRfNamedElement element, ElementPath path)
	{
		return null;
	}

	@Override
	protected String infoLabel(IProject project, GoToInfo goToInfo, ElementPath path)
	{
		return null;
	}

	@Override
	public IEditorPart getActiveEditor()
	{
		return LSEditorsManager.INSTANCE.getActiveEditor();
	}

	@Override
	protected List<IInspectViewInputContributor> getInputContributors()
	{
		return contributors;
	}

	public InspectViewInput createInputForProject(IProject project)
	{
		return null;
	}

	@Override
	protected InspectViewPosition fileExtraPosition(IFile file, boolean isLast,	StringBuilder sbStr)
	{
		return null;
	}
	
	@Override
	public InspectViewInput createProblemInput(Map<String, Object> problemMap, IProject project)
	{
		// The map must hold a String under "message"; a value of any other type fails this cast
		// with a ClassCastException.
		String message=(String)problemMap.get("message");
		message = indentLines(message);
		// The input starts with empty text and the indented message becomes its label;
		// problemInput then fills in the rest using a fresh StringBuilder.
		InspectViewInput inputData=new InspectViewInput("");
		inputData.setLabel(message);
		return problemInput(problemMap, project, new StringBuilder(), inputData);
	}

	public void setIndex(int index) {
	}

	public InspectViewInput createInputForFolder(IFolder ele) {
		return null;
	}
	
}
