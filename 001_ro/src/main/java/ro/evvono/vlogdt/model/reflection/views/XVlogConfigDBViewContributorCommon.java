/*
 * Shows the config-db set and get calls held in the shared XXVMBuilder.INSTANCE map in a tree
 * view, where each map key is a category label and each value is that category's ordered call
 * list. fillSettings saves the map as XML through serializeConfigDB. restoreState reads it back
 * through deserializeCalls and createCallInfo and hands the result to the builder. getRootPaths,
 * buildTreePaths, collectCallInfos and getChildElements build the tree either by category or as
 * one list sorted by evaluation id, and the go-to methods find the matching tree path for a file
 * and line. The reveal actions find a call with findCallInfo, format it with describeCallInfos and
 * pass the text to the subclass's updateView.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IViewPart;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.XViewsUtils.GoToInfoWithRevealType;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.config.db.ConfigDBRevealType;
import ro.evvono.dvt.ui.views.config.db.ConfigDBSortKind;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewFilters;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewModel;
import ro.evvono.dvt.ui.views.config.db.DVTXConfigDBLabelProvider;
import ro.evvono.dvt.ui.views.config.db.IXConfigDBContributor;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.interpreter.factory.chs.AbstractXXVMConfigDBSetGetCallInfo;
import ro.evvono.vlogdt.interpreter.factory.chs.XXVMConfigDBGetValueHolderCallInfo;
import ro.evvono.vlogdt.interpreter.factory.chs.XXVMConfigDBSetValueHolderCallInfo;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

public abstract class XVlogConfigDBViewContributorCommon implements IXConfigDBContributor {

	/**
	 * Turns a category label into its enum constant name: the label is upper-cased and each space
	 * becomes an underscore, so "Setters and Getters" becomes "SETTERS_AND_GETTERS".
	 */
	protected static final Pattern spacePattern = Pattern.compile(" ");

	/**
	 * Sentinel that findCallInfo returns when the matching call sits in a category hidden by the
	 * view filters. Callers compare it by identity, so they can tell "filtered" apart from "not
	 * found" (null). All its fields are null and both flags false.
	 */
	public static final AbstractXXVMConfigDBSetGetCallInfo placeholderCallInfo =
			new XXVMConfigDBSetValueHolderCallInfo(null, null, null, null, null, null, null, null,
					null, null, false, false);

	/**
	 * One label provider instance is returned for every element.
	 */
	protected DVTXConfigDBLabelProvider labelProvider = new DVTXConfigDBLabelProvider();

	/**
	 * Set by setEnabled, reported by isBusy and cleared by reset.
	 */
	protected boolean filtering;

	/**
	 * getRootPaths returns null while this is false; reset clears it.
	 */
	protected boolean loaded;

	/**
	 * When true, calls whose isFilteredByContent is true are skipped in collectCallInfos and
	 * getChildElements, and getRootPaths adds an extra root for them.
	 */
	protected boolean contentFiltered;

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public String getContributorId() {
		// The same id is the key in the settings map written by fillSettings and the view id
		// looked up in findGoToPath.
		return "ro.evvono.dvt.ui.views.ConfigDBView";
	}

	@Override
	public boolean adaptsTo(Object inputObject) {
		return true;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return labelProvider;
	}

	@Override
	public String getComment(Object element) {
		return null;
	}

	@Override
	public boolean isBusy() {
		// Busy state is the same flag that setEnabled writes.
		return filtering;
	}

	@Override
	public void setEnabled(boolean filtering) {
		this.filtering = filtering;
	}

	@Override
	public void reset() {
		// contentFiltered is left as it was; only the busy and loaded flags are cleared.
		filtering = false;
		loaded = false;
	}

	@Override
	public void fillSettings(Map<String, String> serializedHierarchyMap, String viewId) {
		// A map that has categories but only empty lists still counts as non-empty here and is
		// fully serialized; only a null or key-less map gets the empty hierarchy marker.
		if (XXVMBuilder.INSTANCE.getConfigDBCalls() != null
				&& !XXVMBuilder.INSTANCE.getConfigDBCalls().isEmpty()) {
			serializedHierarchyMap.put(getContributorId(), serializeConfigDB());
		} else {
			serializedHierarchyMap.put(getContributorId(), XVMBuildPhaseXMLParser.EMPTY_HIERARCHY);
		}
	}

	/**
	 * Builds a config-db-hierarchy element with one xvm-config-db-type child per category in map
	 * order, each holding the XML of its calls; restoreState parses exactly this shape.
	 */
	private String serializeConfigDB() {
		StringBuilder sb = new StringBuilder();
		String SEP = "\n";
		String TAB = "\t";

		XXVMBuilder.appendToSBUtils(sb, SEP, TAB, "<", "config-db-hierarchy", ">");

		Map<String, List<IXXVMConfigDBSetGetCallInfo>> configDBCalls =
				XXVMBuilder.INSTANCE.getConfigDBCalls();

		// A null map, or a null list for a category, is treated as an error instead of being
		// written as empty.
		if (configDBCalls == null) {
			throw new IllegalStateException("Unknown to serialize null config db map!");
		}

		for (Map.Entry<String, List<IXXVMConfigDBSetGetCallInfo>> entry : configDBCalls.entrySet()) {
			String filter = entry.getKey();
			List<IXXVMConfigDBSetGetCallInfo> configDbEntries = entry.getValue();
			// Opens the category element without closing it; for the label "Setters and Getters"
			// the attribute reads config-db-type='SETTERS_AND_GETTERS'.
			XXVMBuilder.appendToSBUtils(sb, SEP, TAB, TAB, "<", "xvm-config-db-type",
					" ", "config-db-type", "=", "'",
					DVTStringUtil.replaceAll2(spacePattern, filter.toUpperCase(), "_"),
					"'");

			if (configDbEntries == null) {
				throw new IllegalStateException("Unknown to serialize null config db calls list!");
			}
			// An empty category ends as a self-closing element, so restoreState sees no children
			// for it.
			if (configDbEntries.isEmpty()) {
				XXVMBuilder.appendToSBUtils(sb, "/", ">");
			} else {
				XXVMBuilder.appendToSBUtils(sb, ">");
				for (IXXVMConfigDBSetGetCallInfo callInfo : configDbEntries) {
					// deserializeCalls expects getters nested as child elements of their setter,
					// so each call's appendXML output must keep that shape.
					callInfo.appendXML(sb, TAB + TAB + TAB);
				}
				XXVMBuilder.appendToSBUtils(sb, SEP, TAB, TAB
					, "<", "/", "xvm-config-db-type", ">");
			}
		}

		XXVMBuilder.appendToSBUtils(sb, SEP, TAB, "<", "/", "config-db-hierarchy", ">");
		return sb.toString();
	}

	@Override
	public void restoreState(Element hierarchyElement, IProject project, String hierarchyName) {
		// Rebuilds the whole builder map from a saved hierarchy element and replaces the builder's
		// calls with it.
		NodeList nodeList = hierarchyElement.getChildNodes();
		if (nodeList == null) {
			return;
		}

		//init map
		Map<String, List<IXXVMConfigDBSetGetCallInfo>> readConfigDBCallsMap = new LinkedHashMap<>();
		// Every category label gets an empty list up front, except the HIDE_READ_ONLY_SETTERS
		// constant, so categories missing from the XML still appear; the LinkedHashMap keeps the
		// enum's declaration order as the root order.
		Arrays.asList(ConfigDBViewFilters.values()).forEach(t -> {
			if (t != ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS) {
				readConfigDBCallsMap.put(t.getLabel(), new LinkedList<>());
			}
		});

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node != null && Node.ELEMENT_NODE == node.getNodeType()) {
				if ("xvm-config-db-type".equals(node.getNodeName())) {
					Node configDBTypeAtr = node.getAttributes()
							.getNamedItem("config-db-type");

					// A missing attribute, or the literal text "null", stops the whole restore.
					if (configDBTypeAtr == null
							|| "null".equals(configDBTypeAtr.getNodeValue())) {
						throw new IllegalStateException("Unknown to compute");
					}
					String configDBType = configDBTypeAtr.getNodeValue();
					// Only the three upper-case names written by serializeConfigDB are accepted;
					// any other value throws, and the builder keeps its old calls because
					// loadConfigDBCalls is never reached.
					switch (configDBType) {
						case "SETTERS_WITHOUT_GETTERS":

							deserializeCalls(node.getChildNodes(),
									readConfigDBCallsMap.get(ConfigDBViewFilters.SETTERS_WITHOUT_GETTERS.getLabel()), project);
							break;

						case "GETTERS_WITHOUT_SETTERS":

							deserializeCalls(node.getChildNodes(),
									readConfigDBCallsMap.get(ConfigDBViewFilters.GETTERS_WITHOUT_SETTERS.getLabel()), project);
							break;

						case "SETTERS_AND_GETTERS":

							deserializeCalls(node.getChildNodes(),
									readConfigDBCallsMap.get(ConfigDBViewFilters.SETTERS_AND_GETTERS.getLabel()), project);
							break;

						default:
							throw new IllegalStateException("Unknown Config DB Type!");
					}
				}
			}
		}

		// Reached only when every category parsed without error.
		XXVMBuilder.INSTANCE.loadConfigDBCalls(readConfigDBCallsMap);
	}

	/**
	 * deserializes the config db calls and put them in the config db call list
	 * and put the rights getters in the setters
	 */
	private void deserializeCalls(NodeList configDbNodeList,
								  List<IXXVMConfigDBSetGetCallInfo> configDBCallsList, IProject project) {
		// Empty or missing children leave the list unchanged. Elements with other names are
		// ignored silently.
		if (configDbNodeList == null || configDbNodeList.getLength() == 0) {
			return;
		}
		for (int i = 0; i < configDbNodeList.getLength(); i++) {
			Node configDbSetGetNode = configDbNodeList.item(i);
			if (configDbSetGetNode != null && Node.ELEMENT_NODE == configDbSetGetNode.getNodeType()) {
				NamedNodeMap nnp = configDbSetGetNode.getAttributes();
				if ("xvm-config-db-set".equals(configDbSetGetNode.getNodeName())
						|| "xvm-config-db-get".equals(configDbSetGetNode.getNodeName())) {
					// The element name decides whether a setter or a getter is built, and the call
					// is appended in document order.
					IXXVMConfigDBSetGetCallInfo setterOrSetterCall = createCallInfo(project,
							nnp, "xvm-config-db-set".equals(configDbSetGetNode.getNodeName()));
					// Only top-level calls go into the category list; nested getters are attached
					// to their setter below instead.
					configDBCallsList.add(setterOrSetterCall);

					NodeList childNodes = configDbSetGetNode.getChildNodes();
					if (childNodes == null || childNodes.getLength() == 0) continue;

					// Each nested element must be a getter and its parent must be a setter;
					// otherwise the restore fails with an exception.
					for (int j = 0; j < childNodes.getLength(); j++) {
						Node node = childNodes.item(j);

						if (node != null && Node.ELEMENT_NODE == node.getNodeType()) {
							if (!"xvm-config-db-get"
									.equals(node.getNodeName())) {
								throw new IllegalStateException("Unknown evaluation for deserialization of getter");
							}

							IXXVMConfigDBSetGetCallInfo getterCall = createCallInfo(project, node.getAttributes(), false);

							if (setterOrSetterCall instanceof IXXVMConfigDBSetCallInfo) {
								if (getterCall instanceof IXXVMConfigDBGetCallInfo) {
									((IXXVMConfigDBSetCallInfo) setterOrSetterCall).addGetter((IXXVMConfigDBGetCallInfo) getterCall);
								} else {
									throw new IllegalStateException("Unknown function call for getter");
								}
							} else {
								throw new IllegalStateException("Unknown associated setter for getter");
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String getLabelFor(HistoryItem item) {
		if (item == null) return "";

		String[] split = DVTStringUtil.splitLiteral(".", item.getText());
		StringBuilder sb = new StringBuilder()
				.append("[")
				.append(item.getProject().getName())
				.append("] ")
				.append(split[split.length - 1])
				.append(" [UVM Elaboration Model]");
		return sb.toString();
	}

	/**
	 * Turns one element's attributes into a call info. Eight attributes are required, create-call
	 * is optional, and named-element and is-read-only are read only for setters.
	 */
	private IXXVMConfigDBSetGetCallInfo createCallInfo(IProject project, NamedNodeMap nnp, boolean isSetter) {
		Node methodElementNode = nnp.getNamedItem("method-element");
		Node contextNode = nnp.getNamedItem("context");
		Node createCallNode = nnp.getNamedItem("create-call");
		Node parameterizedTypeNode = nnp.getNamedItem("parameterized-type");
		Node instNameNode = nnp.getNamedItem("inst-name");
		Node fieldNameNode = nnp.getNamedItem("field-name");
		Node valueNode = nnp.getNamedItem("value");
		Node idEvaluationNode = nnp.getNamedItem("id-evaluation");
		Node isXVMPathNode = nnp.getNamedItem("is-xvm-path");
		// Getters never read these two attributes, even if the XML has them.
		Node namedElementNode = isSetter ? nnp.getNamedItem("named-element") : null;
		Node isReadOnlySetterNode = isSetter ? nnp.getNamedItem("is-read-only") : null;

		if (methodElementNode == null
				|| contextNode == null
				|| parameterizedTypeNode == null
				|| instNameNode == null
				|| fieldNameNode == null
				|| valueNode == null
				|| idEvaluationNode == null
				|| isXVMPathNode == null) {
			throw new IllegalStateException("Unable to deserialize attributes of config db calls");
		}

		String methodElementRef = methodElementNode.getNodeValue();
		String context = contextNode.getNodeValue();
		String parameterizedType = parameterizedTypeNode.getNodeValue();
		String instName = instNameNode.getNodeValue();
		String fieldName = fieldNameNode.getNodeValue();
		String value = valueNode.getNodeValue();
		// A non-numeric id-evaluation makes parseInt throw and ends the restore.
		int idEvaluation = Integer.parseInt(idEvaluationNode.getNodeValue());
		boolean isXVMPath = Boolean.parseBoolean(isXVMPathNode.getNodeValue());
		// A missing is-read-only attribute means the setter is not read-only.
		boolean isReadOnlySetter = Boolean.parseBoolean(isReadOnlySetterNode != null ? isReadOnlySetterNode.getNodeValue() : "false");
		IRfNamedElement stubSetterCall = null;
		// When the named-element path cannot be read back, the stub element stays null instead of
		// failing.
		if (namedElementNode != null) {
			RfElementPath deserialize = RfElementPath.fromString(namedElementNode.getNodeValue(), XVlogConfigDBViewContributorCommon.class);
			if (deserialize != null) {
				stubSetterCall = deserialize.toNamedElement(project);
			}
		}

		RfElementPath from = RfElementPath.fromString(methodElementRef, XVlogConfigDBViewContributorCommon.class);
		// The method reference is resolved against the given project; anything that is not a
		// method element is rejected below.
		IRfNamedElement method = from.toNamedElement(project);

		if (!(method instanceof IRfMethodElement)) {
			throw new IllegalStateException("Unable to compute method element for ");
		}

		// Uses the saved create-call location when present, otherwise the method's own source
		// location. The parser path is set only when a location was found.
		GoToInfo callGotoInfo = createCallNode != null ? IXSerializedModelUtils.parseGoToInfo(createCallNode.getNodeValue()) : GoToInfo.sourceOf(method);
		ParserPath callParserPath = null;
		if (callGotoInfo != null) callParserPath = new ParserPath(callGotoInfo.filePath);

		IXXVMConfigDBSetGetCallInfo setterCallInfo = null;
		// Setters carry the stub element and read-only flag; getters are built with false in that
		// flag position.
		if (isSetter) {
			setterCallInfo = new XXVMConfigDBSetValueHolderCallInfo((IRfMethodElement) method, null, callParserPath, parameterizedType, context, instName,
					fieldName, value, callGotoInfo, stubSetterCall, isReadOnlySetter, isXVMPath);
		} else {
			setterCallInfo = new XXVMConfigDBGetValueHolderCallInfo((IRfMethodElement) method, null, callParserPath, parameterizedType, context, instName,
					fieldName, value, callGotoInfo, false, isXVMPath);
		}

		// The evaluation id drives the sort in collectCallInfos and the numbers shown by
		// describeCallInfos.
		setterCallInfo.setIdEvaluation(idEvaluation);

		return setterCallInfo;
	}

	@Override
	public void refreshCache() {
		XXVMBuilder.INSTANCE.deepCleanXVMConfigDBElements();
	}

	@Override
	public void activate() {
		// The calls are read from the builder, which the elaboration refills; nothing to prepare.
	}

	@Override
	public String getElementLabel(Object modelElement) {
		// Category roots wrap plain label strings, so those are shown as they are; calls use their
		// toString, and anything else gets an empty label.
		if (modelElement instanceof String) {
			return (String) modelElement;
		} else if (modelElement instanceof AbstractXXVMConfigDBSetGetCallInfo) {
			return ((AbstractXXVMConfigDBSetGetCallInfo) modelElement).toString();
		}
		return "";
	}

	@Override
	public List<TreePath> getRootPaths(IProgressMonitor monitor, IProject project,
									   List<ConfigDBViewFilters> filters, boolean bySources) {

		if (!isApplicableTo(project)) return null;

		if (!loaded)
			return null;

		if (monitor.isCanceled()) return null;
		Map<String, List<IXXVMConfigDBSetGetCallInfo>> configDBCalls = XXVMBuilder.INSTANCE.getConfigDBCalls();
		// One non-empty category is enough to build the tree.
		boolean empty = true;
		for (Map.Entry<String, List<IXXVMConfigDBSetGetCallInfo>> entry : configDBCalls.entrySet()) {
			if (entry.getValue().isEmpty()) continue;

			empty = false;
			break;
		}

		if (empty) {
			return Collections.emptyList();
		}
		int currentInsertionIndex = 0;

		// Flat mode is used when the tree is not grouped by sources.
		if (!bySources) {
			return buildTreePaths(monitor, project, filters);
		}

		List<TreePath> initialTreePathsList = new ArrayList<>();
		for (Map.Entry<String, List<IXXVMConfigDBSetGetCallInfo>> entry : configDBCalls.entrySet()) {
			String filter = entry.getKey();
			ConfigDBViewFilters configDBFilter = ConfigDBViewFilters.valueOf(DVTStringUtil.replaceAll2(spacePattern, filter.toUpperCase(), "_"));

			// skip unknown categories and those hidden by the active view filters
			if (configDBFilter == null || filters.contains(configDBFilter)) continue;

			// The insertion index counts only shown categories, so it matches filterIndex - 1 in
			// findTreePathByOrder; with the first of three categories hidden, the other two get
			// indexes 0 and 1.
			TreePath parentTreePath = TreePath.appendSegment(TreePath.ROOT,
					filter, currentInsertionIndex++);
			parentTreePath.setElement(new DVTTreeElementWrapper(filter));
			initialTreePathsList.add(parentTreePath);
		}

		// This root comes after all category roots and uses the next index.
		if (contentFiltered) {
			final String contentFilteredString = "Elements filtered By Content Filters";
			TreePath parentTreePath = TreePath.appendSegment(TreePath.ROOT,
					contentFilteredString, currentInsertionIndex++);
			parentTreePath.setElement(new DVTTreeElementWrapper(contentFilteredString));
			initialTreePathsList.add(parentTreePath);
		}

		return initialTreePathsList;
	}

	private List<TreePath> buildTreePaths(IProgressMonitor monitor, IProject project,
										  List<ConfigDBViewFilters> filters) {
		int currentInsertionIndex = 0;

		List<TreePath> initialTreePathsList = new LinkedList<>();

		List<IXXVMConfigDBSetGetCallInfo> callInfos = collectCallInfos(monitor, filters);

		for (IXXVMConfigDBSetGetCallInfo callInfo : callInfos) {
			TreePath path = TreePath.appendSegment(TreePath.ROOT,
					callInfo.toString(), currentInsertionIndex++, ConfigDBViewModel.PATH_COMPARATOR);
			DVTTreeElementWrapper treeWrapper = new DVTTreeElementWrapper(callInfo);
			treeWrapper.setProject(project);
			path.setElement(treeWrapper);
			initialTreePathsList.add(path);
		}

		return initialTreePathsList;
	}

	protected List<IXXVMConfigDBSetGetCallInfo> collectCallInfos(IProgressMonitor monitor,
																 List<ConfigDBViewFilters> filters) {
		List<IXXVMConfigDBSetGetCallInfo> callInfos = new ArrayList<>();
		for (Map.Entry<String, List<IXXVMConfigDBSetGetCallInfo>> entry : XXVMBuilder.INSTANCE
				.getConfigDBCalls().entrySet()) {
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}
			String filter = entry.getKey();
			ConfigDBViewFilters configDBFilter = ConfigDBViewFilters
					.valueOf(DVTStringUtil.replaceAll2(spacePattern, filter.toUpperCase(), "_"));

			// skip unknown categories and those hidden by the active view filters
			if (configDBFilter == null || filters.contains(configDBFilter)) continue;

			for (IXXVMConfigDBSetGetCallInfo childCallInfo : entry.getValue()) {
				// Only calls in the category lists are checked for content filtering; getters
				// added below are not checked.
				if (contentFiltered) {
					if (childCallInfo.isFilteredByContent())
						continue;
				}

				if (monitor.isCanceled()) {
					return Collections.emptyList();
				}
				callInfos.add(childCallInfo);
				// Only the setters-and-getters category appends each setter's getters right after
				// it.
				if (configDBFilter != ConfigDBViewFilters.SETTERS_AND_GETTERS) continue;

				// the setter's associated getters are put right after it
				if (childCallInfo instanceof IXXVMConfigDBSetCallInfo) {
					IXXVMConfigDBSetCallInfo setterCallInfo = ((IXXVMConfigDBSetCallInfo) childCallInfo);
					List<IXXVMConfigDBGetCallInfo> getterCallInfos = setterCallInfo.getGetters();
					for (IXXVMConfigDBGetCallInfo getterCallInfo : getterCallInfos) {
						if (monitor.isCanceled()) return Collections.emptyList();

						callInfos.add(getterCallInfo);
					}
				} else {

					// In that category every top-level entry must be a setter.
					throw new IllegalStateException("Illegal Element for root element for multiple associated getters");
				}
			}
		}

		// Sorts in ascending evaluation id order; for example, ids 5, 2, 9 become 2, 5, 9. The
		// sort is stable, so equal ids keep their insertion order.
		Collections.sort(callInfos,
				(IXXVMConfigDBSetGetCallInfo o1, IXXVMConfigDBSetGetCallInfo o2) -> o1.getIdEvaluation()
						- o2.getIdEvaluation()
		);

		return callInfos;
	}

	@Override
	public synchronized List<Object> getChildElements(Object inputElement, IProject project, IProgressMonitor monitor,
													  boolean hideReadOnlySetters) {

		if (!isApplicableTo(project)) return null;
		if (monitor.isCanceled()) return null;
		//the configDB Elements..
		Map<String, List<IXXVMConfigDBSetGetCallInfo>> configDBCalls = XXVMBuilder.INSTANCE.getConfigDBCalls();
		if (configDBCalls == null || configDBCalls.isEmpty()) {
			return null;
		}

		boolean empty = true;
		for (Map.Entry<String, List<IXXVMConfigDBSetGetCallInfo>> entry : configDBCalls.entrySet()) {
			if (entry.getValue().isEmpty()) continue;

			empty = false;
			break;
		}

		if (empty) {
			return null;
		}

		if (!(inputElement instanceof DVTTreeElementWrapper)) {
			return null;
		}

		// Category roots built by getRootPaths wrap a String, which is used directly as the map
		// key below.
		Object preCastedInputElement = ((DVTTreeElementWrapper) inputElement).getRfElement();
		if (!(preCastedInputElement instanceof String)) {
			return null;
		}

		List<IXXVMConfigDBSetGetCallInfo> callInfos = configDBCalls.get(preCastedInputElement);
		if (callInfos == null || callInfos.isEmpty()) {
			return null;
		}

		List<Object> children = new ArrayList<>();

		for (int i = 0; i < callInfos.size(); i++) {
			if (monitor.isCanceled()) {
				return children;
			}
			IXXVMConfigDBSetGetCallInfo callInfo = callInfos.get(i);
			// A hidden read-only setter is skipped together with its getters, because the loop
			// continues before they are added.
			if (hideReadOnlySetters
					&& callInfo instanceof IXXVMConfigDBSetCallInfo
					&& ((IXXVMConfigDBSetCallInfo) callInfo).isReadOnly()) {
				continue;
			}

			if (contentFiltered) {
				if (callInfo.isFilteredByContent())
					continue;
			}

			DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(callInfo);
			wrapper.setProject(project);

			children.add(wrapper);

			// Getters follow their setter in the child list, which is the order that
			// findTreePathByOrder counts.
			if (ConfigDBViewFilters.SETTERS_AND_GETTERS.getLabel().equals(preCastedInputElement)) {
				if (callInfo instanceof IXXVMConfigDBSetCallInfo) {
					IXXVMConfigDBSetCallInfo setterCallInfo = ((IXXVMConfigDBSetCallInfo) callInfo);

					setterCallInfo.getGetters().forEach(t -> {
						DVTTreeElementWrapper treeElementWrapper = new DVTTreeElementWrapper(t);
						treeElementWrapper.setProject(project);

						children.add(treeElementWrapper);
					});
				}
			}
		}

		return children;
	}

	@Override
	public void goToInfo(GoToInfoWithRevealType goTo, IInterpreterViews view) {
		if (goTo.getRevealType() == ConfigDBRevealType.REVEAL_ASSOCIATED_GETTERS_FOR_SETTER) {
			revealAssociatedGetters((ConfigDBView) view, goTo);
		} else if (goTo.getRevealType() == ConfigDBRevealType.REVEAL_ASSOCIATED_SETTER_FOR_GETTER) {
			revealAssociatedSetter((ConfigDBView) view, goTo);
		}
	}

	/**
	 * Shows a warning when the call is filtered, not found or not a setter; otherwise it passes
	 * text such as "set [3] | get [7] | get [9]" to updateView.
	 */
	private void revealAssociatedGetters(ConfigDBView view, GoToInfoWithRevealType goTo) {
		IXXVMConfigDBSetGetCallInfo callInfo = findCallInfo(goTo, view.getFilters());

		if (callInfo == placeholderCallInfo) {
			ViewsUtils.showStatusMessage(IStatus.WARNING, "Config DB",
					"The associated setter is filtered from Config DB View.\nPlease deactivate the view filters.");
			return;
		} else if (callInfo == null) {
			ViewsUtils.showStatusMessage(IStatus.WARNING, "Config DB",
					"The selected setter was not found in the Config DB View!");
			return;
		} else if (!(callInfo instanceof IXXVMConfigDBSetCallInfo)) {
			ViewsUtils.showStatusMessage(IStatus.WARNING, "Config DB",
					"The selected function call is not a setter!");
			return;
		}

		List<IXXVMConfigDBGetCallInfo> getters = ((IXXVMConfigDBSetCallInfo) callInfo).getGetters();

		List<IXXVMConfigDBSetGetCallInfo> revealedCallInfos = new ArrayList<>();
		revealedCallInfos.add(callInfo);
		revealedCallInfos.addAll(getters);
		String text = describeCallInfos(revealedCallInfos);
		updateView(view, text);
	}

	/**
	 * A getter without a matched setter is described alone; otherwise the text reads like "get [7]
	 * | set [3]".
	 */
	private void revealAssociatedSetter(ConfigDBView view, GoToInfoWithRevealType goTo) {
		IXXVMConfigDBSetGetCallInfo callInfo = findCallInfo(goTo, view.getFilters());

		if (callInfo == placeholderCallInfo) {
			ViewsUtils.showStatusMessage(IStatus.WARNING, "Config DB",
					"The associated getter is filtered from Config DB View.\nPlease deactivate the view filters.");
			return;
		} else if (callInfo == null) {
			ViewsUtils.showStatusMessage(IStatus.WARNING, "Config DB",
					"The selected getter was not found in the Config DB View!");
			return;
		} else if (!(callInfo instanceof IXXVMConfigDBGetCallInfo)) {
			ViewsUtils.showStatusMessage(IStatus.WARNING, "Config DB",
					"The selected method call is not a getter!");
			return;
		}

		IXXVMConfigDBGetCallInfo getterCall = (IXXVMConfigDBGetCallInfo) callInfo;
		IXXVMConfigDBSetCallInfo setterCall = getterCall.getMatchedSetter();
		if (setterCall == null) {
			String text = describeCallInfos(Arrays.asList(callInfo));
			updateView(view, text);
			return;
		}

		String text = describeCallInfos(Arrays.asList(callInfo, setterCall));
		updateView(view, text);
	}

	/**
	 * Searches every category in map order and returns the first call, or getter of a setter, at
	 * the same file and line. A non-null goTo text must also equal the call's context, or the
	 * top-level call's context must be the literal "null". A match inside a hidden category
	 * returns the placeholder.
	 */
	private IXXVMConfigDBSetGetCallInfo findCallInfo(GoToInfoWithRevealType goTo, List<ConfigDBViewFilters> filters) {
		for (Map.Entry<String, List<IXXVMConfigDBSetGetCallInfo>> entry : XXVMBuilder.INSTANCE.getConfigDBCalls().entrySet()) {
			String filter = entry.getKey();
			ConfigDBViewFilters configDBFilter = ConfigDBViewFilters.valueOf(DVTStringUtil.replaceAll2(spacePattern, filter.toUpperCase(), "_"));

			if (configDBFilter == null) continue;

			boolean filtered = filters.contains(configDBFilter);
			for (IXXVMConfigDBSetGetCallInfo callInfo : entry.getValue()) {
				GoToInfo callInfoGoToInfo = callInfo.getGoToInfo();
				if (callInfoGoToInfo != null
						&& callInfoGoToInfo.filePath.equals(goTo.filePath)
						&& goTo.line == callInfoGoToInfo.line) {
					if (filtered) return placeholderCallInfo;
					// A top-level call at the right location but with a different context does not
					// stop the search; its getters and later calls are still checked.
					if (goTo.text == null
							|| "null".equals(callInfo.getContext())
							|| goTo.text.equals(callInfo.getContext())) return callInfo;
				}
				if (callInfo instanceof IXXVMConfigDBSetCallInfo) {
					List<IXXVMConfigDBGetCallInfo> getters = ((IXXVMConfigDBSetCallInfo) callInfo).getGetters();
					for (IXXVMConfigDBGetCallInfo getter : getters) {
						// For getters, the context is checked before the location, and the literal
						// "null" context is not accepted here.
						if (goTo.text == null
								|| goTo.text.equals(getter.getContext())) {
							GoToInfo getterGoToInfo = getter.getGoToInfo();
							if (getterGoToInfo != null
									&& goTo.filePath.equals(getterGoToInfo.filePath)
									&& goTo.line == getterGoToInfo.line) {
								if (filtered) return placeholderCallInfo;
								return getter;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Receives the text built by describeCallInfos for the revealed calls.
	 */
	protected abstract void updateView(ConfigDBView view, String text);

	/**
	 * Joins the calls as "set [id]" or "get [id]" separated by " | ", with no trailing separator;
	 * for example, a setter with id 3 and a getter with id 7 give "set [3] | get [7]".
	 */
	private static String describeCallInfos(List<IXXVMConfigDBSetGetCallInfo> callInfos) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < callInfos.size(); i++) {
			IXXVMConfigDBSetGetCallInfo callInfo = callInfos.get(i);
			sb.append(callInfo instanceof IXXVMConfigDBSetCallInfo ? "set" : "get")
					.append(" ")
					.append("[")
					.append(callInfo.getIdEvaluation())
					.append("]");
			if (i != callInfos.size() - 1) {
				sb.append(" | ");
			}
		}

		return sb.toString();
	}

	@Override
	public TreePath findGoToPath(GoToInfo goToInfo, IRfNamedElement elementToReveal) {
		// Finds the open view by the contributor id and returns null unless it is a ConfigDBView.
		IViewPart id = ViewsUtils.getViewById(getContributorId(), false);
		if (!(id instanceof ConfigDBView)) return null;

		return findGoToPathInViews(goToInfo, (ConfigDBView) id, elementToReveal);
	}

	@Override
	public TreePath findGoToPathInViews(GoToInfo goToInfo, IInterpreterViews _covView,
										IRfNamedElement elementToReveal) {

		// The go-to must carry a reveal type and the view must be a ConfigDBView, otherwise an
		// exception is thrown. An empty builder map returns null before the view type is checked.
		if (!(goToInfo instanceof GoToInfoWithRevealType)) {
			throw new IllegalStateException("Unknown received element for reveal element");
		}

		if (XXVMBuilder.INSTANCE.getConfigDBCalls().isEmpty()) {
			return null;
		}

		if (!(_covView instanceof ConfigDBView)) {
			throw new IllegalStateException("Unknown provided view part " + _covView);
		}

		// Only the plain getter and setter reveals produce a tree path.
		if (((GoToInfoWithRevealType) goToInfo).getRevealType() != ConfigDBRevealType.REVEAL_GETTER
				&& ((GoToInfoWithRevealType) goToInfo).getRevealType() != ConfigDBRevealType.REVEAL_SETTER) {
			return null;
		}

		ConfigDBView cowView = (ConfigDBView) _covView;
		return getRevealTreePath(cowView, (GoToInfoWithRevealType) goToInfo);
	}

	private TreePath getRevealTreePath(ConfigDBView cowView, GoToInfoWithRevealType goToInfo) {
		// Exec sort shows the flat, id-sorted list, so the flat search is used; any other sort
		// kind uses the category tree.
		if (cowView.getSortKind() == ConfigDBSortKind.EXEC_SORT) {
			return findExecSortedPath(cowView, goToInfo);
		} else {
			return findTreePathByOrder(cowView, goToInfo);
		}
	}

	/**
	 * Finds the category and child position of the call at the go-to file and line, using the same
	 * matching rules as findCallInfo. It returns TreePath.ROOT when the match is in a hidden
	 * category and null when nothing matches. Both counters are 1-based until buildTreePath
	 * converts them.
	 */
	private TreePath findTreePathByOrder(ConfigDBView cowView, GoToInfoWithRevealType goToInfo) {
		List<ConfigDBViewFilters> filters = cowView.getFilters();

		Map<String, List<IXXVMConfigDBSetGetCallInfo>> configDBCalls = XXVMBuilder.INSTANCE.getConfigDBCalls();
		int filterIndex = 0;
		for (Map.Entry<String, List<IXXVMConfigDBSetGetCallInfo>> entry : configDBCalls.entrySet()) {
			String filter = entry.getKey();
			ConfigDBViewFilters configDBFilter = ConfigDBViewFilters
					.valueOf(DVTStringUtil.replaceAll2(spacePattern, filter.toUpperCase(), "_"));
			if (configDBFilter == null) continue;

			boolean filtered = filters.contains(configDBFilter);
			// Incremented only for shown categories, matching the by-sources roots, which skip
			// hidden categories.
			if (!filtered) filterIndex++;
			int callInfoIndex = 0;

			List<IXXVMConfigDBSetGetCallInfo> callInfos = entry.getValue();
			for (int i = 0; i < callInfos.size(); i++) {
				// The counter also advances for each getter listed under a setter; for example,
				// setter A with getters g1 and g2, then setter B, gives A=1, g1=2, g2=3, B=4.
				callInfoIndex++;
				IXXVMConfigDBSetGetCallInfo callInfo = callInfos.get(i);

				GoToInfo callInfoGoTo = callInfo.getGoToInfo();
				if (callInfoGoTo != null
						&& goToInfo.filePath.equals(callInfoGoTo.filePath)
						&& goToInfo.line == callInfoGoTo.line) {
					if (filtered) return TreePath.ROOT;
					if (goToInfo.text == null
							|| "null".equals(callInfo.getContext())
							|| goToInfo.text.equals(callInfo.getContext())) {
						return buildTreePath(filterIndex, filter, callInfoIndex, callInfo);
					}
				}
				// Getters are searched only in the category labelled "Setters and Getters", which
				// is the only category whose children include them.
				if ("Setters and Getters".equals(filter)
						&& callInfo instanceof IXXVMConfigDBSetCallInfo) {
					IXXVMConfigDBSetCallInfo setterCallInfo = (IXXVMConfigDBSetCallInfo) callInfo;
					List<IXXVMConfigDBGetCallInfo> associatedGetters = setterCallInfo.getGetters();
					for (int j = 0; j < associatedGetters.size(); j++) {
						callInfoIndex++;
						IXXVMConfigDBGetCallInfo getterCallInfo = associatedGetters.get(j);

						if (goToInfo.text != null && !goToInfo.text.equals(getterCallInfo.getContext())) continue;

						GoToInfo getterCallInfoGoTo = getterCallInfo.getGoToInfo();
						if (getterCallInfoGoTo != null
								&& goToInfo.filePath.equals(getterCallInfoGoTo.filePath)
								&& goToInfo.line == getterCallInfoGoTo.line) {
							if (filtered) return TreePath.ROOT;
							return buildTreePath(filterIndex, filter, callInfoIndex, getterCallInfo);
						}
					}
				}
			}

		}
		return null;
	}

	private TreePath buildTreePath(int filterIndex, String filter, int callInfoIndex, IXXVMConfigDBSetGetCallInfo callInfo) {
		// Converts both 1-based counters to the 0-based indexes the tree uses, so index 4 becomes
		// child position 3.
		TreePath filterPath = TreePath.appendSegment(TreePath.ROOT, filter, filterIndex - 1);
		filterPath.setElement(new DVTTreeElementWrapper(filter));

		TreePath callInfoPath = TreePath.appendSegment(filterPath, callInfo.toString(), callInfoIndex - 1);
		callInfoPath.setElement(new DVTTreeElementWrapper(callInfo));

		return callInfoPath;
	}

	private TreePath findExecSortedPath(ConfigDBView cowView, GoToInfoWithRevealType goToInfo) {
		// The progress monitor used here is never cancelled, so the full sorted list is searched.
		// The row index is the position in that list, and only file and line are compared, not
		// context. When nothing matches, the root is returned.
		List<IXXVMConfigDBSetGetCallInfo> callInfos = collectCallInfos(new NullProgressMonitor(), cowView.getFilters());

		for (int i = 0; i < callInfos.size(); i++) {
			IXXVMConfigDBSetGetCallInfo configDBCallInfo = callInfos.get(i);

			GoToInfo callInfoGoTo = configDBCallInfo.getGoToInfo();
			if (callInfoGoTo != null
					&& goToInfo.filePath.equals(callInfoGoTo.filePath)
					&& goToInfo.line == callInfoGoTo.line) {
				TreePath createCallPath = TreePath.appendSegment(TreePath.ROOT, configDBCallInfo.toString(), i);
				createCallPath.setElement(new DVTTreeElementWrapper(configDBCallInfo));

				return createCallPath;
			}
		}
		return TreePath.ROOT;
	}

	@Override
	public List<BreadcrumbSegment> getBreadcrumbs(IXXVMConfigDBSetGetCallInfo selectedGetter, IProject project, IFile containingFile) {
		// The context is a dot-separated component path; for example, "env.agent" is walked from
		// the root component to env and then to agent under it, adding one segment per name.
		String[] deserialize = DVTStringUtil.splitLiteral(".", selectedGetter.getContext());
		if (deserialize == null || deserialize.length == 0) {
			return null;
		}

		// Without a root component there is nothing to walk, so no breadcrumbs are made.
		IXXVMComponent root = (XXVMComponent) XXVMBuilder.INSTANCE.getXVMRootComponent();
		if (root == null) {
			return null;
		}

		List<BreadcrumbSegment> segments = new ArrayList<>();

		IXXVMComponent component = root;
		for (String compName : deserialize) {
			component = (IXXVMComponent) VlogVHBreadcrumbUtils.getInstance().findFirstXVMComponentOccurence(component, compName);
			segments.add(new BreadcrumbSegment(component));
		}

		// Returns null when the last lookup finds nothing, or when the last component's class is
		// not declared in the containing file.
		if (component == null) return null;

		boolean comp = VlogVHBreadcrumbUtils.getInstance().checkClassExistsInFile(project, containingFile, component.getDeclaration());
		if (!comp) {
			return null;
		}

		return segments;
	}

	@Override
	public boolean isApplicableTo(IProject project) {
		// This check gates both getRootPaths and getChildElements for the project.
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376");
	}

	@Override
	public boolean isSelectable(Object element, Object preCastedElement, StringMatcher matcher) {
		// No element here is ever matched by the string matcher.
		return false;
	}
}
