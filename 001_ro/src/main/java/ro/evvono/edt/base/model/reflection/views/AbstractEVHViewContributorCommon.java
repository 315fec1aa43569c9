/*
 * Feeds a hierarchy tree view and its side panels from the reflection model of one project, with
 * subclasses supplying the plugin config and the mapping from a history item to its project.
 * getTops lists the top entries, and createRootTreePath turns a chosen history item into a root
 * node bound to a struct, a struct layer or a copied layer. getChildrenForElement then expands
 * nodes into instance fields whose types are structs, filtered by layer determinant.
 * getMembersInput lists the port fields of a selected node, the marker methods resolve view names
 * back to source locations, and the copy and inspect helpers serve their actions. Besides the
 * label providers, the only instance state is the searched-element filter flag.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.LabelProviderInput;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.etools.eparser.ReparseElement;

public abstract class AbstractEVHViewContributorCommon implements IVHViewContributor {

	/**
	 * Built during field initialization, before any subclass constructor body runs, so
	 * getPluginConfig must already return its config at that point; the same holds for the two
	 * label providers below.
	 */
	protected final VHLabelProvider labelProvider = new VHLabelProvider(getPluginConfig());

	/**
	 * Maps a history item to the workspace project it belongs to; createRootTreePath gives up with
	 * null when this returns null.
	 */
	protected abstract IProject resolveProject(final VHHistoryItem historyItem);

	public abstract IEPluginConfig getPluginConfig();

	// Used to compare fields for sorting
	private static final Comparator<Object> fieldNameComparator = (a, b) -> {
		// Puts every RfField before any other object and orders fields by name; two non-fields
		// compare equal, and since Collections.sort is stable they keep their relative order.
		// Example: [x, field b, field a] sorts to [field a, field b, x].
		boolean a_ = a instanceof RfField;
		boolean b_ = b instanceof RfField;
		if (a_ && b_) {
			return ((RfField) a).getName().compareTo(((RfField) b).getName());
		} else {
			if (a_)
				return -1;
			else if (b_)
				return 1;
		}
		return 0;
	};

	private final VHPortsLabelProvider portsLabelProvider = new VHPortsLabelProvider(getPluginConfig());
	private final VHTopDialogLabelProvider topDialogLabelProvider = new VHTopDialogLabelProvider(getPluginConfig());

	/**
	 * Set and read only through setSearchedElementFiltered and isSearchedElementFiltered; nothing
	 * else in this class consults it.
	 */
	private boolean searchedElementFiltered = false;

	@Override
	public DVTBaseLabelProvider getLabelProvider(final Object input) {
		// A non-LabelProviderInput gives null, an identifier that is not a String falls back to
		// the tree provider, the two known ids pick the tree or top-dialog provider, and any other
		// string yields null.
		if (!(input instanceof LabelProviderInput))
			return null;

		final Object identifierObject = ((LabelProviderInput) input).getIdentifier();
		if (!(identifierObject instanceof String))
			return labelProvider;

		final String identifier = (String) identifierObject;
		if (identifier.equals("default-tree")) {
			return labelProvider;
		}

		else if (identifier.equals("default-top-dialog")) {
			return topDialogLabelProvider;
		}

		return null;
	}

	@Override
	public List<HistoryItem> getTops(final IProject project) {
		// The feature gate is checked first, then the project and its reflection model; any
		// failure yields an empty list rather than null.
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, getPluginConfig().getConfigName()))
			return Collections.emptyList();

		if (project == null)
			return Collections.emptyList();

		final RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);
		if (rfProject == null)
			return Collections.emptyList();

		// The mode flag is read from the plugin config on each call and passed, with the language
		// kind, to the shared top-unit contributor.
		final boolean inSlnLikeMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(getPluginConfig());
		return EVHTopUnitContributor.INSTANCE.getTops(rfProject, inSlnLikeMode, getLanguageKind());
	}

	@Override
	public TreePath createRootTreePath(final HistoryItem historyItem, final TreePath parent,
			final boolean loadJustPublicElements, final IProgressMonitor monitor) {
		// Every early exit returns null, meaning no root node can be built for this item.
		if (!(historyItem instanceof VHHistoryItem)) {
			return null;
		}

		final IProject project = resolveProject((VHHistoryItem) historyItem);
		if (project == null) {
			return null;
		}

		final RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);
		if (rfProject == null) {
			return null;
		}

		if (!hasChildrenFor(project)) {
			return null;
		}

		final FullName structFullName = ((VHHistoryItem) historyItem).getStructFullName();
		// The full name must carry a determinant, since it drives both the layer choice and the
		// test that decides whether a layer copy is needed.
		if (structFullName == null || structFullName.getDeterminant() == null) {
			return null;
		}

		// get type
		final RfStruct rfStruct = (RfStruct) rfProject.getType(((VHHistoryItem) historyItem).getPackageName(),
				false, 1,
				structFullName.getName(), -1);
		// The cast above assumes the lookup returns a struct for this name; a missing type ends
		// the lookup.
		if (rfStruct == null) {
			return null;
		}

		// get layer
		RfStructLayer rfLayer = null;
		// Scans all layers to pick the one for the requested determinant: the base layer, whose
		// determinant equals the struct's, is taken whenever met, and a layer whose determinant is
		// contained in the requested one replaces the current pick only when it has more parts. A
		// cancelled monitor aborts with null.
		for (final RfDefElement childEl : rfStruct.getLayers()) {
			if (monitor.isCanceled()) {
				return null;
			}

			if (!(childEl instanceof RfStructLayer)) {
				// not supposed to be
				continue;
			}

			final RfStructLayer struct_layer = (RfStructLayer) childEl;
			final Determinant determinant = struct_layer.getDeterminant();
			if (determinant == null) {
				// not supposed, but making sure it doesn't mess everything up
				continue;
			}

			if (determinant.equals(rfStruct.getDeterminant())) {
				// base layer
				rfLayer = struct_layer;

			} else if (structFullName.getDeterminant().contains(determinant, true)) {
				if (rfLayer == null) {
					rfLayer = struct_layer;

				} else {
					// a layer was already set; keep the more specific one
					rfLayer = rfLayer.getDeterminant().toArray().length < determinant.toArray().length ? struct_layer : rfLayer;
				}
			}
		}

		// Only predefined structs may go on without a matching layer; for them the struct itself
		// becomes the root element.
		if (rfLayer == null && !rfStruct.isPredefined()) {
			return null;
		}

		// elements have been selected, and a root tree path can be created
		final VHLabelProvider lp = new VHLabelProvider(getPluginConfig());
		Object root_object;

		// No layer means the struct is the root, an exact determinant match reuses the existing
		// layer, and otherwise a copy of the chosen layer carries the requested determinant, so
		// the node shows what was asked for while keeping the chosen layer's source positions.
		if (rfLayer == null) {
			root_object = rfStruct;

		} else if (rfLayer.getDeterminant().equals(structFullName.getDeterminant())) {
			// use the layer from the rfStruct
			root_object = rfLayer;

		} else {
			// create a layer with the passed determinant
			root_object = copyLayerWithDeterminant(structFullName, rfLayer);
		}

		// The label is computed against the parent path, the node is appended at index 0 with
		// PATH_ORDER, and setElement binds the chosen model object to the new path.
		final TreePath root_tp = TreePath.appendSegment(parent, lp.describeElement(root_object, parent), 0,
				PATH_ORDER);
		root_tp.setElement(root_object);

		return root_tp;
	}

	/**
	 * Builds a new layer that keeps the source layer's start and end positions, comment, module,
	 * reparse stack, layer kind and owning named element, but takes its determinant text from the
	 * requested full name.
	 */
	private RfStructLayer copyLayerWithDeterminant(final FullName hierarchy, final RfStructLayer rfLayer) {
		LineInfo startInfo = new LineInfo(rfLayer.getStartLine(), rfLayer.getStartOffset(),
				rfLayer.getStartVirtualOffset());
		LineInfo endInfo = new LineInfo(rfLayer.getEndLine(), rfLayer.getEndOffset(),
				rfLayer.getEndVirtualOffset());

		RfModule module = rfLayer.get_module();
		String hierarchy_determinant = hierarchy.getDeterminant().toString();

		CommentBlock layer_comment = rfLayer.getCommentBlock();
		ReparseElement[] reparseStack = rfLayer.getReparseStack();

		final RfStructLayer new_rf_layer = new RfStructLayer(hierarchy_determinant, "", rfLayer.getLayerKind(), startInfo,
				endInfo, layer_comment, module, reparseStack);
		new_rf_layer.setNamedElement(rfLayer.getNamedElement());

		return new_rf_layer;
	}

	@Override
	public List<Object> getChildrenForElement(final Object element, final IRfFilterableTreeAccessor treeAccessor,
			final boolean onlyPublic, final boolean alphabeticallySort, final boolean showInherited,
			final IProject project,
			final IProgressMonitor monitor) {
		// Returns null when the project has no children or the monitor is cancelled, and an empty
		// list for elements it does not expand, so callers see these two results differently.
		if (!hasChildrenFor(project))
			return null;

		RfStruct type = null;
		Determinant layerDeterminant = null;

		final List<Object> children = new ArrayList<>();

		// Each branch sets the struct whose fields are listed and the determinant used to filter
		// them: the layer's own, the field's associated type determinant, or the one found among
		// the struct's layers.
		if (element instanceof RfStructLayer) { // children for top/layer

			final RfStructLayer rfLayer = (RfStructLayer) element;
			layerDeterminant = rfLayer.getDeterminant();
			type = (RfStruct) rfLayer.getNamedElement();

		} else if (element instanceof RfField) { // children for field

			final RfType baseType = ((RfField) element).getAssociatedBaseType();
			// Only fields typed by a struct expand; port and TLM port types stay leaves.
			if (!(baseType instanceof RfStruct))
				return Collections.emptyList();

			final String typeName = baseType.getName();
			// don't show children for Ports and TLM Ports
			if (RfPredefinedStruct.PORT_STRUCT_NAMES.contains(typeName) || RfSpecman.isTLMPort(typeName)) {
				return Collections.emptyList();
			}

			type = (RfStruct) baseType;
			layerDeterminant = ((RfField) element).getAssociatedTypeDeterminant();

		} else if (element instanceof RfStruct) { // children for struct

			type = (RfStruct) element;
			List<RfDefElement> layers = type.getLayers();
			// A struct without layers skips determinant filtering and lists its instance
			// struct-typed fields directly.
			if (layers == null || layers.isEmpty()) {
				// no layer, just get the fields
				return collectInstanceStructFields(type, alphabeticallySort);
			}

			// find the layer with the same determinant
			layerDeterminant = findLayerDeterminant(type, layers, monitor);
		} else {
			return Collections.emptyList();
		}

		final Iterator<RfStructMember> fieldsIt = type.getRawFieldsIterator(true);
		// A missing iterator leaves the result empty, not null.
		if (fieldsIt == null) {
			return children;
		}

		while (fieldsIt.hasNext()) {
			final RfStructMember rfStructMember = fieldsIt.next();
			if (rfStructMember == null)
				continue;

			if (monitor.isCanceled())
				return null;

			// Only instance fields whose base type is a struct and not a port or TLM port go on to
			// the layer checks.
			if (!((RfField) rfStructMember).isInstance()) {
				continue;
			}

			final RfType rfStructMemberType = rfStructMember.getAssociatedBaseType();
			if (!(rfStructMemberType instanceof RfStruct)) {
				continue;
			}

			// don't show children for Ports and TLM Ports
			if (rfStructMember instanceof RfField) {
				final String typeName = rfStructMemberType.getName();
				if (RfPredefinedStruct.PORT_STRUCT_NAMES.contains(typeName) || RfSpecman.isTLMPort(typeName)) {
					continue;
				}
			}

			// used to check whether there is anything specific regarding the field's layers
			final Map<Determinant, RfStructLayer> fieldLayers = new HashMap<>();
			// Indexes the struct's layers by determinant so a member whose determinant names one
			// of them is seen as belonging to that layer; every entry is cast to RfStructLayer,
			// and a later layer with an equal determinant overwrites an earlier one.
			for (final RfDefElement layerElement : type.getLayers()) {
				fieldLayers.put(((RfStructLayer) layerElement).getDeterminant(), (RfStructLayer) layerElement);
			}

			if (rfStructMember.getAssociatedBaseType() instanceof RfStruct) {
				// With no determinant to filter by, every remaining candidate is kept.
				if (layerDeterminant == null) {
					// no determinant to filter by
					children.add(rfStructMember);
					continue;

				}

				// always, unless there is a specific field layer
				final Determinant memberLayerDeterminant = rfStructMember.getFullName().getDeterminant();
				// A member of another known layer is kept only when the current determinant
				// contains that layer's. Any other member is kept when the current determinant
				// contains its determinant or the struct is like the member's declaring struct.
				if (fieldLayers.containsKey(memberLayerDeterminant) && !memberLayerDeterminant.equals(layerDeterminant)) {
					// specific layer
					if (layerDeterminant.contains(memberLayerDeterminant, true)) {
						children.add(rfStructMember);
					}
					continue;

				} else if (!layerDeterminant.contains(memberLayerDeterminant, true)
						&& !type.isLike(rfStructMember.getParentStruct().getName())) {
					// the member is neither in the layer nor declared in a like parent
					continue;
				}

				children.add(rfStructMember);
			}
		}

		// Sorting runs after filtering, so the list holds only the kept members.
		if (alphabeticallySort) {
			Collections.sort(children, fieldNameComparator);
		}

		return children;
	}

	/**
	 * Prefers the layer whose determinant equals the struct's own and otherwise falls back to the
	 * first entry of getLayers, cast to a layer. Returns null when cancelled or when no layer is
	 * found.
	 */
	private Determinant findLayerDeterminant(final RfStruct type, final List<RfDefElement> layers,
			final IProgressMonitor monitor) {
		RfStructLayer layer = null;
		for (final RfDefElement l : layers) {
			if (monitor.isCanceled())
				return null;
			if (!(l instanceof RfStructLayer))
				continue;

			Determinant layerDeterminant = ((RfStructLayer) l).getDeterminant();
			if (layerDeterminant != null && layerDeterminant.equals(type.getDeterminant())) {
				layer = (RfStructLayer) l;
				break;
			}
		}

		if (layer == null && !type.getLayers().isEmpty()) {
			// layer determinant is not matching the struct determinant; select the first (extend layer)
			layer = (RfStructLayer) type.getLayers().get(0);
			if (layer == null) // this should not happen
				return null;
		}

		if (layer != null)
			return layer.getDeterminant();
		return null;
	}

	/**
	 * Walks every name bucket of the raw field map and keeps instance fields whose associated type
	 * is a struct, with no layer filter and no port exclusion; a null map gives an empty list.
	 */
	private List<Object> collectInstanceStructFields(final RfStruct type, final boolean alphabeticallySort) {
		final List<Object> children = new ArrayList<>();
		Map<String, ListContainer<RfStructMember>> rawFields = type.getRawFields();
		if (rawFields == null)
			return children;

		final Iterator<ListContainer<RfStructMember>> i = rawFields.values().iterator();
		while (i.hasNext()) {
			ListContainer<RfStructMember> listContainer = i.next();

			for (RfStructMember member : listContainer) {
				RfType rfType = member.getAssociatedType();
				if (((RfField) member).isInstance() && rfType instanceof RfStruct) {
					children.add(member);
				}
			}
		}

		if (alphabeticallySort) {
			Collections.sort(children, fieldNameComparator);
		}

		return children;
	}

	@Override
	public String getTreeLabelText(final HistoryItem histItem) {
		// Produces text such as "[proj] top " for project proj and full name top, with a trailing
		// space; null input, other item types and items without a full name give an empty string.
		if (histItem == null) {
			return "";
		}

		final String s;
		if (histItem instanceof VHHistoryItem) {
			VHHistoryItem vhHistItem = (VHHistoryItem) histItem;
			FullName structFullName = vhHistItem.getStructFullName();
			if (structFullName == null)
				return "";

			s = new StringBuilder("[").append(vhHistItem.getProjectName())
					.append("] ").append(structFullName).append(" ").toString();
		} else {
			s = "";
		}

		return s;
	}

	@Override
	public IMembersLabelProvider getMembersViewLabelProvider() {
		// Clears any bold matcher left from earlier use before handing out the shared provider.
		portsLabelProvider.setBoldMatcher(null);
		return portsLabelProvider;
	}

	@Override
	public MembersViewInput getMembersInput(final Object element, final StringMatcher filter) {
		// Every rejection below returns this empty input instead of null.
		MembersViewInput input = new MembersViewInput(Collections.emptyList(), false);
		Determinant struct_determinant = null;

		Object to_be_processed;
		// The element may arrive wrapped, as a tree path, or bare; each form is reduced to the
		// model object.
		if (element instanceof AbstractRfTreeElementWrapper) {
			to_be_processed = ((AbstractRfTreeElementWrapper) element).getRfElement();
		} else if (element instanceof TreePath) {
			to_be_processed = ((TreePath) element).getElement();
		} else {
			to_be_processed = element;
		}

		if (!(to_be_processed instanceof RfStructMember)) {
			return input;
		}

		// Only fields supply a layer determinant; other members leave it null, which turns off the
		// layer check below.
		if (to_be_processed instanceof RfField) {
			struct_determinant = ((RfField) to_be_processed).getAssociatedTypeDeterminant();
		}
		RfType rfType = ((RfStructMember) to_be_processed).getAssociatedType();

		if (!(rfType instanceof RfStruct)) {
			return input;
		}

		RfStruct rfStruct = (RfStruct) rfType;
		// A list-typed member is replaced by its element struct, so the ports of the element type
		// are listed; lists of non-structs stop here.
		if (rfStruct instanceof RfListType) {
			RfType rfListType = ((RfListType) rfStruct).getAssociatedType();
			if (!(rfListType instanceof RfStruct))
				return input;
			rfStruct = (RfStruct) rfListType;
		}

		final Map<String, ListContainer<RfStructMember>> fields = rfStruct.getRawFields();
		if (fields == null)
			return input;

		final List<IDVTElementWrapper> tempMembers = new ArrayList<>(4);
		final Iterator<ListContainer<RfStructMember>> i = fields.values().iterator();
		while (i.hasNext()) {
			final ListContainer<RfStructMember> list = i.next();

			for (final RfStructMember member : list) {
				final RfType memberType = member.getAssociatedType();
				if (!((RfField) member).isInstance() || !(memberType instanceof RfStruct)) {
					continue; // not an instance field or not a struct
				}

				// Lists are accepted only when their element type is a struct.
				if ((memberType instanceof RfListType)
						&& !(((RfListType) memberType).getAssociatedType() instanceof RfStruct)) {
					continue;
				}
				if (struct_determinant != null
						&& !struct_determinant.contains(member.getFullName().getDeterminant(), true)) {
					// member is not in the layer of the associated type
					continue;
				}

				// only ports or tlm port
				if (member instanceof RfField) {
					// A member is shown only if its associated type name is one of the four named
					// port kinds or a TLM port; each kept member is wrapped through the plugin
					// config and kept only when its ports-provider label matches the filter.
					String typeName = ((RfField) member).getAssociatedTypeName();
					if (!typeName.equals("any_simple_port") && !typeName.equals("any_event_port")
							&& !typeName.equals("any_buffer_port") && !typeName.equals("any_method_port")
							&& !RfSpecman.isTLMPort(typeName)) {
						continue;
					}
				} else {
					continue;
				}

				AbstractRfTreeElementWrapper memberNode = getPluginConfig().createRfTreeElementWrapper(member);

				final String label = portsLabelProvider.getText(memberNode);
				if (ViewsUtilsCommon.matches(filter, label)) {
					tempMembers.add(memberNode);
				}
			}
		}

		// Collected members keep the raw-field map's iteration order.
		return new MembersViewInput(tempMembers, false);
	}

	@Override
	public IRfNamedElement getMemberNamedElement(final Object obj) {
		// Unwraps a member node back to its named model element, or null when the object is not a
		// wrapper or wraps something else.
		if (!(obj instanceof IDVTElementWrapper))
			return null;

		final Object rfElement = ((IDVTElementWrapper) obj).getRfElement();
		if (rfElement instanceof IRfNamedElement)
			return (IRfNamedElement) rfElement;
		return null;
	}

	@Override
	public boolean acceptsHistoryItem(final HistoryItem histItem) {
		// Pairs with parseHistoryItem, which rebuilds items of the same type from text for this
		// language kind.
		return (histItem instanceof VHHistoryItem);
	}

	@Override
	public HistoryItem parseHistoryItem(final String projectName, final String text) {
		return VHHistoryItem.parseHistoryItem(projectName, text, getLanguageKind());
	}

	/**
	 * This contributor offers no comment text and no member category ordering; both methods return
	 * null.
	 */
	@Override
	public String getComment(final Object element) {
		return null;
	}

	@Override
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
		return null;
	}

	@Override
	public GoToInfo getInstanceMarker(final List<String> instancePath, final List<String> relativePath,
			final IProject project) {
		// Needs a first instance name plus a scope entry and a type entry in relativePath;
		// anything less yields null.
		if (instancePath == null
				|| relativePath == null
				|| instancePath.isEmpty()
				|| relativePath.size() < 2) {
			return null;
		}

		// The instance name is used as given, while the scope entry is reduced to a bare struct
		// name by extractMemberName.
		String instanceName = instancePath.get(0);

		String scopeName = relativePath.get(0); // this is where the instance is defined
		scopeName = extractMemberName(scopeName);

		String typeName = relativePath.get(1); // this is the type of the instance or list

		RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);
		if (rfProject == null)
			return null;

		RfStruct scopeStruct = findStructByName(rfProject, scopeName);
		if (scopeStruct == null) {
			return null;
		}

		List<RfStructMember> fields = scopeStruct.getFields();
		if (fields == null || fields.isEmpty()) {
			return null;
		}

		// now find the field
		RfField rfField = null;
		for (RfStructMember field : fields) {
			if (!(field instanceof RfField))
				continue;

			// Picks the first field with the instance name whose type determinant text, from
			// toString(false), contains the type entry; the match is by substring, not equality.
			if (field.getName().equals(instanceName)
					&& field.getAssociatedTypeDeterminant().toString(false).contains(typeName)) {
				rfField = (RfField) field;
				break;
			}
		}

		if (rfField == null)
			return null;

		return GoToInfo.sourceOf(rfField);
	}

	@Override
	public GoToInfo getTypeMarker(final String typeName, final IProject project) {
		RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);
		if (rfProject == null)
			return null;

		// Splits the type text into prefix words (name), the bare struct name (originalName) and
		// any parenthesised text (type). Example: "unit foo (bar)" gives name "unit", originalName
		// "foo", type "bar"; "a b c" gives name "a b" and originalName "c".
		String name = "";
		String type = "";
		String originalName = "";
		if (typeName.contains("(")) {
			// Ends one character before the parenthesis, which in the example above is the space,
			// then trims.
			originalName = typeName.substring(0, typeName.indexOf('(') - 1).trim();
			type = typeName.substring(typeName.indexOf('(') + 1, typeName.indexOf(')'));
			if (originalName.contains(" ")) {
				// When a prefix word precedes the name, the name is re-split at the last space of
				// the trimmed part, so the parenthesised suffix stays out of originalName.
				name = originalName.substring(0, originalName.lastIndexOf(" "));
				originalName = originalName.substring(originalName.lastIndexOf(" ") + 1);
			}
		} else if (typeName.contains(" ")) {
			originalName = typeName.substring(typeName.lastIndexOf(" ") + 1);
			name = typeName.substring(0, typeName.lastIndexOf(" "));
		} else {
			originalName = typeName;
		}

		// The bare name is searched first and the parenthesised text only when that finds nothing;
		// without parentheses type stays empty.
		List<RfType> listOfTypes = rfProject.getStructsWithPrefix(1, originalName);
		if (listOfTypes == null || listOfTypes.isEmpty()) {
			listOfTypes = rfProject.getStructsWithPrefix(1, type);
		}
		if (listOfTypes == null || listOfTypes.isEmpty()) {
			return null;

		}

		// Only the first match is used, and it needs a declaration to jump to.
		RfStruct rfStruct = (RfStruct) listOfTypes.get(0);
		if (rfStruct == null || rfStruct.getDeclaration() == null) {
			return null;
		}

		RfDefElement rfDefElement = null;
		// With prefix words, a layer whose info text equals those words, a space and the struct
		// name is the target and the jump carries the full type text; otherwise the struct's own
		// source is used.
		if (!name.equals(""))
			for (RfDefElement layer : rfStruct.getLayers()) {
				if (layer.getInfo().equals(name + " " + rfStruct.getName())) {
					rfDefElement = layer;
					break;
				}
			}

		if (rfDefElement == null)
			return GoToInfo.sourceOf(rfStruct);
		else
			return GoToInfo.sourceOf(rfDefElement, typeName);
	}

	@Override
	public GoToInfo getPortMarker(final List<String> portPath, final List<String> relativePortPath,
			final String portName,
			final String portTypeName, final IProject project) {
		// Unlike the instance marker, the scope comes from the last entry of the relative path,
		// and portPath is not read.
		if (relativePortPath == null
				|| relativePortPath.isEmpty()) {
			return null;
		}

		String scopeName = relativePortPath.get(relativePortPath.size() - 1); // always process the last element
		scopeName = extractMemberName(scopeName);

		RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);
		if (rfProject == null)
			return null;

		RfStruct scopeStruct = findStructByName(rfProject, scopeName);
		if (scopeStruct == null) {
			return null;
		}

		final RfField field = scopeStruct.getField(portName);
		if (field == null)
			return null;
		final RfType associatedType = field.getAssociatedType();
		// When the field's type is known its name must equal portTypeName exactly; a field without
		// an associated type is accepted.
		if (associatedType != null) {
			if (!portTypeName.equals(associatedType.getName())) {
				return null;
			}
		}

		return GoToInfo.sourceOf(field);
	}

	/**
	 * Drops everything from the first parenthesis on, trims, then keeps the text after the last
	 * space. Example: "unit env (top)" gives "env"; a plain name comes back unchanged.
	 */
	private String extractMemberName(String memberName) {
		if (memberName.contains("(")) {
			memberName = memberName.substring(0, memberName.indexOf('(')).trim();
		}

		if (memberName.contains(" ")) {
			memberName = memberName.substring(memberName.lastIndexOf(" ") + 1);
		}

		return memberName;
	}

	/**
	 * Shared by both marker methods: takes the first struct the prefix lookup returns and requires
	 * a declaration, else null.
	 */
	private RfStruct findStructByName(RfProject rfProject, String structName) {
		List<RfType> types = rfProject.getStructsWithPrefix(1, structName);

		if (types == null || types.isEmpty()) {
			return null;

		}

		RfStruct struct = (RfStruct) types.get(0);
		if (struct == null || struct.getDeclaration() == null) {
			return null;
		}
		return struct;
	}

	@Override
	public void setSearchedElementFiltered(final boolean filtered) {
		this.searchedElementFiltered = filtered;
	}

	@Override
	public boolean isSearchedElementFiltered() {
		return searchedElementFiltered;
	}

	@Override
	public String getText(final Object element, final TreePath... parents) {
		// Without a parent path the plain label is used; otherwise the element is described
		// relative to the first parent only.
		if (parents == null || parents.length == 0)
			return labelProvider.getText(element);
		return labelProvider.describeElement(element, parents[0]);
	}

	/**
	 * Joins the segment names of the selected object's path and, when a bottom-level object is
	 * given, appends its own joined path after one more separator.
	 */
	public String computeCopyHierarchyPath(final Object selectedObject, final Object bottomLevelObject) {
		// Maps each path node to a segment: a scope element's name plus "[0]" repeated as many
		// times as getAssociatedTypeList returns for a field, e.g. field data with 2 gives
		// "data[0][0]"; other nodes give an empty segment.
		ViewsUtils.ITreePathAccessor tpAccessor = obj -> {
			if (obj == null)
				return "";

			StringBuilder sb = new StringBuilder();

			Object rfElement;
			if (obj instanceof IDVTElementWrapper) {
				rfElement = ((IDVTElementWrapper) obj).getRfElement();
			} else if (obj instanceof TreePath) {
				rfElement = ((TreePath) obj).getElement();
			} else {
				rfElement = obj;
			}

			if (rfElement instanceof IRfScopeElement) {
				sb.append(((IRfScopeElement) rfElement).getName());
			}
			if (sb.length() != 0) {
				if (rfElement instanceof RfField) {
					int divisors = ((RfField) rfElement).getAssociatedTypeList();
					for (int i = 0; i < divisors; i++)
						sb.append("[0]");
				}
			}

			return sb.length() != 0 ? sb.toString() : "";
		};

		String separator = getCopyHierarchyPathSegmentSeparator();
		String path = ViewsUtils.joinPathNames(selectedObject, separator, tpAccessor);
		String bottomLevelPath = null;
		if (bottomLevelObject != null) {
			bottomLevelPath = ViewsUtils.joinPathNames(bottomLevelObject, separator, tpAccessor);
			path = new StringBuilder(String.valueOf(path)).append(separator).append(bottomLevelPath).toString();
		}

		return path;
	}

	/**
	 * Read from the preference store on every call, so a changed separator applies to the next
	 * copy.
	 */
	public static String getCopyHierarchyPathSegmentSeparator() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString("copyHierarchyPathSegmentSeparator");
	}

	/**
	 * Layers go to the declaration inspector with the "//" argument and other named elements to
	 * the shared named-element processing; layers are tested first. A missing project or model
	 * element, or any other element kind, gives null.
	 */
	public InspectViewInput getInspectContent(final IDVTElementWrapper selected) {
		IProject project = selected.getProject();
		if (project == null) {
			return null;
		}

		Object rfElement = selected.getRfElement();
		if (rfElement == null) {
			return null;
		}

		if (rfElement instanceof RfStructLayer) {
			return DVTInspectViewUtils.getInstance().declarationInput(project,
					(IRfDefElement) rfElement,
					"//",
					null, 0, null);

		} else if (rfElement instanceof RfNamedElement) {
			return AbstractEInspectViewContributor.processNamedElement(
					getPluginConfig().getRfManager(),
					project,
					(IRfNamedElement) rfElement,
					-1);
		}

		return null;
	}

}
