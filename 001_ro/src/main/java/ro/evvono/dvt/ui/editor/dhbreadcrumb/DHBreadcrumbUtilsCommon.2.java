package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProviderCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * Shared logic for design breadcrumbs: turning elaborated element paths into breadcrumb segments
 * and finding instances, children and enclosing scopes for them.
 */
public abstract class DHBreadcrumbUtilsCommon extends ThickBreadcrumbUtils
{

	/**
	 * Asks for a single instance, which is enough to tell whether a path has been elaborated.
	 */
	public static final int DEFAULT_DEPTH = 1;

	@Override
	public BreadcrumbInput createInputForHost(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config, boolean expand)
	{
		try
		{
			// Diagram editors, other than top-path diagrams, clear the design viewer's input and
			// get the diagram placeholder input instead.
			if (isDiagramHost(host))
			{
				host.setInput((BreadcrumbInput) null, DHBreadcrumbViewer.class);

				return BreadcrumbInput.DIAGRAM_INPUT;
			}

			if (!DesignPathManager.getInstance().isEnabledFor(host))
			{
				return null;
			}

			RfMixedLangProject project = RfMixedLangManager.getInstance().getRfMixedLangProject(host.getProject(), false);
			// No input until the project is built or restored, unless a build has been forced.
			if (!project.isBuildDone() && !project.isState(RfProjectState.RESTORED) && !DVTStartupConstants.forcedBuild.get())
			{
				return null;
			}
			
			// A host reported as supported gets no input from here; subclasses decide which hosts
			// this applies to.
			if (isHostSupported(host))
			{
				return null;
			}

			if (!(config instanceof DHBreadcrumbConfiguration))
			{
				return null;
			}
			// The cast assumes every remaining host is a DVTEditor.
			return buildInput((DVTEditor) host, (DHBreadcrumbConfiguration) config, expand);
		}
		catch (Throwable t)
		{
			DVTLogger.INSTANCE.logError(t);
		}
		return null;
	}

	protected BreadcrumbInput createTextInput(IDVTBreadcrumbTextHost host, AbstractBreadcrumbConfiguration config)
	{
		if (!(config instanceof DHBreadcrumbConfiguration))
		{
			return null;
		}
		DesignPathManager pathManager = DesignPathManager.getInstance();
		int limit = ((DHBreadcrumbConfiguration) config).getLimit();
		ElementPath elPath = pathManager.computePath(host, limit, true, true);

		BreadcrumbInput input = createPathInput(elPath, host);
		// With no path, the placeholder tells a still-pending path computation apart from a host
		// that has no path.
		return input != null ? input : (DesignPathManager.getInstance().isPending((IDVTBreadcrumbHost) host) ? BreadcrumbInput.PENDING_INPUT : BreadcrumbInput.NO_PATH_INPUT);
	}

	public BreadcrumbInput createPathInput(ElementPath elPath, IDVTBreadcrumbHost host)
	{
		if (elPath == null || host == null)
		{
			return null;
		}
		
		IProject project = host.getProject();
		if (project == null)
		{
			return null;
		}

		BreadcrumbInput input = new BreadcrumbInput(project, toSegments(elPath, true), getSerializer());
		return input;
	}

	/**
	 * Builds one segment per prefix of the path, plus the root. Example: path a.b.c gives [root,
	 * a, a.b, a.b.c] when down is true, and the reverse order when it is false. A null or empty
	 * path gives an empty list, without even the root.
	 */
	public static List<BreadcrumbSegment> toSegments(ElementPath elPath, boolean down)
	{
		if (elPath == null || elPath.isEmpty())
		{
			return Collections.emptyList();
		}

		ElementPath clone = elPath.toElaborationForm();
		LinkedList<BreadcrumbSegment> segments = new LinkedList<BreadcrumbSegment>();
		while (!clone.isEmpty())
		{
			// Each prefix is rejoined under the root name path, so segments carry the rooted form
			// and not the elaboration form.
			BreadcrumbSegment segment = new BreadcrumbSegment(ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(clone.getSegments())));
			if (down)
			{
				segments.addFirst(segment);
			}
			else
			{
				segments.add(segment);
			}
			// Shortens the path by one segment per pass, so the loop ends once every prefix has
			// been added.
			clone = clone.removeLastSegment();
		}
		BreadcrumbSegment segment = new BreadcrumbSegment(ElementPath.$ROOT_NAME_PATH);
		if (down)
		{
			segments.addFirst(segment);
		}
		else
		{
			segments.add(segment);
		}

		return segments;
	}

	public static List<BreadcrumbSegment> getSegments(IDVTBreadcrumbHost host, BreadcrumbInput currentInput, IELMemory memory,
			IRfNamedElement element)
	{
		BreadcrumbInput input = createInputFor(host, currentInput, memory, element);
		if (input != null)
		{
			return input.getSegments();
		}
		return null;
	}

	/**
	 * Resolution order: reuse a matching segment of the current input; else bind an instance
	 * through memory; else place the element at library level; else resolve it inside the host's
	 * scope. Null means no input can be built.
	 */
	public static BreadcrumbInput createInputFor(IDVTBreadcrumbHost host, BreadcrumbInput currentInput, IELMemory memory, IRfNamedElement element)
	{
		AbstractBreadcrumbUtils abstractBreadcrumbUtils = host.getBreadcrumbUtils(DHBreadcrumbViewer.class);
		// Try to cherry pick the segment from current input
		IRfBreadcrumbElement segmentElement = findSegmentElement(currentInput, element, abstractBreadcrumbUtils);
		if (segmentElement != null)
		{
			List<BreadcrumbSegment> segments = currentInput.getSegmentsUpTo(segmentElement);
			BreadcrumbInput breadcrumbInput = new BreadcrumbInput(element.getRfProject().getProject(), segments, abstractBreadcrumbUtils.getSerializer());
			return breadcrumbInput;
		}

		if (element == null)
		{
			return null;
		}

		boolean toBind = element instanceof IRfInstanceElement && ((IRfInstanceElement) element).isInstanceToBind();
		// Instances that must be bound can only be resolved through elaboration memory.
		if (memory == null && toBind)
		{
			return null;
		}

		if (toBind)
		{
			List<BreadcrumbSegment> segments = getBoundSegments((IRfInstanceElement) element, memory);
			BreadcrumbInput breadcrumbInput = new BreadcrumbInput(element.getRfProject().getProject(), segments, abstractBreadcrumbUtils.getSerializer());
			return breadcrumbInput;
		}

		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope == null)
		{
			return null;
		}

		// Elements directly inside a library have no instance hierarchy and get a single segment.
		if (enclosingScope instanceof IRfLibraryElement)
		{
			List<BreadcrumbSegment> segments = new ArrayList<BreadcrumbSegment>(1);
			segments.add(new BreadcrumbSegment(element));
			BreadcrumbInput breadcrumbInput = new BreadcrumbInput(element.getRfProject().getProject(), segments, abstractBreadcrumbUtils.getSerializer());
			return breadcrumbInput;
		}

		// Past this point currentInput must be non-null.
		IRfDesignElement host_element = currentInput.getDesignElement();
		if (host_element == null)
		{
			return null;
		}
		IRfDefElement hostDefElement = host_element.getDeclaration();
		if (hostDefElement == null)
		{
			return null;
		}

		int hostStartOffset = hostDefElement.getStartOffset();
		int hostEndOffset = hostDefElement.getEndOffset();

		// A negative offset means the declaration has no usable source range.
		if (hostStartOffset < 0 || hostEndOffset < 0)
		{
			return null;
		}

		int scopeElementStartOffset = -1;
		int scopeElementEndOffset = -1;
		if (enclosingScope instanceof IRfNamedElement)
		{
			scopeElementStartOffset = ((IRfNamedElement) enclosingScope).getDeclaration().getStartOffset();
			scopeElementEndOffset = ((IRfNamedElement) enclosingScope).getDeclaration().getEndOffset();
		}
		else if (enclosingScope instanceof IRfDefElement)
		{
			scopeElementStartOffset = ((IRfDefElement) enclosingScope).getStartOffset();
			scopeElementEndOffset = ((IRfDefElement) enclosingScope).getEndOffset();
		}

		if (scopeElementStartOffset < 0 || scopeElementEndOffset < 0)
		{
			return null;
		}

		BreadcrumbInput breadcrumbInput;
		// The enclosing scope has to lie inside the host declaration's range; otherwise the
		// element cannot be resolved relative to this host.
		if (scopeElementStartOffset < hostStartOffset || scopeElementEndOffset > hostEndOffset)
		{
			return null;
		}
		breadcrumbInput = createScopedInput(currentInput, element, memory, abstractBreadcrumbUtils.getSerializer());
		return breadcrumbInput;

	}

	/**
	 * Resolves the instance path relative to the last path of the current input. Only instance
	 * elements are handled; anything else gives null.
	 */
	private static BreadcrumbInput createScopedInput(BreadcrumbInput currentInput, IRfScopeElement element, IELMemory memory,
			IBreadcrumbSerializer serializer)
	{
		if (!(element instanceof IRfInstanceElement))
		{
			return null;
		}

		IRfBreadcrumbElement currentTip = currentInput.getLastElement();
		if (!(currentTip instanceof ElementPath))
		{
			return null;
		}
		ElementPath currentPath = ((ElementPath) currentTip).toElaborationForm();
		if (currentPath.isEmpty())
		{
			return null;
		}

		ElementPath instancePath = IDesignPathProviderCommon
				.resolveInstancePath(memory, currentPath, (IRfInstanceElement) element, false);
		if (instancePath == null)
		{
			return null;
		}
		BreadcrumbInput breadcrumbInput = new BreadcrumbInput(currentInput.getProject(), toSegments(instancePath, true), serializer);
		return breadcrumbInput;
	}

	private static List<BreadcrumbSegment> getBoundSegments(IRfInstanceElement element, IELMemory memory)
	{
		if (!element.isInstanceToBind())
		{
			return Collections.emptyList();
		}
		// Only the first elaborated instance is used, so an element bound several times always
		// maps to that one.
		List<ELInstance> elements = memory.getInstances(element, 1);
		if (elements.isEmpty())
		{
			return Collections.emptyList();
		}
		ElementPath elementPath = elements.get(0).getPath();

		return toSegments(elementPath, true);
	}

	/**
	 * Returns at most limit direct children of the path, each in rooted form. The limit is checked
	 * after each entry, so a limit of 0 or less still returns one child.
	 */
	protected static List<ElementPath> findChildPaths(IProject iProj, ElementPath elPath, int limit)
	{
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(iProj);
		if (elManager == null)
		{
			return Collections.emptyList();
		}

		if (elPath == null || elPath.isEmpty())
		{
			return Collections.emptyList();
		}

		// The root has no entry in elaboration memory; its children are the root design's local
		// instances.
		if (ElementPath.$ROOT_NAME_PATH.equals(elPath))
		{
			return getLocalInstancePaths(elManager);
		}

		ElementPath clone = elPath.toElaborationForm();
		Map<ElementPath, ?> children = elManager.getMemory().getDescendants(clone, false);
		if (children == null)
		{
			return Collections.emptyList();
		}

		List<ElementPath> results = new ArrayList<ElementPath>();
		for (ElementPath path : children.keySet())
		{
			// keep only the direct children of the path
			if (path.length() == clone.length() + 1)
			{
				results.add(ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(path.getSegments())));
			}
			// Counts only direct children that were added, so deeper descendants do not use up the
			// limit.
			if (results.size() >= limit)
			{
				return results;
			}
		}
		return results;
	}

	public static List<ElementPath> getLocalInstancePaths(ELManager elManager)
	{
		RootDesignElement root = elManager.getRootDesignElement();
		if (root == null)
		{
			return Collections.emptyList();
		}
		Collection<IRfInstanceElement> localInstances = root.getLocalInstances();
		if (localInstances == null || localInstances.isEmpty())
		{
			return Collections.emptyList();
		}
		List<ElementPath> results = new ArrayList<ElementPath>();
		for (IRfInstanceElement instance : localInstances)
		{
			results.add(ElementPath.join(ElementPath.$ROOT_NAME_PATH, instance.getName()));
		}
		return results;
	}

	public static boolean hasMultipleLocalInstances(IProject iProj)
	{
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(iProj);
		if (elManager == null)
		{
			return false;
		}

		RootDesignElement root = elManager.getRootDesignElement();
		if (root == null)
		{
			return false;
		}
		Collection<IRfInstanceElement> localInstances = root.getLocalInstances();
		if (localInstances == null || localInstances.isEmpty())
		{
			return false;
		}
		if (localInstances.size() > 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Looks up the elaborated instance at the path. With forceDefinition it returns the definition
	 * when that has a declaration, and falls back to the instance otherwise.
	 */
	public static IRfNamedElement findNamedElement(IProject iProj, Object data, boolean forceDefinition)
	{
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(iProj);
		if (elManager == null)
		{
			return null;
		}

		if (!(data instanceof ElementPath))
		{
			return null;
		}
		ElementPath clone = ((ElementPath) data).toElaborationForm();

		ELInstance element = elManager.getMemory().getInstance(clone);
		if (element == null)
		{
			return null;
		}

		IRfInstanceElement instance = element.getInstanceElement();
		if (!forceDefinition)
		{
			return instance;
		}

		IRfNamedElement named = element.getDefinition(false);
		if (named != null && named.getDeclaration() != null)
		{
			return named;
		}

		return instance;
	}

	public static List<BreadcrumbSegment> treePathToSegments(TreePath treePath, boolean down)
	{
		if (treePath == null || !(treePath.getElement() instanceof IRfBreadcrumbElement))
		{
			return Collections.emptyList();
		}
		List<ElementPath> ancestorPaths = TreePathUtils.buildAncestorPaths(treePath, down);

		List<BreadcrumbSegment> segments = new ArrayList<BreadcrumbSegment>();
		for (ElementPath path : ancestorPaths)
		{
			segments.add(new BreadcrumbSegment(path));
		}
		return segments;
	}

	protected boolean isDiagramHost(IDVTBreadcrumbHost host)
	{
		if (!(host instanceof DDiagramEditor))
		{
			return false;
		}
		DDiagramEditor diagramEditor = (DDiagramEditor) host;
		DDiagramEditorInput diagramInput = diagramEditor.getDiagramInput();
		if (diagramInput == null)
		{
			return false;
		}
		Object diagram = diagramInput.getDiagram();
		if (diagram instanceof DTopPathDiagram)
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean isSelectable(IRfBreadcrumbElement element)
	{
		return false;
	}

	public ElementPath buildEditorPath(DVTEditor editor, IRfScopeElement element, int nbOfInstances)
	{
		if (!DesignPathManager.getInstance().isEnabledFor((IDVTBreadcrumbHost) editor))
		{
			return null;
		}

		if (element instanceof IRfDefElement && editor.getElementFilter().accepts((IRfDefElement) element))
		{
			element = ((IRfDefElement) element).getNamedElement();
		}

		ElementPath path = null;
		if (element instanceof IRfInstanceElement)
		{
			path = DesignPathManager.getInstance().computeInstancePath(editor, nbOfInstances, (IRfNamedElement) element, null, true, TestHelper.isTestRun(), true);
		}
		else
		{
			path = DesignPathManager.getInstance().computePath(editor, nbOfInstances, true, TestHelper.isTestRun());
		}
		// Clears the objection for a design path manager update, on both the instance and the
		// non-instance path.
		ObjectionManager.getInstance().removeObjection(Objection.DESIGN_PATH_MANAGER_UPDATE);
		return path;
	}

	public static IRfBreadcrumbElement findSegmentElement(BreadcrumbInput currentInput, IRfNamedElement element, AbstractBreadcrumbUtils abstractBreadcrumbUtils)
	{
		if (!(abstractBreadcrumbUtils instanceof DHBreadcrumbUtils))
		{
			return null;
		}
		// An instance is compared through its design, so any segment showing that same design
		// matches.
		IRfNamedElement current = (element instanceof IRfInstanceElement) ? DesignUtils.getDesign(DesignUtils.DesignRequest.of(element)) : element;
		IProject project = currentInput.getProject();
		for (BreadcrumbSegment segment : currentInput.getSegments())
		{
			// The first matching segment wins, scanning from the front of the input.
			if (isSameDesign(current, segment.getNamedElement(project), (DHBreadcrumbUtils) abstractBreadcrumbUtils))
			{
				return segment.getElement();
			}
		}

		return null;
	}

	private static boolean isSameDesign(IRfNamedElement element, IRfNamedElement other, DHBreadcrumbUtils abstractBreadcrumbUtils)
	{
		IRfNamedElement first = abstractBreadcrumbUtils.resolveElement(other);
		IRfNamedElement second = abstractBreadcrumbUtils.resolveElement(element);
		// Compares identity after resolving, so subclasses that override resolveElement decide
		// which elements count as equal.
		if (second == first)
		{
			return true;
		}
		return false;
	}

	public IRfNamedElement resolveElement(IRfNamedElement element)
	{
		return element;
	}

	public IRfNamedElement normalizeElement(IRfNamedElement element)
	{
		return element;
	}

	protected abstract BreadcrumbInput buildInput(IDVTBreadcrumbTextHost host, DHBreadcrumbConfiguration config, boolean expand);

	protected abstract void refreshPath(IDVTBreadcrumbHost host, boolean forceRefresh, IRfDesignElement base, boolean fromActiveEditor, boolean forceRebind);

	protected abstract boolean isHostSupported(IDVTBreadcrumbHost host);
	
	@Override
	public boolean isRootItem(AbstractBreadcrumbItem item)
	{
		if (item == null)
		{
			return false;
		}
		// Compares by reference: only the shared root path constant counts, not an equal copy.
		if (item.getData() == ElementPath.$ROOT_NAME_PATH)
		{
			return true;
		}
		return false;
	}

	@Override
	public String getModeName()
	{
		return BreadcrumbMode.DESIGN.getName();
	}

	public static List<ELInstance> findInstances(ElementPath elementPath, IProject project, int limit)
	{
		if (elementPath == null)
		{
			return Collections.emptyList();
		}
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null)
		{
			return Collections.emptyList();
		}
		if (ElementPath.$ROOT_NAME_PATH.equals(elementPath))
		{
			return findInstancesIn(elManager, limit);
		}
		else
		{
			return ELUtils.findInstances(elManager.getMemory(), elementPath.toElaborationForm(), limit);
		}
	}

	private static List<ELInstance> findInstancesIn(ELManager elManager, int limit)
	{
		if (elManager == null)
		{
			return Collections.emptyList();
		}

		List<ElementPath> localInstancePaths = getLocalInstancePaths(elManager);
		if (localInstancePaths == null || localInstancePaths.isEmpty())
		{
			return Collections.emptyList();
		}
		IELMemory memory = elManager.getMemory();
		if (memory == null)
		{
			return Collections.emptyList();
		}

		List<ELInstance> instances = new ArrayList<ELInstance>();
		for (ElementPath path : localInstancePaths)
		{
			ELInstance instance = memory.getInstance(path.toElaborationForm());
			if (instance == null)
			{
				continue;
			}
			instances.add(instance);
			// Uses ==, so a limit of 0 or less never stops early and every local instance is
			// returned.
			if (instances.size() == limit)
			{
				return instances;
			}
		}
		return instances;
	}

	public abstract void updateEditor(DVTEditor editor, boolean isExplicitActivation);

}
