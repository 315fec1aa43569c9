package ro.evvono.edt.base.model.reflection.views;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.compileorder.BaseCompileOrderViewContributor;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Base contributor for Compile Order View.
 *
 */
public abstract class AbstractECompileOrderViewContributorCommon extends BaseCompileOrderViewContributor {

	/**
	 * One label provider is shared by every call, whatever root input is asked for.
	 */
	private CompileOrderViewLabelProvider labelProvider = new CompileOrderViewLabelProvider(getPluginConfig());

	public abstract IEPluginConfig getPluginConfig();

	/**
	 * Iterates over given modules and filters each item against given
	 * configurator
	 */
	private void addFilteredModules(AbstractRfTreeElementWrapper rootWrapper, Collection<RfModule> modules,
			CompileOrderViewInputConfigurator configurator, CompileOrderViewInput input) {

		try {
			if (rootWrapper == null || modules == null || input == null || configurator == null)
				return;

			if (configurator.isCanceled())
				return;

			boolean enabledFlag = !configurator.isIgnoreFilters();

			for (RfModule rfModule : modules) {

				// Both cancel and stop end the loop early, leaving the root partly filled.
				if (configurator.isCanceled())
					return;

				AbstractRfTreeElementWrapper importedModule = getPluginConfig().createRfTreeElementWrapper(rfModule);

				String label = getLabelProvider(importedModule).getText(importedModule);
				// The label is computed once, before the lambda captures it, so the filter matcher
				// reads a fixed value.
				DVTGUIFilterMatcher.ITextProvider textProvider = () -> label;

				// skip the modules rejected by the GUI filters
				if (enabledFlag && DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER,
						configurator.getProject(), rfModule,
						textProvider) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {

					// check if is matched by given text filter
					if (!input.hasSearchedElementFiltered()
							&& ViewsUtils.matchesAccessor((Object) importedModule, configurator.getTreeAccessor())) {
						// A module hidden by the GUI filters still records whether it would have
						// matched the text filter, so the view can say matches were filtered out.
						input.setHasSearchedElementFiltered(true);
					}
					input.setHasFilteredElements(true);
					// Hidden modules are never counted in the file count.
					continue;
				}

				if (isAccepted(importedModule, configurator)) {
					input.incrementElementCount();
					// add the wrapper to our imported root
					rootWrapper.addChild(importedModule);
				}

			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Iterates over all given <code>wrapper</code> child wrappers and looks for
	 * matches.
	 * <p>
	 * The <em>input</em> is updated with the number of found matches.
	 */
	private void collectMatches(IDVTElementWrapper wrapper, CompileOrderViewInputConfigurator configurator, CompileOrderViewInput input) {

		if (wrapper == null)
			return;

		// Only module wrappers that carry the MATCH attribute are counted; other wrappers are
		// walked through but never counted.
		if (wrapper.getRfElement() instanceof RfModule && wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			// increment the number of found matches
			input.incrementNotFilteredElementCount();
		}

		// search for matches also inside the children of given wrapper
		if (!wrapper.hasChildren())
			return;

		for (IDVTElementWrapper child : wrapper.getChildren()) {

			if (configurator.isCanceled())
				return;

			collectMatches(child, configurator, input);
		}
	}

	/**
	 * Searches for wrappers of modules with unwaived problems and relocates
	 * them in newRoot
	 */
	private void relocateMatchingWrappers(AbstractRfTreeElementWrapper sourceRoot, AbstractRfTreeElementWrapper newRoot,
			CompileOrderViewInputConfigurator configurator) {

		List<? extends IDVTElementWrapper> children = sourceRoot.getChildren();

		// A null element, such as a synthetic root, counts as having no problems, so only its
		// descendants can be moved.
		RfModule module = (RfModule) sourceRoot.getRfElement();
		boolean hasUnwaivedProblems = false;

		if (module != null) {
			hasUnwaivedProblems = Utils.hasUnwaivedProblems(configurator.getProject(), DVTFileUtils.getInstance().getPathString(configurator.getProject(), module.getParserPath()), getLanguageKind());
		}

		if (children == null || children.isEmpty()) {

			// leaf wrapper
			if (hasUnwaivedProblems) {
				newRoot.addChild(sourceRoot);
			}

			return;
		}

		// Each child is detached once it has been visited, so a wrapper never stays under both
		// roots.
		Iterator<? extends IDVTElementWrapper> iterator = children.iterator();
		while (iterator.hasNext()) {

			if (configurator.isCanceled())
				return;

			relocateMatchingWrappers((AbstractRfTreeElementWrapper) iterator.next(), newRoot, configurator);
			// The removal happens after the recursive call, so a child with problems is added to
			// newRoot before it leaves sourceRoot.
			iterator.remove();
		}

		// A parent is added after its descendants, so the new root holds a flat list in
		// depth-first post-order.
		if (hasUnwaivedProblems) {
			newRoot.addChild(sourceRoot);
		}
	}

	@Override
	public String getComment(Object selection) {

		// get the selected element
		RfNamedElement namedElement = asNamedElement(selection);
		if (namedElement == null) {
			return "";
		}

		return namedElement.getComment();
	}

	/**
	 * Return the wrapped element as {@link RfNamedElement}, or
	 * <code>null</code> if it is not one
	 */
	private RfNamedElement asNamedElement(Object treeElement) {
		if (!(treeElement instanceof AbstractRfTreeElementWrapper)) {
			return null;
		}

		if (!(((AbstractRfTreeElementWrapper) treeElement).getRfElement() instanceof RfNamedElement)) {
			return null;
		}

		return (RfNamedElement) ((AbstractRfTreeElementWrapper) treeElement).getRfElement();
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
		try {
			if (!(wrapper instanceof AbstractRfTreeElementWrapper))
				return;

			// retrieve the element selected in the view
			Object selectedElement = ((AbstractRfTreeElementWrapper) wrapper).getRfElement();

			if (selectedElement == null || !(selectedElement instanceof RfNamedElement))
				return;

			RfNamedElementActionHyperlink openElement = RfUtils.createOpenAction(getPluginConfig(),
					(RfNamedElement) selectedElement, project, new Region(0, 1));

			if (openElement == null) {
				return;
			}

			openElement.open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator configurator) {

		try {
			// the object that will be returned at the end of this method
			CompileOrderViewInput input = CompileOrderViewInput.createEmpty();

			IProject project = configurator.getProject();

			if (project == null || !project.isAccessible() || !project.hasNature(getPluginConfig().getNatureId())) {
				return input;
			}

			// check if the project is configured
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, getPluginConfig().getConfigName())) {
				return input;
			}

			RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);
			if (rfProject == null) {
				return input;
			}

			// get all imported modules
			Collection<RfModule> importedModules = Arrays.asList(rfProject.getImportedModules());

			// wrapper for imported modules
			AbstractRfTreeElementWrapper importedRoot = getPluginConfig().getRfTreeElementWrapper();

			if (importedModules == null || importedModules.isEmpty()) {
				return input;
			}

			// apply the filters on the file list and update the
			// input for active filter
			addFilteredModules(importedRoot, importedModules, configurator, input);

			// exit if action was canceled in processing the files
			if (configurator.isCanceled()) {

				// A cancel throws away the partly built input and returns an empty one.
				return CompileOrderViewInput.createEmpty();
			}

			// verify which wrappers match the provided text filter
			// --------------------------------------------------------
			ViewsUtils.matchesSegments(importedRoot, labelProvider, configurator.getUpdateJob(),
					configurator.getSearchSegments(), configurator.getSearchStrictness());
			// --------------------------------------------------------

			// check if we have to keep only the files with unwaived problems
			if (configurator.hasShowFilesWithErrors()) {

				// create additional wrapper
				AbstractRfTreeElementWrapper importedRoot2 = getPluginConfig().getRfTreeElementWrapper();

				// search for matching wrappers and move them to the
				// newly created wrapper
				this.relocateMatchingWrappers(importedRoot, importedRoot2, configurator);

				// use the new wrapper
				importedRoot = importedRoot2;

				// retrieve the new children
				List<? extends IDVTElementWrapper> importedWrappers = importedRoot.getChildren();

				// Only a null child list gets the placeholder lines; an empty list leaves the view
				// empty.
				if (importedWrappers == null) {

					// add a dummy child
					importedRoot.addChild(getPluginConfig().createRfTreeElementWrapper(new RfDummyElement(null, project.getName())));
					importedRoot.addChild(getPluginConfig().createRfTreeElementWrapper(new RfDummyElement(null, "does not contain")));
					importedRoot.addChild(getPluginConfig().createRfTreeElementWrapper(new RfDummyElement(null, "any e Language files with errors!")));

				} else {
					// set the match attribute for every wrapper
					importedWrappers.stream()
							.forEach(wrapper -> wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true));

					// sort the wrappers by moduleIndex
					Collections.sort(importedWrappers, (o1, o2) -> {

						RfModule m1 = (RfModule) o1.getRfElement();
						RfModule m2 = (RfModule) o2.getRfElement();

						// A subtraction compare, safe only while module indexes are small enough
						// not to overflow.
						return m1.getModuleIndex() - m2.getModuleIndex();
					});
				}
			}

			if (configurator.hasShowFilesWithErrors()
					|| (configurator.getSearchSegments() != null && configurator.getSearchSegments().length != 0)) {
				// With filtering active, matches must be counted in the tree; otherwise every
				// accepted file counts as a match.
				collectMatches(importedRoot, configurator, input);
			} else {
				input.setNotFilteredElementCount(input.getTotal());
			}

			int snCount = 0;
			int dvtCount = 0;

			// The encryption counts cover all imported modules, including the ones hidden by
			// filters.
			for (RfModule rfModule : importedModules) {
				IResource moduleResource = (IResource) rfModule.getAdapter(IResource.class);

				// read the property of the resource
				String propertyValue = PropertiesManager.getProperty(moduleResource, PropertyTypes.ENCRYPTED_FILE_KEY);
				if (propertyValue == null) {
					continue;
				}

				if (propertyValue.equals("SN")) {
					snCount++;
				} else if (propertyValue.equals("DVT")) {
					dvtCount++;
				}
			}

			// to be added on top of the Compile Order View
			String labelOnTop;

			int allFiles = input.getTotal();
			int filesInView = input.getCount();

			// include the numbers of files displayed in the view
			String countLabel = "[" + (allFiles != filesInView ?

					filesInView + "/" + allFiles :

					allFiles) + ViewsUtils.formatCountLabel("file", allFiles, " ", "") + "]";

			// boolean value set if there is at least one file with the "SN"
			// property value
			boolean hasSNFiles = snCount > 0;

			// boolean value set if there is at least one file with the "DVT"
			// property value
			boolean hasDVTFiles = dvtCount > 0;

			// Example: 2 SN and 3 DVT files give "2 SN and 3 DVT"; with only SN files, "2 SN".
			String encryptionLabel = String.format("%s%s%s",
					hasSNFiles ? snCount + " SN" : "",
					hasSNFiles && hasDVTFiles ? " and " : "",
					hasDVTFiles ? dvtCount + " DVT" : "");

			if (hasSNFiles || hasDVTFiles) {
				countLabel += " [" + encryptionLabel + " encrypted]";
			}

			// set the label of the view
			input.setTableInfo(countLabel);

			// get the list at the end we will add the imported
			// wrappers to
			List rootList = input.getElements();

			// add this label "top" only if
			// configurator.isShowTopLabel() is on true
			// --------------------------------------------------------
			if (configurator.isShowLanguageNameAsRootElement()) {
				// construct the top label of the view
				labelOnTop = getLanguageKind().VIEW_NAME + " " + countLabel;

				// create a wrapper for it
				AbstractRfTreeElementWrapper wrapper = getPluginConfig().createRfTreeElementWrapper(new ELanguageElement(labelOnTop));

				// add the wrapper to the wrapper-list
				rootList.add(wrapper);

				if (importedRoot.getChildren() != null) {
					// add the children of our filtered root to
					// the root wrapper
					wrapper.addChildren(importedRoot.getChildren());
				}

			} else {

				if (importedRoot.getChildren() != null) {
					rootList.addAll(importedRoot.getChildren());
				}
			}

			return input;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);

			return CompileOrderViewInput.createEmpty();
		}
	}

	@Override
	public void gotoInclude(IProject project, IDVTElementWrapper importWrapper) {
	}

	@Override
	public boolean isSelectable(Object wrapper, Object input, StringMatcher filterMatcher) {

		if (!(wrapper instanceof AbstractRfTreeElementWrapper))
			return false;

		// retrieve the element represented by given wrapper
		Object rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
		if (rfElement == null) {
			return false;
		}

		// ELanguageElement wrappers are label rows, not modules, so they are never selectable.
		if (rfElement instanceof ELanguageElement) {
			return false;
		}

		// check the label of the wrapper against the filterMatcher (if not null)
		if (filterMatcher != null && !ViewsUtils.matches(filterMatcher, labelProvider.getText(wrapper))) {
			return false;
		}

		return true;
	}

	@Override
	public String getShortFileName(IDVTElementWrapper selection) {
		RfNamedElement namedElement = asNamedElement(selection);
		if (namedElement != null) {
			return namedElement.getName();
		} else {
			return "";
		}
	}

	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper selectElement) {
		return false;
	}

	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper selectElement) {
		// Label rows have no import to go to.
		if (selectElement.getRfElement() instanceof ELanguageElement) {
			return false;
		}

		return true;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object rootInput) {
		return labelProvider;
	}

	public InspectViewInput getInspectInput(IDVTElementWrapper selection) {
		try {

			if (!(selection instanceof AbstractRfTreeElementWrapper)) {
				return null;
			}

			Object selectedElement = ((AbstractRfTreeElementWrapper) selection).getRfElement();

			if (selectedElement == null || !(selectedElement instanceof IRfNamedElement))
				return null;

			// A file adapter opens file info and a project adapter opens project info; any other
			// adapter gives null.
			Object selectedElementAdapter = ((RfNamedElement) selectedElement)
					.getInternalAdapter(IResource.class);

			if (selectedElementAdapter instanceof IFile) {
				return DVTInspectViewUtils.getInstance().fileInfoInput((IFile) selectedElementAdapter);
			}

			if (!(selectedElementAdapter instanceof IProject)) {
				return null;
			}
			return DVTInspectViewUtils.getInstance().createInputForProject((IProject) selectedElementAdapter);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
