/*
 * Connects language-server type hierarchy requests to the hierarchy views of the VLOG and E
 * languages, which work on trees of element wrappers. getHierarchyData builds such a tree through
 * the language's view contributor. getChildren finds a wrapper by its label and returns its
 * children, and searchTopRecursively finds the wrapper whose name starts at a requested document
 * position. sanitizeHierarchyData moves matched descendants up to the top level. Every traversal
 * polls a cancellation supplier and returns null as soon as it reports true, so callers must read
 * null as "cancelled or not found" rather than as an empty result.
 */
package ro.evvono.dvt.ls.typeHierarchy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TypeHierarchyItem;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.core.EDTPlugin;
import ro.evvono.edt.model.reflection.views.ETHViewContributor;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfOuterConstantsHolder;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.VlogTHViewContributor;

public enum TypeHierarchyUtils {
	INSTANCE;

	/**
	 * Keeps every top-level element in input order, then appends each descendant marked as a match
	 * unless its label text equals the label of some top-level element. Example: top elements A
	 * and B, where A has matched descendants C and B; the result is A, B, C. Returns null if
	 * cancellation is seen.
	 */
	public List<IDVTElementWrapper> sanitizeHierarchyData(final BooleanSupplier cancelledSupplier,
			final List<IDVTElementWrapper> input, final ITHViewContributor contributor) {
		final List<IDVTElementWrapper> result = new ArrayList<>();
		final List<IDVTElementWrapper> possibleDuplicates = new ArrayList<>();
		for (final IDVTElementWrapper element : input) {
			if (cancelledSupplier.getAsBoolean()) {
				return null;
			}
			result.add(element);
			final List<IDVTElementWrapper> matchedElements = collectMatchedElements(cancelledSupplier,
					element.getChildren());
			if (matchedElements == null) {
				return null;
			}
			possibleDuplicates.addAll(matchedElements);
		}
		final List<IDVTElementWrapper> duplicates = new ArrayList<>();
		for (final IDVTElementWrapper duplCandidate : possibleDuplicates) {
			if (cancelledSupplier.getAsBoolean()) {
				return null;
			}
			final DVTBaseLabelProvider labelProvider = contributor.getLabelProvider();
			for (final IDVTElementWrapper resultElement : result) {
				if (labelProvider.getText(duplCandidate).equals(labelProvider.getText(resultElement))) {
					duplicates.add(duplCandidate);
				}
			}
		}
		// removeAll compares with equals, so a candidate listed twice is dropped in both places.
		// Two matched descendants that share a label no top element has are both kept.
		possibleDuplicates.removeAll(duplicates);
		result.addAll(possibleDuplicates);
		return result;
	}

	/**
	 * Depth-first, pre-order walk: a node is added before its own descendants. A null child list
	 * gives an empty list, so a null return can only mean cancellation.
	 */
	private List<IDVTElementWrapper> collectMatchedElements(final BooleanSupplier cancelledSupplier,
			final List<IDVTElementWrapper> children) {
		if (children == null) {
			return new ArrayList<>();
		}
		final List<IDVTElementWrapper> result = new ArrayList<>();
		for (final IDVTElementWrapper child : children) {
			if (cancelledSupplier.getAsBoolean()) {
				return null;
			}
			final Object match = child.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
			// Only a Boolean true counts as a match; a missing or non-Boolean value is ignored,
			// but the node's descendants are still searched.
			if ((match != null) && (match instanceof Boolean) && ((Boolean) match).booleanValue()) {
				result.add(child);
			}
			final List<IDVTElementWrapper> childResult = collectMatchedElements(cancelledSupplier, child.getChildren());
			if (childResult == null) {
				return null;
			}
			result.addAll(childResult);
		}
		return result;
	}

	/**
	 * Depth-first search for the first wrapper whose declared name starts exactly at the requested
	 * position. Each node's goto hyperlink gives a file and a line; the name is found in that
	 * file's document, and its start offset is turned into an LSP position. If the hyperlink,
	 * action, document or word range cannot be resolved for any node, the whole search ends with
	 * null; it does not go on to that node's siblings.
	 */
	public IDVTElementWrapper searchTopRecursively(final BooleanSupplier cancelledSupplier,
			final List<IDVTElementWrapper> children, final TextDocumentPositionParams posParams,
			final ITHViewContributor contributor) {
		try {
			if (children == null) {
				return null;
			}
			for (final IDVTElementWrapper child : children) {
				if (cancelledSupplier.getAsBoolean()) {
					return null;
				}
				final LanguageKind lang = child.getLanguageKind();
				final IDVTHyperlink iHyperlink = getActionHyperlink(contributor,
						new GotoDataContainer(child, contributor.getHistoryElement()), lang);
				if (iHyperlink == null) {
					return null;
				}
				// The cast requires the contributor to resolve an action hyperlink for these
				// elements.
				final IActionHyperlink hyperlink = (IActionHyperlink) iHyperlink;
				final IAction action = hyperlink.getAction();
				if (action == null) {
					return null;
				}
				final String filePath = action.getPath();
				final IDocument doc = LSDocumentManager.INSTANCE.getDocument(filePath);
				if (doc == null) {
					return null;
				}
				int[] wordRange = null;
				wordRange = DVTFileUtils.getInstance().findWordRange(action.getLine(), action.getElementName(), doc, -1);
				if ((wordRange == null) || (wordRange.length < 2)) {
					return null;
				}
				// The first entry of the range is the start offset of the name in the document.
				final int startOffset = wordRange[0];
				final Position pos = LSUtils.INSTANCE.convertOffsetToPosition(doc, startOffset);
				// lsp4j positions compare by line and character, so the request must point at the
				// first character of the name.
				if (pos.equals(posParams.getPosition())) {
					return child;
				}
				final IDVTElementWrapper recursiveRes = searchTopRecursively(cancelledSupplier, child.getChildren(),
						posParams, contributor);
				if (recursiveRes != null) {
					return recursiveRes;
				}
			}
		} catch (final BadPartitioningException e) {
			// A partitioning failure anywhere in the walk is logged and ends the search with null.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return null;
	}

	/**
	 * Finds the wrapper whose label equals the item's name and returns its children. Returns null
	 * if cancelled or if nothing matches. The prepend_package preference is set to true for the
	 * label search and set back to false on both return paths.
	 */
	public List<IDVTElementWrapper> getChildren(final BooleanSupplier cancelledSupplier, final TypeHierarchyItem item,
			final List<IDVTElementWrapper> dataList, final ITHViewContributor contributor) {
		final String itemLabel = item.getName();
		setPrependPackagePreference(true, contributor.getLanguageKind());
		final IDVTElementWrapper matchedChild = findElementByText(cancelledSupplier, itemLabel, dataList, contributor);
		if (matchedChild == null) {
			setPrependPackagePreference(false, contributor.getLanguageKind());
			return null;
		}
		setPrependPackagePreference(false, contributor.getLanguageKind());
		return matchedChild.getChildren();
	}

	/**
	 * Depth-first search that returns the first wrapper whose label text exactly equals itemLabel.
	 * Returns null when the list is null, when nothing matches, or when cancelled.
	 */
	private IDVTElementWrapper findElementByText(final BooleanSupplier cancelledSupplier, final String itemLabel,
			final List<IDVTElementWrapper> dataList, final ITHViewContributor contributor) {
		if (dataList == null) {
			return null;
		}
		final DVTBaseLabelProvider labelProvider = contributor.getLabelProvider();
		for (final IDVTElementWrapper child : dataList) {
			if (cancelledSupplier.getAsBoolean()) {
				return null;
			}
			final String childLabel = labelProvider.getText(child);
			if (childLabel.equals(itemLabel)) {
				return child;
			}
			final IDVTElementWrapper matchedChild = findElementByText(cancelledSupplier, itemLabel, child.getChildren(),
					contributor);
			if (matchedChild != null) {
				return matchedChild;
			}
		}
		return null;
	}

	/**
	 * Picks the hierarchy builder by the contributor's language and casts the contributor to that
	 * language's class, so the two must match. VLOG takes the event's element name and its element
	 * as a raw list. E takes the event's target and scope as FullName values, plus its source
	 * path. Returns null when the language has no project or is neither VLOG nor E.
	 */
	public List<IDVTElementWrapper> getHierarchyData(final ITHViewContributor contributor,
			final UpdateViewEvent event) {
		List<IDVTElementWrapper> data = null;
		final LanguageKind lang = contributor.getLanguageKind();
		final IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(lang);
		if (project == null) {
			return null;
		}
		if (lang.equals(LanguageKind.VLOG)) {
			data = ((VlogTHViewContributor) contributor).getTypeHierarchy((RfProject) project, null, true,
					event.getElementName(), event.getViewKind(), (List) event.getElement(), null);
		} else if (lang.equals(LanguageKind.E)) {
			data = ((ro.evvono.edt.model.reflection.views.ETHViewContributor) contributor).getHierarchyData(
					(ro.evvono.edt.base.model.reflection.RfProject) project, null, true,
					(FullName) event.getTarget(), event.getViewKind(),
					(FullName) event.getScope(), event.getSourcePath(), null);
		}
		return data;
	}

	/**
	 * Each language's contributor resolves the goto link against the current project. For any
	 * language other than VLOG or E the result is null.
	 */
	public IDVTHyperlink getActionHyperlink(final ITHViewContributor contributor, final GotoDataContainer dc,
			final LanguageKind lang) {
		IDVTHyperlink iHyperlink = null;
		if (lang.equals(LanguageKind.VLOG)) {
			iHyperlink = ((VlogTHViewContributor) contributor).resolveHyperlink(LSManager.INSTANCE.getIProject(), dc);
		} else if (lang.equals(LanguageKind.E)) {
			iHyperlink = ((ETHViewContributor) contributor).getActionHiperlink(LSManager.INSTANCE.getIProject(), dc);
		}
		return iHyperlink;
	}

	/**
	 * A VLOG element maps to Interface or Class, depending on isInterfaceClass. An E element maps
	 * to Namespace for a unit and to Struct otherwise. An element of any other type or language
	 * yields null.
	 */
	public SymbolKind getItemKind(final IDVTElementWrapper itemElement) {
		final LanguageKind lang = itemElement.getLanguageKind();
		final Object rfElement = itemElement.getRfElement();
		if (lang.equals(LanguageKind.VLOG)) {
			if (!(rfElement instanceof RfOuterConstantsHolder)) {
				return null;
			}
			final RfClass rfClass = (RfClass) rfElement;
			if (rfClass.isInterfaceClass()) {
				return SymbolKind.Interface;
			}
			return SymbolKind.Class;
		} else if (lang.equals(LanguageKind.E)) {
			Object elem = rfElement;
			// A struct layer is replaced by its named element before the struct type test.
			if (elem instanceof RfStructLayer) {
				elem = ((RfStructLayer) elem).getNamedElement();
			}
			if (!(elem instanceof RfStruct)) {
				return null;
			}
			final RfStruct struct = (RfStruct) elem;
			if (struct.isUnit()) {
				return SymbolKind.Namespace;
			}
			return SymbolKind.Struct;
		}
		return null;
	}

	/**
	 * Writes the same key to the store of the given language: VLOG goes to the VLOG plugin's LSP
	 * store, and every other language goes to the E plugin's store.
	 */
	void setPrependPackagePreference(final boolean flag, final LanguageKind lang) {
		if (lang.equals(LanguageKind.VLOG)) {
			VlogPlugin.getInstance().getLspStore().setValue("typehierarchyview.prepend_package", flag);
		} else {
			EDTPlugin.getInstance().getLsPreferenceStore()
					.setValue("typehierarchyview.prepend_package", flag);
		}
	}

	/**
	 * Builds the detail text for a hierarchy item. Example: a VLOG event named "run" with view
	 * kind 4 and a non-gray element gives "Implements run()". VLOG accepts view kinds 8 and 4,
	 * while E accepts only 4 and takes the name from the event's FullName target. Every other case
	 * gives an empty string.
	 */
	String getItemDetails(final LanguageKind lang, final UpdateViewEvent event,
			final IDVTElementWrapper traceElement) {
		if (lang.equals(LanguageKind.VLOG)) {
			if ((((event.getViewKind() == 8) || (event.getViewKind() == 4))
					&& !traceElement.isGrayIcon())) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Implements ");
				sb.append(event.getElementName()).append("()");
				return sb.toString();
			}
		} else if (lang.equals(LanguageKind.E)) {
			if ((event.getViewKind() == 4) && !traceElement.isGrayIcon()) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Implements ");
				final FullName fullName = (FullName) event.getTarget();
				sb.append(fullName.getName()).append("()");
				return sb.toString();
			}
		}
		return "";
	}
}
