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
 * Implements the underlying functionality needed to calculate a customized
 * hyperlink.
 *
 *
 */
public abstract class DVTHyperlinkUtilsCommon {

	/**
	 * The node used.
	 */
	protected TCNode node;

	/**
	 * Check if the provided TC path point has a valid location.
	 *
	 * @param tcPathPoint
	 *            The path point to be checked. It contains a statement (
	 *            {@code tcPathPoint.statement}) that contains the location (
	 *            {@code tcPathPoint.statement.location}).
	 * @return {@code true} if:
	 *         <ul>
	 *         <li>the statement exists ({@code tcPathPoint.statement != null})
	 *         <li>the location exists ({@code tcPathPoint.statement.location != null})
	 *         <li>the file path ({@code tcPathPoint.statement.location.filePath}) is
	 *         not null
	 *         <li>the line ({@code tcPathPoint.statement.location.line}) number is
	 *         not negative
	 *         <li>the offset ({@code tcPathPoint.statement.location.offset}) is
	 *         not negative;
	 *         </ul>
	 */
	public final Predicate<TCPathPoint> hasValidLocation = tcPathPoint -> tcPathPoint.statement != null
			&& tcPathPoint.statement.location != null && tcPathPoint.statement.location.filePath != null
			&& tcPathPoint.statement.location.line >= 0
			&& tcPathPoint.statement.location.offset >= 0;

	/**
	 * Default limit for the number of found instances.
	 */
	public static final int DEFAULT_LIMIT = 1;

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

		elMemory.accept(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visit(ElementPath elementPath, ELInstance instance) {
				// Once the limit is reached every further visit returns false, which stops the
				// walk early; with DEFAULT_LIMIT of 1 the first match ends the search.
				if (result.size() < limit) {
					if (instance.isVirtual()) {
						// Returning false for a virtual instance skips it without adding anything.
						return false;
					}
					IRfNamedElement instanceDesign_ = instance.getDesign(isPreElaborated);
					if (instanceDesign_ == ELConstants.NO_DESIGN) {
						// Instances with no resolved design are passed over but the walk goes on.
						return true;
					}
					if (instance.getInstanceElement() == instance_) {
						if(seen.add(instanceDesign_)) {
							result.add(ELInstance.create(instance, elementPath, false));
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
		} else if ((instanceDesign_ == null) || !elMemory.isElaborated()) {
			return Collections.emptyList();
		}
		// A VHDL component is not itself the design of its instances, so for components the match
		// is made against each VHDL instance's pre-elaboration design instead.
		boolean isComponent = DesignUtils.getDesignKind(instanceDesign_) == IRfNamedElement.ElementKind.VHDL_COMPONENT;

		final List<ELInstance> result = new ArrayList<>(2);
		final Set<IRfNamedElement> seen = new HashSet<>();

		elMemory.accept(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visit(ElementPath elementPath, ELInstance instance) {
				if (result.size() < limit) {
					if (instance.isVirtual()) {
						return false;
					}
					if (isComponent) {
						IRfInstanceElement instanceElement = instance.getInstanceElement();
						if ((instanceElement != null) && (instanceElement.getLanguageKind() == LanguageKind.VHDL)) {
							if (instanceElement.getVHDLPreElaborationDesign() == instanceDesign_
									&& seen.add(instance.getDesign(isPreElaborated))) {
								result.add(ELInstance.create(instance, elementPath, false));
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
					if (instance.getDesign(isPreElaborated) == instanceDesign_
							&& seen.add(instance.getDesign(isPreElaborated))) {
						result.add(ELInstance.create(instance, elementPath, false));
					}
					return true;
				} else {
					return false;
				}
			}
		});

		return result;
	}

	/**
	 * Method to return the closest path point to a given position.
	 *
	 * @param tcPathPoints
	 *            List of path points.
	 * @param currentEditorFile
	 *            The current editor file.
	 * @param doc
	 *            The current doc.
	 * @param cursorOffset
	 *            The cursor offset.
	 * @return The closes path point.
	 */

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
			if (tcPP.statement.location.filePath.contains(currentFile.getName())) {
				if (tcPP.statement.location.line <= cursorLine) {
					samePPSmaller.add(tcPP);
				} else {
					samePPGreater.add(tcPP);
				}
			} else {
				differentPP.add(tcPP);
			}
		}

		final Comparator<TCPathPoint> COMP_BY_PATH = (a, b) -> a.statement.location.filePath.compareTo(b.statement.location.filePath);
		// Subtraction is safe here only because hasValidLocation has already excluded negative
		// offsets and lines.
		final Comparator<TCPathPoint> COMP_BY_OFFSET = (a, b) -> a.statement.location.offset - b.statement.location.offset;
		final Comparator<TCPathPoint> COMP_BY_LINE = (a, b) -> a.statement.location.line - b.statement.location.line;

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

			if (!DesignPathManager.getInstance().isAvailable(host)) {
				return;
			}
			// Elements that cannot be driven get a jump to their parameter assignment; the rest
			// get a traced drive hyperlink.
			if (!editor.getFieldClassifier().canBeDriven(assignedElement)) {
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
				if (!DesignPathManager.getInstance().isAvailable(host)) {
					return false;
				} else {
					IRegion hyperlinkRegion = hyperlink.getHyperlinkRegion();
					if (hyperlinkRegion == null) {
						return false;
					}
					ElementPath path = DesignPathManager.getInstance().computePath(editor, hyperlinkRegion.getOffset(),
							assignedElement, hyperlink.getScope(), false, false, true);

					if ((path == null) || (path == DesignPathManagerCommon.NO_PATH)) {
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

				IDocument doc = DVTFileUtils.getInstance().getDocument(file);
				if (doc != null) {
					// Despite the name, this holds a document offset, not a line number.
					int currLineNr = foundPathPoint.statement.location.offset;

					IRegion region = DVTHyperlinkUtils.getInstance().findRegion(doc, currLineNr,
							foundPathPoint.includesLocation(), assignedElement);

					DVTFileUtils.getInstance().revealRegion(file,
							region);
				} else {
					DVTFileUtils.getInstance().revealRegion(file,
							new Region(foundPathPoint.statement.location.offset, 2));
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

				ElementPath tmp = DesignPathManager.getInstance().computePath(editor,
						hyperlinkRegion.getOffset(), assignedElement,
						hyperlink.getScope(), false, TestHelper.isTesting(), true);

				if ((tmp == null) || (tmp == DesignPathManager.NO_PATH)) {
					return false;

				} else {
					IELMemory elMemory_ = elManager_.getMemory();

					ELInstance instance_ = elMemory_.lookup(tmp);

					if (instance_ == null) {
						return false;
					}

					if (!ELUtils.isValid(instance_)) {
						return false;
					}
					// The result is ignored; the call is kept only for any side effect of
					// resolving the pre-elaborated design.
					instance_.getDesign(true);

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
							&& DesignPathManager.getInstance().isInScope(assignedElement, scopeAt.getScope())) {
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

						ELInstance subInstance_ = elMemory_.lookup(path);
						if (subInstance_ != null) {
							if (subInstance_.isVirtual()) {
								continue;
							}
						} else {
							continue;
						}
						// create virtual node for given element

						if (currentWrapper == null) {
							currentWrapper = TCUtils.createWrapper(subInstance_, n_factory);
						} else {
							IDVTElementWrapper wrapper = TCUtils.createWrapper(subInstance_, n_factory);
							currentWrapper.addChild(wrapper);
							currentWrapper = wrapper;
						}

						// if current wrapper contains the element's scope
						// keep a reference for
						// the operation suffix
						if ((expectedNode instanceof IRfInstanceElement
								&& expectedNode.equals(subInstance_.getInstanceElement()))
								|| expectedNode.equals(subInstance_.getDesign(false))
								|| expectedNode.equals(subInstance_.getDesign(true))) {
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

					IDVTElementWrapper nWrapper = TCUtils.buildWrapper(copyNode.getOrigin(), new IdentityHashMap<>(0),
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

					List<TCPathPoint> path = TCUtils.tracePath(TCOperation.DRIVE, pathPoint,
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

							List<TCPathPoint> pathTmp_ = TCUtils.tracePath(TCOperation.DRIVE, pathPnt,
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
					file = DVTFileUtils.getInstance().findFile(project, foundPathPoint.statement.location.filePath);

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
	 * Creates a new {@link IDHNodeFactory} of {@link IDVTElementWrapper}.
	 *
	 * @return The new node factory.
	 */
	protected IDHNodeFactory<IDVTElementWrapper> createNodeFactory() {
		return new IDHNodeFactory<IDVTElementWrapper>() {

			private Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap;
			{
				// Each factory gets its own dummy port map, shared by every node it creates.
				dummyPortMap = createDummyPortMap();
			}

			@Override
			public IDVTElementWrapper createNode(IRfNamedElement rfElement) {
				TCNode n_rootNode = TCNode.create(rfElement, dummyPortMap);
				if (rfElement instanceof IRfInstanceElement) {
					// Instance nodes carry their pre-elaborated design so findWrapper can match on
					// it.
					n_rootNode.setDesign(DesignUtils.getDesign(DesignUtils.DesignRequest.of(rfElement, true)));
				}

				return new TCWrapperAdapter(n_rootNode);
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
		};
	}

	/**
	 * Searches through the paths of the given wrapper trying to find the
	 * wrapper that contains the element.
	 *
	 * @param wrapper
	 *            The wrapper submitted for search.
	 * @param element
	 *            The element used for searching.
	 * @return The wrapper of the found element in the paths.
	 */
	public IDVTElementWrapper findWrapper(IDVTElementWrapper wrapper, IRfNamedElement element) {
		if (wrapper == null) {
			return null;
		}

		// search for wrapper
		Queue<IDVTElementWrapper> openWrapperList = new ArrayDeque<>();
		openWrapperList.add(wrapper);

		IRfNamedElement tmpElement = element;

		// if target element is an architecture, compare by its entity
		if (((tmpElement instanceof IRfDesignElement)
				&& ((IRfDesignElement) tmpElement).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)) {
			tmpElement = ((IRfBlockElement) element).getEntity();
		}

		// Breadth-first search: the shallowest matching wrapper is returned, and null when none
		// matches.
		while (!openWrapperList.isEmpty()) {
			IDVTElementWrapper parentWrapper = openWrapperList.poll();
			TCNode parentWrapperNode = parentWrapper.getRfElement(TCNode.class);

			IRfNamedElement addRfElem = parentWrapperNode.design;

			if (((addRfElem instanceof IRfDesignElement)
					&& ((IRfDesignElement) addRfElem).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)) {
				addRfElem = ((IRfBlockElement) addRfElem).getEntity();
			}

			if (tmpElement.equals(parentWrapperNode.namedElement) || tmpElement.equals(addRfElem)) {
				return parentWrapper;
			} else {
				if (parentWrapper.hasChildren()) {
					openWrapperList.addAll(parentWrapper.getChildren());
				}
			}
		}
		return null;
	}

	/**
	 * Opens an Editor based on the provided file path.
	 *
	 * @param filePath
	 *            The path of the file to be opened.
	 * @return The editor associated with the filePath.
	 * @throws PartInitException
	 *             If the editor could not be opened.
	 */
	protected abstract IEditorPart openEditor(org.eclipse.core.resources.IFile filePath) throws PartInitException;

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
			int[] reg = DVTFileUtils.getInstance().findNameOnLine(line + 1, assignedElement_.getName(), doc,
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
