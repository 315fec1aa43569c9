/*
 * Connects the factory overrides view to the override model held by the XXVMBuilder.INSTANCE
 * singleton, for the Verilog language kind. fillSettings and serializeHierarchy write the model as
 * XML. restoreState and parseOverrideGroups read that XML back into a map keyed by "Direct",
 * "Chain" and "Unused". During restore, each override keeps the names of the objects it applies to
 * as pending notes. rebuild must run afterwards to turn those notes into objects, and getChildren,
 * findGoToPath and adaptElement depend on the result. getRoots, getChildren and findGoToPath all
 * walk the same map in its iteration order, so tree positions agree only while that order stays
 * fixed.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.factory.overrides.DVTXFactoryOverridesLabelProvider;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesViewFilters;
import ro.evvono.dvt.ui.views.factory.overrides.IXFactoryOverridesContributor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.interpreter.views.factory.overrides.XXVMFactoryOverrideElement;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

/**
 * Holds no override data of its own: every read and write of the model goes through
 * XXVMBuilder.INSTANCE, so all instances of subclasses see one shared model.
 */
public abstract class XVlogFactoryOverridesViewContributorCommon implements IXFactoryOverridesContributor {

    /**
     * One provider instance is shared by all rows, and getLabelProvider returns it whatever object
     * is passed.
     */
    protected DVTXFactoryOverridesLabelProvider labelProvider = new DVTXFactoryOverridesLabelProvider();

    /**
     * Written by setStatus and setRefreshing, cleared by refresh, and reported back by hasFailed.
     */
    protected boolean enabled;
    /**
     * Gates getRoots: while this is false, getRoots returns null. refresh sets it to false.
     */
    protected boolean loaded;

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    @Override
    public String getContributorId() {
        return "ro.evvono.dvt.ui.views.FactoryOverridesView";
    }

    @Override
    public boolean adaptsTo(Object element) {
        // Accepts any element, null included.
        return true;
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider(Object obj) {
        return labelProvider;
    }

    @Override
    public String getComment(Object obj) {
        return null;
    }

    @Override
    public boolean hasFailed() {
        // Reports the flag last written by setStatus, setRefreshing or refresh, so whichever of
        // these ran last decides the answer.
        return enabled;
    }

    @Override
    public void setStatus(boolean val) {
        enabled = val;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        enabled = refreshing;
    }

    @Override
    public void refresh() {
        // Resets only the two flags. The override map in the builder is left as it is.
        enabled = false;
        loaded = false;
    }

    @Override
    public void fillSettings(Map<String, String> hierarchyDataMap, String projectPrefix) {

        // build the hierarchy data
        Map<String, List<IXXVMFactoryOverrideElement>> data = XXVMBuilder.INSTANCE.getFactoryOverrides();
        // A missing map, or one with no keys at all, aborts with IllegalStateException before
        // anything is put into hierarchyDataMap.
        if (data == null || data.isEmpty()) {
            throw new IllegalStateException("Unable to compute UVM Factory Overrides Data!");
        }

        // Looks for the first type with at least one override. For example, {Direct=[], Chain=[],
        // Unused=[]} leaves isEmpty true.
        boolean isEmpty = true;
        for (Entry<String, List<IXXVMFactoryOverrideElement>> entry : data.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                isEmpty = false;
                break;
            }
        }

        if (isEmpty) {
            // When every type list is empty, the EMPTY_HIERARCHY marker is stored under the
            // contributor id instead of XML, so a later restore sees no type elements.
            hierarchyDataMap.put(getContributorId(), XVMBuildPhaseXMLParser.EMPTY_HIERARCHY);
        } else {
            hierarchyDataMap.put(getContributorId(), serializeHierarchy());
        }
    }

    /**
     * xml serialize the Factory Overrides hierarchy
     */
    private String serializeHierarchy() {
        // Output shape: a root element, then one xvm-factory-override-type element per map key,
        // each holding the XML that appendXml writes for its overrides, then the closing root tag.
        StringBuilder sb = new StringBuilder();

        XXVMBuilder.appendToSBUtils(sb, "\n", "\t", "<", "factory-overrides-hierarchy", ">");

        Map<String, List<IXXVMFactoryOverrideElement>> map = XXVMBuilder.INSTANCE.getFactoryOverrides();
        // Reads the map again from the builder. A null map aborts the whole serialization with
        // IllegalStateException.
        if (map == null) {
            throw new IllegalStateException("Unknown to serialize null factory overrides map!");
        }

        // number the overrides so that chained overrides can refer to them by id
        int id = 1;
        // Ids run across all types in map order and start at 1, so each listed override gets a
        // distinct number. For example, two Direct overrides get 1 and 2, and the first Chain
        // override gets 3. Every id is set before any element is written.
        for (Entry<String, List<IXXVMFactoryOverrideElement>> override : map.entrySet()) {
            for (IXXVMFactoryOverrideElement fo : override.getValue()) {
                fo.setId(id++);
            }
        }

        for (Entry<String, List<IXXVMFactoryOverrideElement>> entry : map.entrySet()) {
            String factoryOvType = entry.getKey();
            List<IXXVMFactoryOverrideElement> foList = entry.getValue();

            // The opening tag is left unclosed on purpose, so the next step can choose between
            // "/>" for an empty list and ">" followed by children. The attribute value is quoted
            // with single quotes.
            XXVMBuilder.appendToSBUtils(sb, "\n", "\t", "\t", "<", "xvm-factory-override-type", " ", "factory-override-type", "=", "'", factoryOvType, "'");
            if (foList == null) {
                throw new IllegalStateException("Unknown to serialize null factory overrides list!");
            }

            // A type with no overrides becomes a self-closing element, which restoreState reads
            // back as an empty group.
            if (foList.isEmpty()) {
                XXVMBuilder.appendToSBUtils(sb, "/", ">");
            } else {
                XXVMBuilder.appendToSBUtils(sb, ">");
                for (IXXVMFactoryOverrideElement fo : foList) {
                    fo.appendXml(sb, "\t\t");
                    // Each override is followed directly by its chain neighbours, written with the
                    // same indent inside the same type element.
                    fo.getChainNeighbours().forEach(duplicate -> duplicate.appendXml(sb, "\t\t"));
                }
                XXVMBuilder.appendToSBUtils(sb, "\n", "\t", "\t", "<", "/", "xvm-factory-override-type", ">");
            }
        }

        // The closing root tag ends with a newline.
        XXVMBuilder.appendToSBUtils(sb, "\n", "\t", "<", "/", "factory-overrides-hierarchy", ">", "\n");

        return sb.toString();
    }

    @Override
    public void restoreState(Element rootElement, IProject project, String rootName) {
        // The child list also contains text and whitespace nodes, which is why only element nodes
        // are handled below.
        NodeList factoryTypeList = rootElement.getChildNodes();
        if (factoryTypeList == null) {
            return;
        }
        // Insertion order matters. getRoots numbers roots in this order, findGoToPath counts
        // parent indexes in it, and findElementByIndex searches in it. All three keys exist even
        // when the XML lacks a type, and in that case they hold empty lists.
        Map<String, List<IXXVMFactoryOverrideElement>> factoryOverrides = new LinkedHashMap<>();
        // we want to preserve the order of Direct, Chain and Unused inside the factoryOverrides map
        factoryOverrides.put("Direct", new LinkedList<>());
        factoryOverrides.put("Chain", new LinkedList<>());
        factoryOverrides.put("Unused", new LinkedList<>());

        for (int i = 0; i < factoryTypeList.getLength(); i++) {
            Node factoryNode = factoryTypeList.item(i);
            if (factoryNode != null && Node.ELEMENT_NODE == factoryNode.getNodeType()) {
                if ("xvm-factory-override-type".equals(factoryNode.getNodeName())) {
                    Node factoryTypeAttr = factoryNode.getAttributes().getNamedItem("factory-override-type");
                    // A missing attribute and the literal text "null" are treated the same way:
                    // both are logged as an unknown type.
                    if (factoryTypeAttr != null && !"null".equals(factoryTypeAttr.getNodeValue())) {
                        String factoryType = factoryTypeAttr.getNodeValue();
                        // Every case passes the whole map along, so chain references can be
                        // resolved against overrides from types parsed earlier.
                        switch (factoryType) {
                            case "Direct":
                                NodeList directChildList = factoryNode.getChildNodes();
                                parseOverrideGroups(directChildList, factoryOverrides.get("Direct"), project, rootName, factoryOverrides);

                                break;
                            case "Chain":
                                NodeList chainChildList = factoryNode.getChildNodes();
                                parseOverrideGroups(chainChildList, factoryOverrides.get("Chain"), project, rootName, factoryOverrides);

                                break;

                            case "Unused":
                                NodeList unusedOverridesChild = factoryNode.getChildNodes();
                                parseOverrideGroups(unusedOverridesChild, factoryOverrides.get("Unused"), project, rootName, factoryOverrides);

                                break;

                            // An unrecognised type name is logged and its element is skipped.
                            // Parsing carries on with the next sibling.
                            default:
                                // we do not have other override factory types
                                String errorMessage = DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
                                                "Unknown factory override type ", "factory-override-type", "=\"", factoryType, "\"",
                                                "\n\u2007\n");
                                DVTLogger.INSTANCE.logError(errorMessage);
                                break;
                        }
                    } else {
                        String errorMessage = DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
                                        "Unknown factory override type ", "factory-override-type", " null", "\n\u2007\n");
                        DVTLogger.INSTANCE.logError(errorMessage);
                    }
                }
            }
        }
        // set the from serialized data Factory Overrides model into the model builder
        XXVMBuilder.INSTANCE.loadFactoryOverrides(factoryOverrides);
    }

    /**
     * Appends one override per resolvable xvm-factory-override element to group, in document
     * order. Applied-on children become pending notes, and in-chain children are resolved through
     * their ids. An override whose override type cannot be resolved is logged and dropped,
     * together with all of its children.
     */
    private void parseOverrideGroups(NodeList childList, List<IXXVMFactoryOverrideElement> group, IProject project, String rootName, Map<String, List<IXXVMFactoryOverrideElement>> factoryOverrides) {
        // A type element with no children leaves its group empty.
        if (childList == null || childList.getLength() == 0) {
            return;
        }

        for (int j = 0; j < childList.getLength(); j++) {
            Node child = childList.item(j);
            // Skips whitespace and other non-element nodes between override elements.
            if (Node.ELEMENT_NODE != child.getNodeType()) {
                continue;
            }

            if ("xvm-factory-override".equals(child.getNodeName())) {
                NamedNodeMap attributes = child.getAttributes();
                String fullInsPathString;

                // Each attribute below uses the same fallback for a missing value or the literal
                // "null": an empty string for paths, type names and the obsolete flag, "N/A" for
                // the create call, and -1 for the id.
                Node fullInsPathAttr = attributes.getNamedItem("full-instance-path");
                if (fullInsPathAttr != null && !"null".equals(fullInsPathAttr.getNodeValue())) {
                    fullInsPathString = fullInsPathAttr.getNodeValue();
                } else {
                    fullInsPathString = "";
                }

                String origTypeString;
                Node origTypeAttr = attributes.getNamedItem("original-type-name");
                if (origTypeAttr != null && !"null".equals(origTypeAttr.getNodeValue())) {
                    origTypeString = origTypeAttr.getNodeValue();
                } else {
                    origTypeString = "";
                }

                String overTypeString;
                Node overTypeAttr = attributes.getNamedItem("override-type-name");
                if (overTypeAttr != null && !"null".equals(overTypeAttr.getNodeValue())) {
                    overTypeString = overTypeAttr.getNodeValue();
                } else {
                    overTypeString = "";
                }

                String createCallString;
                Node createCallAttr = attributes.getNamedItem("create-call");
                if (createCallAttr != null && !"null".equals(createCallAttr.getNodeValue())) {
                    createCallString = createCallAttr.getNodeValue();
                } else {
                    createCallString = "N/A";
                }

                String obsoleteString;
                Node obsoleteAttr = attributes.getNamedItem("obsolete");
                if (obsoleteAttr != null && !"null".equals(obsoleteAttr.getNodeValue())) {
                    obsoleteString = obsoleteAttr.getNodeValue();
                } else {
                    obsoleteString = "";
                }

                int id;
                Node idAttr = attributes.getNamedItem("id");
                if (idAttr != null && !"null".equals(idAttr.getNodeValue())) {
                    // A non-numeric id throws NumberFormatException, which is not caught here or
                    // in restoreState.
                    id = Integer.parseInt(idAttr.getNodeValue());
                } else {
                    // Serialized ids start at 1, so -1 never matches any of them.
                    id = -1;
                }

                // Both type names are resolved against the given project. An empty or unknown name
                // can yield null.
                IRfNamedElement originalElem = RfElementPath.fromString(origTypeString, XVlogFactoryOverridesViewContributorCommon.class).toNamedElement(project);
                IRfNamedElement overrElem = RfElementPath.fromString(overTypeString, XVlogFactoryOverridesViewContributorCommon.class).toNamedElement(project);
                // Only the override type is required. When it cannot be resolved, the element is
                // logged with the same message used for a bad type attribute.
                if (overrElem == null) {
                    String errorMessage = DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
                                    "Unknown factory override type ", "factory-override-type", " null", "\n\u2007\n");
                    DVTLogger.INSTANCE.logError(errorMessage);
                } else {
                    XXVMFactoryOverrideElement overrideElement = null;
                    // When the original type cannot be resolved, the raw name string is passed
                    // instead of an element, so the override is still created.
                    if (originalElem != null) {
                        overrideElement = new XXVMFactoryOverrideElement(fullInsPathString, originalElem, overrElem,
                                        IXSerializedModelUtils.parseGoToInfo(createCallString), rootName);
                    } else {
                        overrideElement = new XXVMFactoryOverrideElement(fullInsPathString, origTypeString, overrElem,
                                        IXSerializedModelUtils.parseGoToInfo(createCallString), rootName);
                    }
                    overrideElement.setId(id);
                    // parseBoolean yields true only for "true", ignoring case. The empty fallback
                    // therefore reads as not obsolete.
                    overrideElement.setObsolete(Boolean.parseBoolean(obsoleteString));
                    // The element is added to its group before its children are read. Because
                    // group is a list inside factoryOverrides, a chain entry below can already
                    // find this element and earlier ones by id.
                    group.add(overrideElement);

                    // extract if the override applies on component, object and also in chain
                    NodeList applyingOverChildList = child.getChildNodes();
                    // continue moves on to the next override element, since the element has
                    // already been added.
                    if (applyingOverChildList == null || applyingOverChildList.getLength() == 0) {
                        continue;
                    }

                    for (int k = 0; k < applyingOverChildList.getLength(); k++) {
                        Node applyingOverChild = applyingOverChildList.item(k);
                        if (applyingOverChild != null && Node.ELEMENT_NODE == applyingOverChild.getNodeType()) {
                            // Component and object entries are handled alike; only their full-name
                            // attribute is used.
                            if ("xvm-factory-override-applied-on-component".equals(applyingOverChild.getNodeName())
                                            || "xvm-factory-override-applied-on-object".equals(applyingOverChild.getNodeName())) {
                                String fullName;
                                Node nameAttr = applyingOverChild.getAttributes().getNamedItem("full-name");
                                if (nameAttr != null && !"null".equals(nameAttr.getNodeValue())) {
                                    fullName = nameAttr.getNodeValue();
                                } else {
                                    fullName = "";
                                }

                                // A missing or empty name aborts the whole restore with
                                // IllegalStateException.
                                if ("".equals(fullName)) {
                                    throw new IllegalStateException("Unable to compute component name");
                                }

                                // The builder's counter goes up once per applied-on entry, not
                                // once per override element.
                                XXVMBuilder.INSTANCE.incrementFactoryOverridesCount();
                                // we "promise" to associate to objects in a synchronize mode
                                overrideElement.addNote(fullName);

                            } else if ("xvm-factory-override-in-chain".equals(applyingOverChild.getNodeName())) {
                                Node chainEltAttr = applyingOverChild.getAttributes().getNamedItem("chain-elements");
                                String chainElements;
                                if (chainEltAttr != null && !"null".equals(chainEltAttr.getNodeValue())) {
                                    chainElements = chainEltAttr.getNodeValue();
                                } else {
                                    chainElements = "";
                                }

                                // Ids are separated by "/". For example, "3/7" refers to the
                                // overrides numbered 3 and 7. A part that is not a number throws
                                // NumberFormatException.
                                String[] split = DVTStringUtil.splitLiteral("/", chainElements);
                                if (split == null || split.length == 0) {
                                    throw new IllegalStateException("Unable to compute overrides in chain!");
                                }

                                List<IXXVMFactoryOverrideElement> chainedOverrides = new ArrayList<>();
                                for (int i = 0; i < split.length; i++) {
                                    // A chain can only point to overrides already parsed in this
                                    // map; an unknown id gives null. Ids from a later type element
                                    // are not yet present, so they also give null and are not
                                    // added to the chain.
                                    IXXVMFactoryOverrideElement chained = findElementByIndex(factoryOverrides, Integer.parseInt(split[i]));
                                    if (chained != null) {
                                        chainedOverrides.add(chained);
                                    }
                                }

                                // Only the resolved overrides are passed on, so the chain may be
                                // shorter than the attribute, or even empty.
                                overrideElement.addToChain(chainedOverrides);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search in map order, returning the first element whose id equals index, or null when
     * none does.
     */
    private IXXVMFactoryOverrideElement findElementByIndex(Map<String, List<IXXVMFactoryOverrideElement>> factoryOverrides, int index) {
        Iterator<Entry<String, List<IXXVMFactoryOverrideElement>>> iterator = factoryOverrides.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, List<IXXVMFactoryOverrideElement>> entry = iterator.next();
            // Overrides in the "Unused" group are never returned as chain targets.
            if ("Unused".equals(entry.getKey())) {
                continue;
            }
            for (IXXVMFactoryOverrideElement element : entry.getValue()) {
                if (element.getId() == index) {
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * Turns the names that restoreState stored as notes into the components or objects that each
     * override applies to.
     */
    @Override
    public void rebuild() {
        try {
            Map<String, List<IXXVMFactoryOverrideElement>> overrides = XXVMBuilder.INSTANCE.getFactoryOverrides();
            Map<String, ? extends IXXVMObject> xxvmComponents = XXVMBuilder.INSTANCE.getxComponents();
            Map<String, IXXVMObject> xxvmObjectsOverrided = XXVMBuilder.INSTANCE.getXVMObjectsOverrided();

            for (Entry<String, List<IXXVMFactoryOverrideElement>> entry : overrides.entrySet()) {
                entry.getValue().forEach(foElement -> {
                    foElement.getNotes().forEach(pendingName -> {
                        // A note such as "top.env.agent" is split at dots. Its first segment is
                        // then replaced, giving "uvm_test_top.env.agent" as the lookup key.
                        String[] split = DVTStringUtil.splitLiteral(".", pendingName);
                        // An empty or unsplittable name aborts the pass. The catch below logs it,
                        // and the remaining overrides are not processed.
                        if (split == null || split.length == 0) {
                            throw new IllegalStateException("Unable to compute full name");
                        }

                        // replace the root with uvm_test_top
                        split[0] = "uvm_test_top";
                        String fullName = DVTStringUtil.join(split, ".");
                        // Components are checked first, and the overridden-objects map only when
                        // no component matches. A name matching neither is dropped without any log
                        // entry.
                        if (xxvmComponents.containsKey(fullName)) {
                            foElement.addAppliedTo(xxvmComponents.get(fullName));
                        } else if (xxvmObjectsOverrided.containsKey(fullName)) {
                            foElement.addAppliedTo(xxvmObjectsOverrided.get(fullName));
                        }
                    });

                    // Notes are cleared only after all of them have been visited, so a later
                    // rebuild finds nothing pending for this override.
                    foElement.getNotes().clear();
                });
            }
        } catch (Exception e) {
            // Any failure is logged rather than thrown, so the view keeps whatever links were
            // added before the failure.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Runs after both success and failure.
            XXVMBuilder.INSTANCE.cleanXComponents();
        }
    }

    @Override
    public void activate() {
        // Activating the contributor clears the builder's override elements.
        XXVMBuilder.INSTANCE.deepCleanFactoryOverridesElements();
    }

    @Override
    public List<TreePath> getRoots(IProgressMonitor monitor, List<FactoryOverridesViewFilters> excludedFilters) {
        // Returns null while not loaded or after a cancel, and an empty list when there is nothing
        // to show.
        if (!loaded) {
            return null;
        }

        if (monitor.isCanceled()) {
            return null;
        }

        Map<String, List<IXXVMFactoryOverrideElement>> data = XXVMBuilder.INSTANCE.getFactoryOverrides();
        if (data == null || data.isEmpty()) {
            return Collections.emptyList();
        }

        boolean isEmpty = true;
        for (Entry<String, List<IXXVMFactoryOverrideElement>> entry : data.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                isEmpty = false;
                break;
            }
        }

        if (isEmpty) {
            return Collections.emptyList();
        }

        // ind counts only the roots actually added. Excluded types therefore leave no gap: with
        // Direct excluded, Chain gets index 0.
        int ind = 0;
        List<TreePath> rootPaths = new ArrayList<>();
        Iterator<Entry<String, List<IXXVMFactoryOverrideElement>>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, List<IXXVMFactoryOverrideElement>> entry = iterator.next();
            String ftyOverrideType = entry.getKey();

            // The key is upper-cased to match the enum constant name, so "Chain" looks up CHAIN.
            FactoryOverridesViewFilters factoryFilter = FactoryOverridesViewFilters.valueOf(ftyOverrideType.toUpperCase());
            if (factoryFilter == null || excludedFilters.contains(factoryFilter)) {
                continue;
            }

            // Each root wraps the plain type-name string. getChildren depends on that String
            // payload to find the matching list.
            TreePath rootPath = TreePath.appendSegment(TreePath.ROOT, ftyOverrideType, ind++);
            rootPath.setElement(new DVTTreeElementWrapper(ftyOverrideType));
            rootPaths.add(rootPath);
        }

        return rootPaths;

    }

    /**
     * Returns the factory override elements under the given override type.
     */
    @Override
    public synchronized List<Object> getChildren(Object parentTreepath, IProject project, IProgressMonitor monitor) {
        // The project's feature check gates children as well, not just adaptElement.
        if (!isApplicableTo(project)) {
            return null;
        }

        if (monitor.isCanceled()) {
            return null;
        }

        Map<String, List<IXXVMFactoryOverrideElement>> factoryOverride = XXVMBuilder.INSTANCE.getFactoryOverrides();
        if (factoryOverride == null || factoryOverride.isEmpty()) {
            return null;
        }

        boolean isEmpty = true;
        for (Entry<String, List<IXXVMFactoryOverrideElement>> entry : factoryOverride.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                isEmpty = false;
                break;
            }
        }

        if (isEmpty) {
            return null;
        }

        // The parent must be a wrapper built as in getRoots, holding the type name. Any other
        // parent yields null.
        if (!(parentTreepath instanceof DVTTreeElementWrapper)) {
            return null;
        }

        Object rfElement = ((DVTTreeElementWrapper) parentTreepath).getRfElement();
        if (!(rfElement instanceof String)) {
            return null;
        }

        // A type that is absent from the map, or that has no overrides, yields null rather than an
        // empty list.
        List<IXXVMFactoryOverrideElement> overrides = factoryOverride.get(rfElement);
        if (overrides == null || overrides.isEmpty()) {
            return null;
        }

        List<Object> result = new ArrayList<>();
        for (int i = 0; i < overrides.size(); i++) {
            IXXVMFactoryOverrideElement fo = overrides.get(i);

            // add all the components that fo overrides
            List<IXXVMObject> components = fo.getAppliedTo();
            // Outside "Unused" there is one row per applied object, each wrapping the same
            // override with that object attached. An override with no applied objects gets no row
            // there. For example, override A applied to two objects and B applied to one give
            // three rows. In "Unused", each override is a single row.
            if (!"Unused".equals(rfElement)) {
                for (int j = 0; j < components.size(); j++) {
                    IXXVMObject component = components.get(j);

                    // Cancelling discards the rows collected so far.
                    if (monitor.isCanceled()) {
                        return null;
                    }

                    DVTTreeElementWrapper treeElementWrapper = new DVTTreeElementWrapper(fo);
                    // fo requires an association to component to be completed
                    treeElementWrapper.setAdditionalInfo("object", component);
                    result.add(treeElementWrapper);
                }
            } else {
                result.add(new DVTTreeElementWrapper(fo));
            }
        }

        return result;
    }

    @Override
    public boolean isApplicableTo(IProject project) {
        // Enabled per project through a named feature check on the plugin's splash instance.
        return DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376");
    }

    /**
     * Returns a type-name string as it is, the toString text for an override, or the kind for a
     * component. Anything else, null included, gives an empty string.
     */
    public String getText(Object rfElement) {
        String result = "";
        if (rfElement instanceof String) {
            result = (String) rfElement;
        } else if (rfElement instanceof XXVMFactoryOverrideElement) {
            result = ((XXVMFactoryOverrideElement) rfElement).toString();
        } else if (rfElement instanceof IXXVMComponent) {
            result = ((IXXVMComponent) rfElement).getKind();
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Builds a breadcrumb from the component attached to the selected row and stores it as a
     * session property on the file that defines that component.
     */
    public void setBreadcrumb(IProject project, TreePath path) {
        try {
            Object selectedObject = path.getElement();
            if (!(selectedObject instanceof DVTTreeElementWrapper)) {
                return;
            }

            IDVTElementWrapper elementWrapper = ((DVTTreeElementWrapper) selectedObject);
            Object add = elementWrapper.getAdditionalInfo("object");
            // Only rows carrying a component are handled. Type rows, Unused rows and rows whose
            // attached object is not a component are ignored.
            if (!(add instanceof IXXVMComponent)) {
                return;
            }

            IXXVMComponent xvmComponent = (IXXVMComponent) add;
            GoToInfo definitionInfo = xvmComponent.getDefinitionInfo();
            if (definitionInfo == null) {
                return;
            }

            IFile file = DVTFileUtils.getInstance().getFile(project, definitionInfo.filePath);
            if (file == null) {
                return;
            }

            List<BreadcrumbSegment> breadcrumbSegments = new ArrayList<>();
            // Walks up through parents until reaching null or a type listed in ROOT_NAMES, and
            // that root is not added. Segments are collected from the leaf upward, then reversed.
            // For example, agent under env gives [agent, env], which becomes [env, agent].
            while (xvmComponent != null && !DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(xvmComponent.getType())) {
                breadcrumbSegments.add(new BreadcrumbSegment(xvmComponent));
                xvmComponent = xvmComponent.getParent();
            }

            Collections.reverse(breadcrumbSegments);

            BreadcrumbInput breadcrumbInput = new BreadcrumbInput(project, breadcrumbSegments,
                            VlogVHBreadcrumbUtils.getInstance().getSerializer());
            // setSessionProperty can throw CoreException, which is caught below and logged.
            file.setSessionProperty(IDVTConstants.VhBreadcrumbWrapperName, breadcrumbInput);

        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public boolean isSelectable(Object parent, Object child, StringMatcher stringMatcher) {
        // No row is ever reported as selectable, whatever the matcher.
        return false;
    }

    @Override
    public TreePath findGoToPathInViews(GoToInfo goToInfo, IInterpreterViews views, IRfNamedElement selectedElem) {
        return findGoToPath(goToInfo, selectedElem);
    }

    /**
     * Finds the tree row for a source location. An override matches when its own location equals
     * goToInfo, or when one of its applied objects is defined at goToInfo and selectedElem equals
     * the override's override element. The first match in map order wins.
     */
    @Override
    public TreePath findGoToPath(GoToInfo goToInfo, IRfNamedElement selectedElem) {
        Map<String, List<IXXVMFactoryOverrideElement>> factoryOverrides = XXVMBuilder.INSTANCE.getFactoryOverrides();
        // Unlike the other readers of the map, this method does not check it for null before use.
        if (factoryOverrides.isEmpty()) {
            return null;
        }
        // Starts at -1 and is incremented before use, so the first key gets 0. Every key is
        // counted, empty ones included, which matches getRoots whenever no filter excludes a type.
        int indexInListParent = -1;

        for (Entry<String, List<IXXVMFactoryOverrideElement>> entry : factoryOverrides.entrySet()) {
            indexInListParent++;
            String factoryOverrideType = entry.getKey();

            List<IXXVMFactoryOverrideElement> overrides = entry.getValue();
            if (overrides != null && !overrides.isEmpty()) {
                int indexInList = 0;
                for (int i = 0; i < overrides.size(); i++) {
                    IXXVMFactoryOverrideElement overrideElement = overrides.get(i);
                    GoToInfo overrideElementInfo = overrideElement.getGoToInfo();
                    // An override without its own location is never matched, but its rows are
                    // still counted below.
                    if (overrideElementInfo != null) {
                        boolean isEqual = false;
                        for (IXXVMObject component : overrideElement.getAppliedTo()) {
                            GoToInfo compGoToInfo = component.getDefinitionInfo();
                            if (compGoToInfo != null) {
                                // The file paths are compared null-tolerantly with Objects.equals,
                                // and the line numbers must be equal as well.
                                if (Objects.equals(compGoToInfo.filePath, goToInfo.filePath) && compGoToInfo.line == goToInfo.line) {
                                    if (Objects.equals(selectedElem, overrideElement.getOverrideElement())) {
                                        isEqual = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // && binds tighter than ||, so this reads as isEqual OR (same file AND
                        // same line).
                        if (isEqual || goToInfo.filePath.equals(overrideElementInfo.filePath) && goToInfo.line == overrideElementInfo.line) {
                            String elementText = overrideElement.toString();

                            TreePath parentTreePath = TreePath.appendSegment(TreePath.ROOT, factoryOverrideType, indexInListParent);
                            parentTreePath.setElement(new DVTTreeElementWrapper(factoryOverrideType));

                            // The child index is the row position given by the counting below. For
                            // example, after earlier overrides with two and one applied objects,
                            // this override's first row is index 3.
                            TreePath fTreePath = TreePath.appendSegment(parentTreePath, elementText, indexInList);
                            DVTTreeElementWrapper treeWrapper = new DVTTreeElementWrapper(overrideElement);
                            if (overrideElement.getAppliedTo().isEmpty()) {
                                // do nothing
                            } else {
                                // associate with the first component that fo overrides to be able to fully expand the tree
                                treeWrapper.setAdditionalInfo("object", overrideElement.getAppliedTo().get(0));
                            }

                            fTreePath.setElement(treeWrapper);
                            return fTreePath;
                        }
                    }
                    // Rows are counted the same way getChildren adds them, one per object, or one
                    // per override in "Unused", so indexInList is the row position within the type.
                    indexInList += "Unused".equals(factoryOverrideType) ? 1 : overrideElement.getAppliedTo().size();
                }
            }
        }

        return null;
    }

    @Override
    public String getTitle(HistoryItem item) {
        // A null item gives an empty title.
        if (item == null) {
            return "";
        }
        // Keeps only the last dot-separated part of the item text. For example,
        // "uvm_test_top.env.agent" in project p gives "[p] agent [UVM Elaboration Model]".
        String[] split = DVTStringUtil.splitLiteral(".", item.getText());
        StringBuilder finalString = new StringBuilder();
        finalString.append("[").append(item.getProject().getName()).append("] ").append(split[split.length - 1]);
        finalString.append(" [UVM Elaboration Model]");

        return finalString.toString();
    }

    @Override
    public long getOverridesCount() {
        // The count comes from the builder, which restoreState increments once per applied-on
        // entry.
        return XXVMBuilder.INSTANCE.getTotalFactoryOverrides();
    }

    @Override
    public boolean handleSelectionChanged(SelectionChangedEvent event) {
        // Only selection events raised by the factory overrides view itself are claimed.
        if (event.getSource() instanceof FactoryOverridesView) {
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.ui.views.factory.overrides.IXFactoryOverridesContributor#createInspectInput(java.lang.Object)
     */
    @Override
    public Object adaptElement(Object input) {
        // Builds inspect input for an override row. It collects locations in a fixed order: the
        // leaf overrides of its chain, or else its own create location; then its chain neighbours
        // marked "Duplicate"; then the definition of the attached object, if any.
        if (!(input instanceof InspectViewUpdateEvent)) {
            return null;
        }

        // Only wrapper-type update events are handled.
        if (((InspectViewUpdateEvent) input).getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
            return null;
        }

        // Wrapper events are expected to carry an IDVTElementWrapper payload, since the cast is
        // not checked.
        IDVTElementWrapper candidate = (IDVTElementWrapper) ((InspectViewUpdateEvent) input).getPayload();
        IProject project = ((InspectViewUpdateEvent) input).getProject();
        if (project == null) {
            return null;
        }

        if (!isApplicableTo(project)) {
            // is not enabled for current project
            return null;
        }

        Object rfElement = candidate.getRfElement();

        if (rfElement instanceof IXXVMFactoryOverrideElement) {
            // its an override element
            // check if its chained
            // if so, add all chained overrides into a list and return the list with InspectViewGoToInfo
            // include the duplicates

            IXXVMFactoryOverrideElement foElement = (IXXVMFactoryOverrideElement) rfElement;

            List<InspectViewGoToInfo> gotoList = new LinkedList<>();

            // For a chained override, only the chain's leaves are listed, and its own location is
            // not added.
            if (foElement.hasChain()) {
                collectInspectInfos(foElement.getChain(), gotoList);
            } else {
                GoToInfo goToInfo = foElement.getGoToInfo();
                // With no chain and no location, the result is null, even if duplicates exist.
                if (goToInfo == null) {
                    return null;
                }
                gotoList.add(new InspectViewGoToInfo(goToInfo));
            }

            // include the duplicates
            foElement.getChainNeighbours().forEach(dup -> gotoList.add(new InspectViewGoToInfo(dup.getGoToInfo(), null, "Duplicate")));

            // include the component as well
            Object additionalInfo = candidate.getAdditionalInfo("object");
            // Unused rows, and rows built from an override with no applied objects, carry no
            // object. Their input then holds only override locations.
            if (!(additionalInfo instanceof IXXVMObject)) {
                return DVTInspectViewUtils.getInstance().buildInput(gotoList, project, LanguageKind.VLOG);
            }

            IXXVMObject object = (IXXVMObject) additionalInfo;

            gotoList.add(new InspectViewGoToInfo(object.getDefinitionInfo()));
            return DVTInspectViewUtils.getInstance().buildInput(gotoList, project, LanguageKind.VLOG);
        }

        return null;
    }

    /**
     * Depth-first walk that adds only overrides without a chain of their own, in chain order. For
     * example, a chain [A, B] where A chains to [C, D] adds C, D, B.
     */
    private void collectInspectInfos(List<IXXVMFactoryOverrideElement> chainedOverrides, List<InspectViewGoToInfo> gotoList) {
        for (IXXVMFactoryOverrideElement fo : chainedOverrides) {
            if (fo.hasChain()) {
                collectInspectInfos(fo.getChain(), gotoList);
            } else {
                gotoList.add(new InspectViewGoToInfo(fo.getGoToInfo()));
            }
        }
    }
}
