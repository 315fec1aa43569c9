package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfoWithElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerCommon;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TCWrapperAdapter;
import ro.evvono.dvt.ui.views.designhierarchy.IDHNodeFactory;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Base class for hyperlink helpers; subclasses supply element and scope resolution, editor opening
 * and scope lookup.
 */
public abstract class DVTHyperlinkUtilsCommon
{

	/**
	 * The trace connections node.
	 */
	protected TCNode node = null;

	/**
	 * Accepts only the {@link TCPathPoint TCPathPoints} that have a valid file location.
	 */
	public final Predicate<TCPathPoint> hasValidLocation = pathPoint -> pathPoint.statement != null
			&& pathPoint.statement.goToInfo != null && pathPoint.statement.goToInfo.filePath != null
			&& pathPoint.statement.goToInfo.line >= 0 && pathPoint.statement.goToInfo.offset >= 0;

	/**
	 * Default limit to use when looking up instances (see
	 * {@link DVTHyperlinkUtilsCommon#findComponentInstances(IRfNamedElement, boolean, IProject, int)} and
	 * {@link DVTHyperlinkUtilsCommon#findInstances(IRfInstanceElement, boolean, IProject, int)}).
	 */
	public static final int DEFAULT_LIMIT = 1;

	/**
	 * Finds, if any exists, at most {@code limit} different instances which reference the given module instance. The
	 * search is based on their named element.
	 *
	 * @param instEl
	 *            the given module instance
	 * @param isVhdlFile
	 *            the language kind
	 * @param project
	 *            the project
	 * @param limit
	 *            the max number of instances
	 * @return a list containing at most {@code limit} different instances (the same module (instance) type) or an empty
	 *         list if not found such an element or the memory manager is null
	 */
	public List<ELInstance> findInstances(IRfInstanceElement instEl, boolean isVhdlFile, IProject project, int limit)
	{
		// Without elaboration memory for the project there is nothing to search, so the result is
		// empty rather than null.
		final IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null)
		{
			return Collections.emptyList();
		}

		final List<ELInstance> results = new ArrayList<>(2);
		// Keeps one result per named element, so several instances of the same type count once
		// toward the limit.
		final Set<IRfNamedElement> processedElements = new HashSet<>();

		// Returning false from the visitor stops the walk; true continues it.
		memory.visitAll(new IELMemory.IELMemoryVisitor()
		{

			@Override
			public boolean visitInstance(ElementPath pathKey, ELInstance inst)
			{
				// The search ignores encrypted IPs.
				if (results.size() < limit && !inst.isEncrypted())
				{
					final IRfNamedElement instanceNamedElement = inst.getNamedElement(isVhdlFile);

					// Skip the recurrence placeholder element
					if (instanceNamedElement == ELConstants.recurrenceTypeElement)
					{
						return true;
					}

					// Matches by identity on the instance element; the set add only succeeds for a
					// named element not yet seen.
					if (inst.getElement() == instEl && processedElements.add(instanceNamedElement))
					{
						// A copy is stored rather than the visited instance.
						results.add(ELInstance.copy(inst, pathKey, false));
					}
					return true;
				}
				return false;
			}
		});
		return results;
	}

	
	/**
	 * Finds, if any exists, at most {@code limit} different instances which reference the given named element. The search
	 * is based on the named element. If the source named element is a VHDL component, instances are matched by the
	 * pre-elaboration design of their element.
	 *
	 * @param namedElement
	 *            the source named element
	 * @param isVhdlFile
	 *            the language/file (or arch) kind
	 * @param project
	 *            the project
	 * @param limit
	 *            the max number of instances
	 * @return a list containing at most {@code limit} different instances (the same module (instance)/entity type) or an empty
	 *         list if not found such an element or the memory manager is null
	 */
	public List<ELInstance> findComponentInstances(IRfNamedElement namedElement, boolean isVhdlFile, IProject project,
			int limit)
	{
		final IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null)
		{
			return Collections.emptyList();
		}

		// An unpopulated memory yields an empty list, the same as a null element.
		if (namedElement == null || !memory.isPopulated())
		{
			return Collections.emptyList();
		}

		// For a VHDL component, instances are matched through the pre-elaboration design of their
		// element rather than through their named element.
		final boolean searchByElement = DesignUtils.getDesignKind(namedElement) == IRfNamedElement.ElementKind.VHDL_COMPONENT;

		final List<ELInstance> results = new ArrayList<>(2);
		final Set<IRfNamedElement> processedElements = new HashSet<>();

		memory.visitAll(new IELMemory.IELMemoryVisitor()
		{

			@Override
			public boolean visitInstance(ElementPath pathKey, ELInstance inst)
			{
				// The search ignores encrypted IPs.
				if (results.size() < limit && !inst.isEncrypted())
				{
					if (searchByElement)
					{
						final IRfInstanceElement instElement = inst.getElement();
						// Instances with no element or a non-VHDL element cannot match a component
						// and are passed over.
						if (instElement == null
								|| instElement.getLanguageKind() != LanguageKind.VHDL)
						{
							if (results.size() < limit)
							{
								return true;
							}
							else
							{
								return false;
							}
						}

						// Identity comparison against the component; duplicates by named element
						// are dropped as in findInstances.
						if (instElement.getVHDLPreElaborationDesign() == namedElement
								&& processedElements.add(inst.getNamedElement(isVhdlFile)))
						{
							results.add(ELInstance.copy(inst, pathKey, false));
						}
						return true;
					}
					else
					{
						// Non-component search compares the instance's named element directly by
						// identity.
						if (inst.getNamedElement(isVhdlFile) == namedElement
								&& processedElements.add(inst.getNamedElement(isVhdlFile)))
						{
							results.add(ELInstance.copy(inst, pathKey, false));
						}
						return true;
					}
				}
				return false;
			}
		});
		return results;
	}

	
	protected abstract IRfNamedElement resolveElement(IRfNamedElement element, int offset, DVTEditor editor);

	protected abstract IRfNamedElementAndScope resolveScope(int offset, DVTEditor editor);

	/**
	 * Choose the best {@link TCPathPoint} to be used for highlighting.
	 *
	 * @param tracePoints
	 *            - all sources/drivers for the element under the cursor.
	 * @param file
	 *            - the file open in the editor
	 * @return the {@link TCPathPoint} representing the best match
	 */
	public TCPathPoint pickBestPathPoint(List<TCPathPoint> tracePoints, IFile file, IDocument document, int offset)
	{
		IFile iFile = file;

		TCPathPoint bestMatch = null;
		final int currentOffset = -1;

		// The current line in the current file in the editor
		int cursorLine;
		try
		{
			// Document lines are 0-based; the +1 makes cursorLine 1-based to compare with location
			// lines. For example, an offset on the first line gives 1.
			cursorLine = document.getLineOfOffset(offset) + 1;
		}
		catch (BadLocationException e)
		{
			// An offset outside the document gives no match instead of throwing.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		final List<TCPathPoint> candidatesAfterCurrentLineInCurrentFile = new ArrayList<>();
		final List<TCPathPoint> candidatesOutOfCurrentFile = new ArrayList<>();
		final List<TCPathPoint> candidatesBeforeCurrentLineInCurrentFile = new ArrayList<>();

		// Best match is the first statement after the current cursor line,
		// then one from another file and, if neither is found, the statement
		// before it

		// First, group the potential candidates in 3 categories
		for (final TCPathPoint pathPoint : tracePoints)
		{
			// Skip "uninteresting" trace points
			if (!hasValidLocation.test(pathPoint))
			{
				continue;
			}

			// A point belongs to the current file when its path contains the editor file's name as
			// a substring.
			if (pathPoint.statement.goToInfo.filePath.contains(iFile.getName()))
			{
				// Points on the cursor line itself count as before the cursor.
				if (pathPoint.statement.goToInfo.line <= cursorLine)
				{
					candidatesBeforeCurrentLineInCurrentFile.add(pathPoint);
				}
				else
				{
					candidatesAfterCurrentLineInCurrentFile.add(pathPoint);
				}
			}
			else
			{
				candidatesOutOfCurrentFile.add(pathPoint);
			}
		}

		// Sort by path, offset and line

		// Sort by path (ascending)
		final Comparator<TCPathPoint> pathComparator = (tp1, tp2) -> tp1.statement.goToInfo.filePath
				.compareTo(tp2.statement.goToInfo.filePath);

		// Sort by offset (ascending)
		final Comparator<TCPathPoint> lineComparatorDescending = (tp1, tp2) -> tp1.statement.goToInfo.offset
				- tp2.statement.goToInfo.offset;

		final Comparator<TCPathPoint> lineComparatorAscending = (tp1, tp2) -> tp1.statement.goToInfo.line
				- tp2.statement.goToInfo.line;

		// List.sort is stable, so each later sort becomes the primary key and earlier ones break
		// ties: the final order is by line, then offset, then path.
		candidatesOutOfCurrentFile.sort(pathComparator);

		candidatesAfterCurrentLineInCurrentFile.sort(lineComparatorDescending);
		candidatesOutOfCurrentFile.sort(lineComparatorDescending);
		candidatesBeforeCurrentLineInCurrentFile.sort(lineComparatorDescending);

		// With ascending line order, the first element of each list is the lowest line in it,
		// including in the list of points before the cursor.
		candidatesAfterCurrentLineInCurrentFile.sort(lineComparatorAscending);
		candidatesOutOfCurrentFile.sort(lineComparatorAscending);
		candidatesBeforeCurrentLineInCurrentFile.sort(lineComparatorAscending);

		// Priority order: after the cursor in this file, then other files, then before the cursor;
		// null when all three are empty.
		if (!candidatesAfterCurrentLineInCurrentFile.isEmpty())
		{
			bestMatch = candidatesAfterCurrentLineInCurrentFile.get(0);
		}
		else if (!candidatesOutOfCurrentFile.isEmpty())
		{
			bestMatch = candidatesOutOfCurrentFile.get(0);
		}
		else if (!candidatesBeforeCurrentLineInCurrentFile.isEmpty())
		{
			bestMatch = candidatesBeforeCurrentLineInCurrentFile.get(0);
		}

		return bestMatch;
	}

	protected Map<IRfInstanceElement, Set<DummyPort>> newDummyPortMap()
	{
		// Keyed by identity, so instance elements are matched by reference and not by equals.
		return new IdentityHashMap<IRfInstanceElement, Set<DummyPort>>(0);
	};

	protected IDHNodeFactory<IDVTElementWrapper> createNodeFactory()
	{
		return new IDHNodeFactory<IDVTElementWrapper>()
		{
			// Each factory keeps its own dummy port map, shared by all nodes it creates.
			private Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = newDummyPortMap();

			@Override
			public boolean isForTraceConnections()
			{
				return true;
			}

			@Override
			public IDVTElementWrapper create(IRfNamedElement customElement)
			{
				TCNode tcNode = TCNode.create(customElement, dummyPortMap);

				if (customElement instanceof IRfInstanceElement)
				{
					// Instance elements get their design as context element, which findWrapper
					// compares against.
					tcNode.setContextElement(DesignUtils.getDesign(DesignUtils.DesignRequest.of(customElement, true)));
				}
				return new TCWrapperAdapter(tcNode);
			}
		};
	}

	public void collectHyperlinks(ITextEditor textEditor, IFile file, IActionHyperlink hyperlink, int offset,
			IRfFieldElement namedElement, IRfSingleLangProject project, List<IDVTHyperlink> result)
	{
		// Any missing argument leaves the result list unchanged.
		if (textEditor == null || hyperlink == null || namedElement == null || result == null)
		{
			return;
		}

		if (!(textEditor instanceof DVTEditor))
		{
			return;
		}

		DVTEditor dvtEditor = (DVTEditor) textEditor;
		// Nothing is added until the editor's design path is ready.
		if (!DesignPathManager.getInstance().isEditorReady((IDVTBreadcrumbHost) dvtEditor))
		{
			return;
		}

		IDVTHyperlink foundHyperlink = null;
		// Elements whose drivers can be traced get a drive link; all others get an assignment
		// link.
		if (dvtEditor.getPathProvider().isFieldRelevant(namedElement))
		{
			foundHyperlink = createDriveLink(dvtEditor, file, hyperlink, offset, namedElement, project);
		}
		else
		{
			foundHyperlink = createAssignmentLink(dvtEditor, hyperlink, namedElement, project);
		}

		result.add(foundHyperlink);
	}

	private IDVTHyperlink createAssignmentLink(final DVTEditor editor, final IActionHyperlink hyperlink,
			final IRfFieldElement namedElement, final IRfSingleLangProject project)
	{
		return new IDVTHyperlink()
		{
			private GoToInfoWithElementPath goToInfo;

			@Override
			public void updateGuiPart()
			{
				// Relies on updateNonGuiPart having returned true, which is the only place
				// goToInfo is set.
				goToInfo.open(editor.getProject(), true);
			}

			@Override
			public boolean updateNonGuiPart()
			{
				if (!DesignPathManager.getInstance().isEditorReady((IDVTBreadcrumbHost) editor))
				{
					return false;
				}

				final IRegion region = hyperlink.getHyperlinkRegion();
				if (region == null)
				{
					return false;
				}
				ElementPath path = DesignPathManager.getInstance().findElementPathAt(editor, region.getOffset(),
						namedElement, hyperlink.getScope(), false, false, true);
				// The empty path sentinel is compared by identity and means no path was found.
				if (path == null || path == DesignPathManagerCommon.emptyPath)
				{
					return false;
				}

				goToInfo = DVTRfUtils.computeGoToParamAssignment(namedElement, project, path);
				if (goToInfo == null)
				{
					return false;
				}

				return true;
			}

			@Override
			public String getTypeLabel()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public IRegion getHyperlinkRegion()
			{
				return hyperlink.getHyperlinkRegion();
			}

			@Override
			public String getHyperlinkText()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

		};
	}

	private IDVTHyperlink createDriveLink(final DVTEditor editor, final IFile file, final IActionHyperlink hyperlink,
			final int offset, final IRfFieldElement namedElement, final IRfSingleLangProject project)
	{
		return new IDVTHyperlink()
		{
			private IFile targetFile;
			private TCPathPoint pathPoint;

			@Override
			public void updateGuiPart()
			{

				try
				{
					// An editor that fails to open is logged and the selection is still attempted.
					openEditor(targetFile);
				}
				catch (PartInitException e)
				{
					DVTLogger.INSTANCE.logError(e);
				}

				IDocument doc = DVTFileUtils.getInstance().getFileDocument(targetFile);
				if (doc != null)
				{
					IRegion highlightRegion = DVTHyperlinkUtils.getInstance().getHighlightRegion(doc,
							pathPoint.statement.goToInfo.offset, pathPoint.isPortConnection(), namedElement);
					DVTFileUtils.getInstance().reportRegion(targetFile, highlightRegion);
				}
				else
				{
					// Without a document the highlight falls back to two characters at the
					// statement offset.
					DVTFileUtils.getInstance().reportRegion(targetFile,
							new Region(pathPoint.statement.goToInfo.offset, 2));
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			public boolean updateNonGuiPart()
			{
				if (editor == null)
				{
					return false;
				}

				IProject localProject = editor.getProject();
				if (localProject == null)
				{
					return false;
				}

				RfMixedLangManager langManager = RfMixedLangManager.getInstance();
				ELManager elManager = langManager.getELManager(localProject);
				if (elManager == null)
				{
					return false;
				}

				final IRegion region = hyperlink.getHyperlinkRegion();
				if (region == null)
				{
					return false;
				}

				ElementPath path = DesignPathManager.getInstance().findElementPathAt(editor, region.getOffset(),
						namedElement, hyperlink.getScope(), false, TestHelper.isTestMode(), true);
				if (path == null || path == DesignPathManager.emptyPath)
				{
					return false;
				}

				IELMemory memory = elManager.getMemory();
				ELInstance inst = memory.getInstance(path);
				if (inst == null)
				{
					return false;
				}
				
				if (!ELUtils.isDesignInstance(inst))
				{
					return false;
				}

				inst.getNamedElement(true);
				IDHNodeFactory nodeFactory = createNodeFactory();
				Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = newDummyPortMap();

				IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
				IRfNamedElementAndScope pair = resolveScope(offset, editor);
				// Defaults to the element's enclosing scope; the scope at the offset replaces it
				// only when the element can be referenced from that scope.
				IRfNamedElement interestingElement = (IRfNamedElement) enclosingScope;
				if (pair != null)
				{
					// Use the scope at the offset when the element can be
					// referenced from it
					interestingElement = DesignPathManager.getInstance().canReferenceFrom(namedElement, pair.getScope())
							? ((pair.getScope() instanceof IRfNamedElement) ? (IRfNamedElement) pair.getScope()
									: ((IRfDefElement) pair.getScope()).getNamedElement())
							: interestingElement;
				}

				// Builds a single chain of wrappers from the outermost sub-path to the innermost,
				// skipping missing and encrypted instances.
				List<ElementPath> paths = path.getSubPaths();
				IDVTElementWrapper rootWrapper = null;
				IDVTElementWrapper lastWrapper = null;
				IDVTElementWrapper knownHierarchyWrapper = null;
				for (final ElementPath subPath : paths)
				{
					ELInstance subInst = memory.getInstance(subPath);
					if (subInst == null || subInst.isEncrypted())
					{
						continue;
					}

					if (rootWrapper == null)
					{
						rootWrapper = TCUtils.wrapInstance(subInst, nodeFactory);
						lastWrapper = rootWrapper;
					}
					else
					{
						IDVTElementWrapper wrapper = TCUtils.wrapInstance(subInst, nodeFactory);
						lastWrapper.addChild(wrapper);
						lastWrapper = wrapper;
					}

					// The last wrapper in the chain that matches the interesting element is kept,
					// so the deepest match wins.
					if (interestingElement instanceof IRfInstanceElement && interestingElement.equals(subInst.getElement())
							|| interestingElement.equals(subInst.getNamedElement(false)) || interestingElement
									.equals(subInst.getNamedElement(true)))
					{
						knownHierarchyWrapper = lastWrapper;
					}
				}

				TCNode initialNode = null;
				IDVTElementWrapper currentParentWrapper = null;
				if (knownHierarchyWrapper != null)
				{
					initialNode = knownHierarchyWrapper.getRfElement(TCNode.class);
					currentParentWrapper = knownHierarchyWrapper.getParent();
					if (currentParentWrapper != null)
					{
						// The matched wrapper is detached so the expanded tree built below can
						// take its place under the same parent.
						currentParentWrapper.removeChild(knownHierarchyWrapper);
					}
				}

				if (initialNode == null)
				{
					return false;
				}

				// Expands the full tree from the matched node's path with a fresh identity map,
				// independent of the factory's map.
				IDVTElementWrapper expandedTree = TCUtils.buildWrapperTree(initialNode.getElementPath(),
						new IdentityHashMap<IRfInstanceElement, Set<DummyPort>>(0), memory);

				if (currentParentWrapper != null && expandedTree != null)
				{
					currentParentWrapper.addChild(expandedTree);
				}

				if (expandedTree == null)
				{
					return false;
				}

				TCNode rootNode = expandedTree.getRfElement(TCNode.class);
				// The root is marked as driving the element before path points are searched from
				// it.
				rootNode.addOperation(namedElement, TCOperation.DRIVE);
				TCPathPoint rootPathPoint = TCPathPoint.create(rootNode, namedElement, null);

				List<TCPathPoint> pathPoints = TCUtils.findPathPoints(TCOperation.DRIVE, rootPathPoint,
						rootPathPoint.node, null, true);
				if (pathPoints == null || pathPoints.isEmpty())
				{
					return false;
				}

				List<TCPathPoint> refinedPathPoints = new ArrayList<>(pathPoints);
				for (TCPathPoint tcPathPoint : pathPoints)
				{
					// A hierarchical point is replaced by the points found through it, when any
					// exist; otherwise it is kept.
					if (tcPathPoint.element instanceof HierarchicalElement)
					{
						List<TCPathPoint> indirectLoadPathPoints = TCUtils.findPathPoints(TCOperation.DRIVE,
								tcPathPoint, tcPathPoint.node, null, true);
						if (indirectLoadPathPoints != null && !indirectLoadPathPoints.isEmpty())
						{
							refinedPathPoints.remove(tcPathPoint);
							refinedPathPoints.addAll(indirectLoadPathPoints);
						}
					}
				}

				pathPoint = DVTHyperlinkUtils.getInstance().pickBestPathPoint(refinedPathPoints, file,
						editor.getDocument(), offset);
				if (pathPoint == null)
				{
					return false;
				}

				// The file is looked up by the chosen point's path within the editor's project.
				targetFile = DVTFileUtils.getInstance().getFile(localProject,
						pathPoint.statement.goToInfo.filePath);

				return true;
			}

			@Override
			public String getTypeLabel()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public IRegion getHyperlinkRegion()
			{
				return hyperlink.getHyperlinkRegion();
			}

			@Override
			public String getHyperlinkText()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

		};
	}

	/**
	 * Opens the given file in the IDE.
	 *
	 * @param targetFile
	 *            the given file.
	 * @return the {@link IEditorPart} of the opened editor
	 * @throws PartInitException
	 */
	protected abstract IEditorPart openEditor(IFile targetFile) throws PartInitException;

	/**
	 * Finds the scope for the given path point.
	 *
	 * @param anEditor
	 *            the current editor
	 * @param targetEditor
	 *            the target editor
	 * @param pathPoint
	 *            the selected path point
	 * @return the scope
	 */
	protected abstract IRfScopeElement findScope(DVTEditor anEditor, IEditorPart targetEditor, TCPathPoint pathPoint);

	/**
	 * Breadth-first search, so the shallowest wrapper that matches is returned; null when none
	 * matches or the root is null.
	 */
	public IDVTElementWrapper findWrapper(IDVTElementWrapper rootWrapper, IRfNamedElement namedElement)
	{
		if (rootWrapper == null)
		{
			return null;
		}

		Queue<IDVTElementWrapper> queue = new ArrayDeque<>();
		queue.add(rootWrapper);

		final IRfNamedElement referenceConstruct;
		if (namedElement instanceof IRfDesignElement)
		{
			IRfDesignElement design = (IRfDesignElement) namedElement;
			// A VHDL architecture is compared through its entity, so an architecture and its
			// entity find the same wrapper.
			if (design.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)
			{
				referenceConstruct = ((IRfBlockElement) namedElement).getEntity();
			}
			else
			{
				referenceConstruct = namedElement;
			}
		}
		else
		{
			referenceConstruct = namedElement;
		}
		while (!queue.isEmpty())
		{
			IDVTElementWrapper currentWrapper = queue.poll();

			TCNode node = currentWrapper.getRfElement(TCNode.class);

			final IRfNamedElement currentReferenceConstruct;
			if (node.contextElement instanceof IRfDesignElement)
			{
				IRfDesignElement design = (IRfDesignElement) node.contextElement;
				if (design.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)
				{
					currentReferenceConstruct = ((IRfBlockElement) node.contextElement).getEntity();
				}
				else
				{
					currentReferenceConstruct = node.contextElement;
				}
			}
			else
			{
				currentReferenceConstruct = node.contextElement;
			}

			// A wrapper matches either through its own element or through its context element,
			// reduced to the entity for architectures.
			if (referenceConstruct.equals(node.element) || referenceConstruct.equals(currentReferenceConstruct))
			{
				return currentWrapper;
			}

			if (currentWrapper.hasChildren())
			{
				queue.addAll(currentWrapper.getChildren());
			}
		}

		return null;
	}

	/**
	 * Gets the highlight region of the given element on the line of the given offset.
	 *
	 * @param document
	 *            the given document
	 * @param offset
	 *            the insert offset
	 * @param isPort
	 *            whether the element name is searched from the given offset
	 * @param rfElement
	 *            the element whose name is searched on the line
	 * @return the highlight region
	 */
	public IRegion getHighlightRegion(IDocument document, int offset, boolean isPort, IRfNamedElement rfElement)
	{
		IRegion highlightRegion = null;
		try
		{
			// An offset past the end of the document gives a two-character region at the document
			// start.
			if (offset > document.getLength())
			{
				return new Region(0, 2);
			}
			int lineNrOfOffset = document.getLineOfOffset(offset);
			// By default the whole line holding the offset is highlighted.
			highlightRegion = document.getLineInformation(lineNrOfOffset);

			// do we identify the target line better?
			int[] indexOfReference = DVTFileUtils.getInstance().findWordRange(lineNrOfOffset + 1,
					rfElement.getName(), document, isPort ? offset : -1);
			// The returned pair is start offset and length; a positive length narrows the
			// highlight to the element's name. Line numbers passed in are 1-based.
			if (indexOfReference[1] > 0)
			{
				// good. let's change it...
				highlightRegion = new Region(indexOfReference[0], indexOfReference[1]);
			}

		}
		catch (Exception e)
		{
			// fall back to a short region at the offset
			DVTLogger.INSTANCE.logError(e);
			// After an error, a two-character region at the offset is returned only if the line
			// region had already been found; otherwise null is returned.
			if (highlightRegion != null)
			{
				return new Region(offset, 2);
			}
		}
		return highlightRegion;
	}

	/**
	 * Returns a list of {@link ELInstance} based on the instance element.
	 *
	 * @param instance_
	 *            The instance element.
	 * @param isPreElaborated
	 *            {@code true} if the design needs to be pre-elaborated.
	 * @param elProject
	 *            The project to get the EL Memory.
	 * @return A list of {@linkplain ELInstance ELInstances}.
	 */
	public List<ELInstance> findInstancesByElement(IRfInstanceElement instance_, boolean isPreElaborated, IProject elProject,
			int limit) {
		// A missing EL memory, such as for a project that was never elaborated, gives an empty
		// list rather than null.
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(elProject);
		if (elMemory == null) {
			return Collections.emptyList();
		}

		final List<ELInstance> result = new ArrayList<>(2);
		// Keeps one result per distinct design, so several instances of the same element that
		// resolve to the same design count once toward the limit.
		final Set<IRfNamedElement> seen = new HashSet<>();

		elMemory.visitAll(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath elementPath, ELInstance instance) {
				// Once the limit is reached every further visit returns false, which stops the
				// walk early; with DEFAULT_LIMIT of 1 the first match ends the search.
				if (result.size() < limit) {
					if (instance.isEncrypted()) {
						// Returning false for a virtual instance skips it without adding anything.
						return false;
					}
					IRfNamedElement instanceDesign_ = instance.getNamedElement(isPreElaborated);
					if (instanceDesign_ == ELConstants.unresolvedTypeElement) {
						// Instances with no resolved design are passed over but the walk goes on.
						return true;
					}
					if (instance.getElement() == instance_) {
						if(seen.add(instanceDesign_)) {
							result.add(ELInstance.copy(instance, elementPath, false));
						}
					}
					return true;
				}

				return false;
			}
		});
		return result;
	}

	/**
	 * Returns a list of {@link ELInstance} based on the "Design" element.
	 *
	 * @param instanceDesign_
	 *            The instance design element.
	 * @param isPreElaborated
	 *            {@code true} if the design needs to be pre-elaborated.
	 * @param elProject
	 *            The project to get the EL Memory.
	 * @return A list of {@linkplain ELInstance ELInstances}.
	 */
	public List<ELInstance> findInstancesOfElement(IRfNamedElement instanceDesign_, boolean isPreElaborated, IProject elProject,
			int limit) {
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(elProject);
		if (elMemory == null) {
			return Collections.emptyList();
		} else if ((instanceDesign_ == null) || !elMemory.isConsistent()) {
			return Collections.emptyList();
		}
		// A VHDL component is not itself the design of its instances, so for components the match
		// is made against each VHDL instance's pre-elaboration design instead.
		boolean isComponent = DesignUtils.getDesignKind(instanceDesign_) == IRfNamedElement.ElementKind.VHDL_COMPONENT;

		final List<ELInstance> result = new ArrayList<>(2);
		final Set<IRfNamedElement> seen = new HashSet<>();

		elMemory.visitAll(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath elementPath, ELInstance instance) {
				if (result.size() < limit) {
					if (instance.isEncrypted()) {
						return false;
					}
					if (isComponent) {
						IRfInstanceElement instanceElement = instance.getElement();
						if ((instanceElement != null) && (instanceElement.getLanguageKind() == LanguageKind.VHDL)) {
							if (instanceElement.getVHDLPreElaborationDesign() == instanceDesign_
									&& seen.add(instance.getNamedElement(isPreElaborated))) {
								result.add(ELInstance.copy(instance, elementPath, false));
							}
							return true;
						}
						// Non-VHDL instances cannot match a component; the walk simply continues
						// while the limit is not reached.
						if (result.size() < limit) {
							return true;
						}
						return false;
					}
					if (instance.getNamedElement(isPreElaborated) == instanceDesign_
							&& seen.add(instance.getNamedElement(isPreElaborated))) {
						result.add(ELInstance.copy(instance, elementPath, false));
					}
					return true;
				} else {
					return false;
				}
			}
		});

		return result;
	}

	public TCPathPoint pickClosestPathPoint(List<TCPathPoint> tcPathPoints, IFile currentEditorFile, IDocument doc,
			int cursorOffset) {

		final IFile currentFile = currentEditorFile;

		int cursorOffsetTmp = -1;

		int cursorLine;
		try {
			// Document lines are zero-based while path point locations are compared as one-based,
			// so one is added; an offset outside the document logs the error and yields null.
			cursorLine = doc.getLineOfOffset(cursorOffset) + 1;
		} catch (BadLocationException e1) {
			DVTLogger.INSTANCE.logError(e1);
			return null;
		} // +1 because lines are counted from 0

		List<TCPathPoint> samePPGreater = new ArrayList<>();
		List<TCPathPoint> differentPP = new ArrayList<>();
		List<TCPathPoint> samePPSmaller = new ArrayList<>();

		for (TCPathPoint tcPP : tcPathPoints) {

			if (!hasValidLocation.test(tcPP)) {
				continue;
			}
			// Matching is by name containment, so a path in another folder with the same file
			// name, or one whose name contains this name, is treated as the current file.
			if (tcPP.statement.goToInfo.filePath.contains(currentFile.getName())) {
				if (tcPP.statement.goToInfo.line <= cursorLine) {
					samePPSmaller.add(tcPP);
				} else {
					samePPGreater.add(tcPP);
				}
			} else {
				differentPP.add(tcPP);
			}
		}

		final Comparator<TCPathPoint> COMP_BY_PATH = (a, b) -> a.statement.goToInfo.filePath.compareTo(b.statement.goToInfo.filePath);
		// Subtraction is safe here only because hasValidLocation has already excluded negative
		// offsets and lines.
		final Comparator<TCPathPoint> COMP_BY_OFFSET = (a, b) -> a.statement.goToInfo.offset - b.statement.goToInfo.offset;
		final Comparator<TCPathPoint> COMP_BY_LINE = (a, b) -> a.statement.goToInfo.line - b.statement.goToInfo.line;

		// Each later sort is stable, so the final order is by line, then offset, then path for
		// ties; sorting by path first would otherwise be lost.
		differentPP.sort(COMP_BY_PATH);

		samePPSmaller.sort(COMP_BY_OFFSET);
		differentPP.sort(COMP_BY_OFFSET);
		samePPGreater.sort(COMP_BY_OFFSET);

		samePPGreater.sort(COMP_BY_LINE);
		differentPP.sort(COMP_BY_LINE);
		samePPSmaller.sort(COMP_BY_LINE);

		TCPathPoint closestPP = null;

		// Preference order: points after the cursor in this file, then points in other files, then
		// points at or before the cursor; each group's first entry is the lowest line.
		if (!samePPGreater.isEmpty()) {
			closestPP = samePPGreater.get(0);
		} else if (!differentPP.isEmpty()) {
			closestPP = differentPP.get(0);
		} else if (!samePPSmaller.isEmpty()) {
			closestPP = samePPSmaller.get(0);
		}

		if (closestPP == null) {
			return null;
		}
		return closestPP;
	}

	/**
	 * Cretes a new hyperlink based on an {@link ITextEditor} editor and an
	 * {@link IRfFieldElement} element.
	 *
	 * @param editor_
	 *            The text editor.
	 * @param editorFile
	 *            The DVT file user edits.
	 * @param hyperlink
	 *            The hyperlink already created based on the given editor
	 * @param regOffset
	 *            The offset for the region.
	 * @param assignedElement
	 *            The assigned element.
	 * @param assignedElementProject
	 *            The element's project.
	 * @param links_
	 *            A list of hyperlinks.
	 */
	public void addHyperlink(ITextEditor editor_, IFile editorFile, IActionHyperlink hyperlink, int regOffset,
			IRfFieldElement assignedElement, IRfSingleLangProject assignedElementProject, List<IDVTHyperlink> links_) {
		// Any missing argument leaves the list unchanged; a non-DVTEditor editor is also ignored.
		if ((editor_ == null) || (hyperlink == null) || (assignedElement == null) || (links_ == null)) {
			return;
		}

		if (editor_ instanceof DVTEditor) {
			DVTEditor editor = (DVTEditor) editor_;
			IDVTBreadcrumbHost host = editor;

			if (!DesignPathManager.getInstance().isEditorReady(host)) {
				return;
			}
			// Elements that cannot be driven get a jump to their parameter assignment; the rest
			// get a traced drive hyperlink.
			if (!editor.getPathProvider().isFieldRelevant(assignedElement)) {
				// create assignment hyperlink
				IDVTHyperlink continuationHyperlink = createAssignmentHyperlink(editor, hyperlink, assignedElement,
						assignedElementProject);
				links_.add(continuationHyperlink);
			} else {
				// create drive hyperlink
				IDVTHyperlink continuationHyperlink = createDriveHyperlink(editor, editorFile, hyperlink, regOffset,
						assignedElement, assignedElementProject);
				links_.add(continuationHyperlink);
			}
		}
	}

	/**
	 * Create an assignment hyperlink.
	 *
	 * @param editor
	 *            The script editor.
	 * @param hyperlink
	 *            The hyperlink already created based on the given editor
	 * @param assignedElement
	 *            The assigned element.
	 * @param assignedElementProject
	 *            The element's project.
	 * @return An <b>assignment hyperlink</b>.
	 */
	private IDVTHyperlink createAssignmentHyperlink(DVTEditor editor, IActionHyperlink hyperlink,
			IRfFieldElement assignedElement, IRfSingleLangProject assignedElementProject) {
		return new IDVTHyperlink() {
			private GoToInfoWithElementPath goTo;

			@Override
			public boolean updateNonGuiPart() {
				// Computing the path in the non-GUI part stores goTo, which updateGuiPart relies
				// on; updateGuiPart must only run after this returned true.
				IDVTBreadcrumbHost host = editor;
				if (!DesignPathManager.getInstance().isEditorReady(host)) {
					return false;
				} else {
					IRegion hyperlinkRegion = hyperlink.getHyperlinkRegion();
					if (hyperlinkRegion == null) {
						return false;
					}
					ElementPath path = DesignPathManager.getInstance().findElementPathAt(editor, hyperlinkRegion.getOffset(),
							assignedElement, hyperlink.getScope(), false, false, true);

					if ((path == null) || (path == DesignPathManager.NO_PATH)) {
						return false;
					} else {
						// test assignment
						goTo = DVTRfUtils.computeGoToParamAssignment(assignedElement, assignedElementProject, path);
						if (goTo == null) {
							return false;
						}
					}
				}
				return true;
			}

			@Override
			public void updateGuiPart() {
				goTo.open(editor.getProject(), true);
			}

			@Override
			public String getTypeLabel() {
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlink.getHyperlinkRegion();
			}
		};
	}

	/**
	 * Creates a <b>drive hyperlink</b> based on a script editor and the
	 * editor file.
	 *
	 * @param assignedElement
	 *            The assigned element.
	 * @param editorFile
	 *            The editor file.
	 * @param assignedElementProject
	 *            The project of the assigned field element.
	 * @param hyperlink
	 *            The hyperlink already created based on the given editor
	 * @param offset2
	 *            The starting offset.
	 * @param editor
	 *            The Script editor.
	 * @return A hyperlink.
	 */
	private IDVTHyperlink createDriveHyperlink(DVTEditor editor, final IFile editorFile, IActionHyperlink hyperlink,
			int offset2, IRfFieldElement assignedElement, IRfSingleLangProject assignedElementProject) {
		return new IDVTHyperlink() {
			private IFile file;
			private TCPathPoint foundPathPoint;

			@Override
			public void updateGuiPart() {
				try {
					openEditor(file);
				} catch (PartInitException e1) {
					DVTLogger.INSTANCE.logError(e1);
				}

				IDocument doc = DVTFileUtils.getInstance().getFileDocument(file);
				if (doc != null) {
					// Despite the name, this holds a document offset, not a line number.
					int currLineNr = foundPathPoint.statement.goToInfo.offset;

					IRegion region = DVTHyperlinkUtils.getInstance().findRegion(doc, currLineNr,
							foundPathPoint.isPortConnection(), assignedElement);

					DVTFileUtils.getInstance().reportRegion(file,
							region);
				} else {
					DVTFileUtils.getInstance().reportRegion(file,
							new Region(foundPathPoint.statement.goToInfo.offset, 2));
				}
			}

			@Override
			public boolean updateNonGuiPart() {
				if (editor == null) {
					return false;
				}
				IProject project = editor.getProject();
				if (project == null) {
					return false;
				}
				ELManager elManager_ = RfMixedLangManager.getInstance().getELManager(project);
				if (elManager_ == null) {
					return false;
				}
				IRegion hyperlinkRegion = hyperlink.getHyperlinkRegion();
				if (hyperlinkRegion == null) {
					return false;
				}

				ElementPath tmp = DesignPathManager.getInstance().findElementPathAt(editor,
						hyperlinkRegion.getOffset(), assignedElement,
						hyperlink.getScope(), false, TestHelper.isPluginPathSet(), true);

				if ((tmp == null) || (tmp == DesignPathManager.NO_PATH)) {
					return false;

				} else {
					IELMemory elMemory_ = elManager_.getMemory();

					ELInstance instance_ = elMemory_.getInstance(tmp);

					if (instance_ == null) {
						return false;
					}

					if (!ELUtils.isDesignInstance(instance_)) {
						return false;
					}
					// The result is ignored; the call is kept only for any side effect of
					// resolving the pre-elaborated design.
					instance_.getNamedElement(true);

					IDHNodeFactory<IDVTElementWrapper> n_factory = createNodeFactory();

					// The returned map is discarded; the node factory builds its own map.
					createDummyPortMap();
					IDVTElementWrapper addToNode = null;

					// search the element's scope
					IRfScopeElement elementScope = assignedElement.getEnclosingScope();
					IRfNamedElementAndScope scopeAt = findScopeAt(offset2, editor);

					// By default the expected node is the element's enclosing scope; when the
					// cursor scope contains the element, that scope, or its named element, is used
					// instead.
					IRfNamedElement expectedNode = (IRfNamedElement) elementScope;
					if (scopeAt != null
							&& DesignPathManager.getInstance().canReferenceFrom(assignedElement, scopeAt.getScope())) {
						expectedNode = scopeAt.getScope() instanceof IRfNamedElement ? (IRfNamedElement) scopeAt.getScope()
								: ((IRfDefElement) scopeAt.getScope()).getNamedElement();
					}

					// get all the wrappers
					List<ElementPath> subPaths = tmp.getSubPaths();
					IDVTElementWrapper currentWrapper = null;

					// Builds a chain of wrappers, one per non-virtual sub-path, each the child of
					// the previous one; addToNode ends as the deepest wrapper whose instance or
					// design equals expectedNode.
					for (ElementPath path : subPaths) {

						ELInstance subInstance_ = elMemory_.getInstance(path);
						if (subInstance_ != null) {
							if (subInstance_.isEncrypted()) {
								continue;
							}
						} else {
							continue;
						}
						// create virtual node for given element

						if (currentWrapper == null) {
							currentWrapper = TCUtils.wrapInstance(subInstance_, n_factory);
						} else {
							IDVTElementWrapper wrapper = TCUtils.wrapInstance(subInstance_, n_factory);
							currentWrapper.addChild(wrapper);
							currentWrapper = wrapper;
						}

						// if current wrapper contains the element's scope
						// keep a reference for
						// the operation suffix
						if ((expectedNode instanceof IRfInstanceElement
								&& expectedNode.equals(subInstance_.getElement()))
								|| expectedNode.equals(subInstance_.getNamedElement(false))
								|| expectedNode.equals(subInstance_.getNamedElement(true))) {
							addToNode = currentWrapper;
						}
					}

					TCNode copyNode = null;
					IDVTElementWrapper addWrapper = null;
					if (addToNode != null) {
						copyNode = addToNode.getRfElement(TCNode.class);

						addWrapper = addToNode.getParent();
						if (addWrapper != null) {
							// remove the suffix from the tree
							addWrapper.removeChild(addToNode);
						}
					}

					if (copyNode == null) {
						return false;
					}

					IDVTElementWrapper nWrapper = TCUtils.buildWrapperTree(copyNode.getElementPath(), new IdentityHashMap<>(0),
							elMemory_);

					// append the path to the addToNode
					if ((addWrapper != null) && (nWrapper != null)) {
						addWrapper.addChild(nWrapper);
					}

					if (nWrapper == null) {
						return false;
					}

					// get the suffix of path which expands the existing path
					TCNode rootNode_ = nWrapper.getRfElement(TCNode.class);

					// Registering the drive operation on the root node is what tracePath follows
					// to find the drivers.
					rootNode_.addOperation(assignedElement, TCOperation.DRIVE);

					TCPathPoint pathPoint = TCPathPoint.create(rootNode_, assignedElement, null);

					List<TCPathPoint> path = TCUtils.findPathPoints(TCOperation.DRIVE, pathPoint,
							pathPoint.node, null, true);

					if (path == null || path.isEmpty()) {
						return false;
					}
					// keep hidden elements
					List<TCPathPoint> pathCopy = new ArrayList<>(path);

					// Hierarchical path points are traced one level further and replaced by their
					// results; points whose trace is empty stay in the list.
					for (TCPathPoint pathPnt : path) {
						if (pathPnt.element instanceof HierarchicalElement) {

							List<TCPathPoint> pathTmp_ = TCUtils.findPathPoints(TCOperation.DRIVE, pathPnt,
									pathPnt.node, null, true);

							if (pathTmp_ == null) {
								continue;
							}
							if (pathTmp_.isEmpty()) {
								continue;
							}
							pathCopy.remove(pathPnt);
							pathCopy.addAll(pathTmp_);
						}
					}

					foundPathPoint = DVTHyperlinkUtils.getInstance().pickClosestPathPoint(pathCopy, editorFile,
							editor.getDocument(), offset2);
					if (foundPathPoint == null) {
						return false;
					}
					// file stays paired with foundPathPoint so updateGuiPart can open and reveal
					// that location.
					file = DVTFileUtils.getInstance().getFile(project, foundPathPoint.statement.goToInfo.filePath);

					return true;
				}
			}

			@Override
			public String getTypeLabel() {
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlink.getHyperlinkRegion();
			}
		};
	}

	/**
	 * Method used as a helper when creating a {@linkplain TCWrapperAdapter TC
	 * wrapper}.
	 *
	 * @return {@link IdentityHashMap} of {@link IRfInstanceElement} and a Set
	 *         of {@link DummyPort}.
	 */
	protected Map<IRfInstanceElement, Set<DummyPort>> createDummyPortMap() {
		// An identity map, so instance elements are keyed by reference, not by equals.
		return new IdentityHashMap<IRfInstanceElement, Set<DummyPort>>(0);
	}

	/**
	 * Find the region that can be searched in the Element.
	 *
	 * @param doc
	 *            The document to be checked.
	 * @param lineNr
	 *            The offset in the document.
	 * @param includeLocation
	 *            {@code true} to include location.
	 * @param assignedElement_
	 *            The {@linkplain IRfNamedElement element} to search in.
	 * @return The found region in the form of a {@link Region}.
	 */
	public IRegion findRegion(IDocument doc, int lineNr, boolean includeLocation,
			IRfNamedElement assignedElement_) {
		IRegion region = null;
		try {
			// An offset past the end of the document falls back to the first two characters.
			if (lineNr > doc.getLength()) {
				return new Region(0, 2);
			}
			int line = doc.getLineOfOffset(lineNr);
			region = doc.getLineInformation(line);
			// select the element's name on the line of the offset
			int[] reg = DVTFileUtils.getInstance().findWordRange(line + 1, assignedElement_.getName(), doc,
					includeLocation ? lineNr : -1);

			// A non-positive length means the name was not found, so the whole line is selected.
			if (reg[1] <= 0) {
				return region;
			}

			return new Region(reg[0], reg[1]);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			// When the line was resolved before the failure, a two-character region at the offset
			// is returned; otherwise the result is null.
			if (region != null) {
				return new Region(lineNr, 2);
			} else {
				return region;
			}
		}
	}

	/**
	 * Find the scope element at startOffset.
	 *
	 * @param startOffset
	 *            The offset at which to find the scope element.
	 * @param doc
	 *            The document where the scope element is found.
	 * @return The found scope element in the form of
	 *         {@link IRfNamedElementAndScope}.
	 */
	protected abstract IRfNamedElementAndScope findScopeAt(final int startOffset, DVTEditor doc);

	/**
	 * Method call to find an element at a certain position.
	 *
	 * @param scope
	 *            The scope element.
	 * @param tstOffset
	 *            The position of the element.
	 * @param doc
	 *            The scope document.
	 * @return The element found at test Offset, an {@link IRfNamedElement}.
	 */
	protected abstract IRfNamedElement findElementAt(IRfNamedElement scope, int tstOffset, DVTEditor doc);

	/**
	 * Method that resolves a scope element at a certain position in the path.
	 *
	 * @param scriptEditor
	 *            The script editor.
	 * @param elemViewPart
	 *            The editor part.
	 * @param pathPoint
	 *            The position of the path.
	 * @return The resolved scope at this path point.
	 */
	protected abstract IRfScopeElement resolveScope(DVTEditor scriptEditor, IEditorPart elemViewPart,
			TCPathPoint pathPoint);
}
