package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class RfStructMember extends RfNamedElement implements ListContainer<RfStructMember>,
		IRfAssociatedType {

	protected transient IRfNamedElement associatedElement;
	private transient Determinant associatedDeterminant;
	private transient String associatedListKey;
	private transient int associatedListDepth;

	public static final String ON_EVENT_METHOD_PREFIX = "on_";

	public static final int EVENT_KIND = 0;
	public static final int EXPECT_KIND = 1;
	public static final int METHOD_KIND = 2;
	public static final int FIELD_KIND = 3;

	private RfStruct parentStruct;
	private FullName fullName;

	public RfStructMember(RfProject proj, FullName typeName, RfStruct parentStruct) {
		super(proj, typeName.getName());
		Assert.isNotNull(parentStruct);
		this.parentStruct = parentStruct;
		this.fullName = typeName;
	}

	@Override
	public void deepClean() {
		// Any failure during cleanup is logged and swallowed, so teardown continues; if it fails
		// midway, later fields are left set.
		try {
			// The determinant is cleaned before the references to it are dropped.
			if (associatedDeterminant != null)
				associatedDeterminant.deepClean();

			fullName = null;
			parentStruct = null;
			associatedElement = null;
			super.deepClean();

		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public FullName getFullName() {
		return fullName;
	}

	public void setFullName(FullName fullName) {
		this.fullName = fullName;
	}

	public RfStruct getParentStruct() {
		return this.parentStruct;
	}

	public void setParentStruct(RfStruct parenStruct) {
		this.parentStruct = parenStruct;

	}

	@Override
	public boolean hasTypeFromName() {
		return false;
	}

	public abstract String getDefStructLayerName();

	public abstract boolean isLocalPredefined();

	/**
	 * Contains useful info for find the maximum matching state.
	 */
	static class FirstAndPrevLayer {
		/**
		 * If the prev layer is not a maximum matching state, this is one of the first complete matching layers.
		 */
		public RfDefElement firstLayer;

		/**
		 * If we are a subtype with no own layers, this is the owner of layers.
		 */
		public RfStruct ownerStruct;

		/**
		 * The last maximum matching layer
		 */
		public RfDefElement lastMatchingLayer;

		/**
		 * The last complete matching layer.
		 *
		 * NOTE: it may be different than lastMatchingLayer because in some cases implicit layers are not considered for
		 * "maximum matching". It is possible to use them only for completions for example.
		 */
		public RfDefElement lastLayer;

		public FirstAndPrevLayer(RfDefElement firstLayer, RfStruct ownerStruct, RfDefElement lastMatchingLayer,
				RfDefElement lastLayer) {
			this.firstLayer = firstLayer;
			this.ownerStruct = ownerStruct;
			this.lastMatchingLayer = lastMatchingLayer;
			this.lastLayer = lastLayer;
		}
	}

	/**
	 * Goes over all the layers contained by this member (current layer should be contained within) until the caller
	 * layer is met. For each "complete determinant match" result is the layer which is farthest away from "layer"
	 *
	 * @param project
	 *            owning project. It is needed for match the determinants in context.
	 * @param layer
	 *            the layer whose preceding layers are searched.
	 * @return a structure with found layers
	 */
	protected final FirstAndPrevLayer findFirstAndPrevLayer(RfProject project, IRfStructMemberLayer layer) {
		// Returns null when there are no layers at all, so callers must handle a null result as
		// well as null fields.
		List<RfDefElement> layers = getLayers();
		if (layers == null || layers.isEmpty())
			return null;

		RfDefElement firstLayer = null;
		RfDefElement lastMatchingLayer = null;
		RfDefElement lastLayer = null;

		Determinant layerDeterminant = layer.getDefStructDeterminant();

		Set<Determinant> lastDeterminants = new HashSet<>();
		Set<Determinant> skippedDeterminants = new HashSet<>();
		// Only layers before the target in getLayers() order count; the walk stops at the target
		// itself, and layers of a different concrete class or not visible from the target are
		// ignored.
		for (RfDefElement crtEl : layers) {
			project.checkBuildCanceled();

			if (crtEl == layer) {
				// we got to the current element. now search for the item that matches max the layer.
				break;
			} else if (layer.getClass() != crtEl.getClass()) {
				continue;
			} else {
				Determinant crtLayerDet = ((IRfStructMemberLayer) crtEl).getDefStructDeterminant();
				if (skippedDeterminants.contains(crtLayerDet) || !project.isLayerVisibleFrom(crtEl, (RfDefElement) layer)) {
					continue;
				}

				lastLayer = crtEl;

				// A same-class layer whose determinant neither equals the target's nor was seen
				// matching earlier is blacklisted, so later layers with that determinant are
				// skipped at line 155 even if they would otherwise match.
				if (!lastDeterminants.contains(crtLayerDet) && !layerDeterminant.equals(crtLayerDet)) {
					// as soon as we didn't meet this element we can ignore it
					skippedDeterminants.add(crtLayerDet);
					continue;
				}

				lastDeterminants.add(crtLayerDet);

				// possible match and it wasn't skipped before.
				lastMatchingLayer = crtEl;
				if (firstLayer == null)
					firstLayer = lastMatchingLayer;
			}
		}

		// A match among this member's own layers wins; ownerStruct is left null to mark that no
		// supertype was consulted.
		if (lastMatchingLayer != null)
			return new FirstAndPrevLayer(firstLayer, null, lastMatchingLayer, lastLayer);

		// go over supertypes until we got to have matching layers or no more parents.
		RfStruct ownerStruct = getParentStruct();
		RfStruct crtType = ownerStruct;
		int kind = getMemberKind();
		// Starts from the parent of the owning struct, so the owning struct itself is never
		// checked here; ownerStruct ends as the farthest ancestor that declares a member of this
		// name and kind.
		while ((crtType = crtType.getParentStruct()) != null) {
			// check if it has a member with the same name
			if (!crtType.hasLocalMember(getName(), RfEventLayer.class, kind))
				continue;

			// crtType has member with the same name. Check the existence of the layer.
			ownerStruct = crtType;
			// Once a matching layer is found, remaining ancestors still update ownerStruct but are
			// not searched for layers; predefined ancestors are never searched.
			if (lastMatchingLayer != null || crtType.isPredefined())
				continue;

			RfStructMember mem = ownerStruct.getLocalMember(new FullName(getName(), new Determinant(
					new String[] { ownerStruct.getName() })), kind);
			RfDefElement parentMax = mem == null ? null : mem.getDeclaration();
			if (parentMax != null && project.isLayerVisibleFrom(parentMax, (RfDefElement) layer)) {
				lastMatchingLayer = parentMax;
				if (lastLayer == null)
					lastLayer = parentMax;
			}
		}

		return new FirstAndPrevLayer(firstLayer, ownerStruct, lastMatchingLayer, lastLayer);
	}

	protected String resolveTemplateParams(String fullName) {

		RfType parent = getParentStruct();

		if (parent instanceof RfListType)
			parent = ((RfListType) parent).getAssociatedType();

		// For a template parameter, its name is replaced by the associated full type name wherever
		// it occurs in fullName.
		if (parent instanceof RfTemplateParam) {
			String s = fullName;
			if (fullName.contains(parent.getName())) {
				String typeName = ((RfTemplateParam) parent).getAssociatedFullTypeName();
				s = s.replace(parent.getName(), typeName);
			}
			return s;
		}
		if (parent == null)
			return fullName;
		// Otherwise every "<...>" group is replaced by the parent name; e.g. "list<T>" with parent
		// "packet" gives "listpacket".
		String s = fullName.replaceAll("<[^>]*>", parent.getName() != null ? parent.getName() : "");
		return s;
	}

	@Override
	public RfType getAssociatedBaseType() {
		RfType ret = null;

		// A template parameter with a resolved base type stands for that type; otherwise the
		// element itself is returned cast to RfType.
		if (this.associatedElement instanceof RfTemplateParam && ((RfTemplateParam) associatedElement).getAssociatedBaseType() != null) {
			ret = ((RfTemplateParam) associatedElement).getAssociatedBaseType();
		} else {
			ret = (RfType) this.associatedElement;
		}

		return ret;
	}

	@Override
	public RfType getAssociatedType() {
		RfType baseType = getAssociatedBaseType();
		Determinant typeDet = getAssociatedTypeDeterminant();
		int listDepth = getAssociatedTypeList();
		String listKey = getAssociatedTypeListKey();
		return RfListType.listFromType(getRfProject(), baseType, typeDet, listKey, listDepth);
	}

	@Override
	public int getAssociatedTypeList() {
		if (this.associatedElement instanceof RfTemplateParam && ((RfTemplateParam) associatedElement).getAssociatedBaseType() != null) {
			// List depths add up: a depth-1 member whose template parameter resolves to a depth-1
			// list yields depth 2.
			return ((RfTemplateParam) associatedElement).getAssociatedTypeList() + associatedListDepth;
		} else {
			return associatedListDepth;
		}
	}

	/**
	 * Zero or negative values are ignored, so this can raise the depth but never reset it to 0.
	 */
	public void setAssociatedTypeList(int listType) {
		if (listType > 0)
			associatedListDepth = listType;
	}

	@Override
	public String getAssociatedTypeListKey() {
		// A key from the resolved template parameter takes priority; this member's own key is the
		// fallback when it returns null.
		if (this.associatedElement instanceof RfTemplateParam && ((RfTemplateParam) associatedElement).getAssociatedBaseType() != null) {
			String key = ((RfTemplateParam) associatedElement).getAssociatedTypeListKey();
			if (key != null)
				return key;
		}
		return this.associatedListKey;
	}

	public void setAssociatedType(RfType associatedType) {
		// Unregister with the old association before overwriting the fields, otherwise the
		// previous struct keeps a stale implicit layer for this declaration.
		unregisterImplicitLayer(getDeclaration(), this.associatedElement, associatedDeterminant);
		if (associatedType instanceof RfListType) {
			RfListType associatedListType = (RfListType) associatedType;
			this.associatedElement = associatedListType.getAssociatedBaseType();
			this.associatedDeterminant = associatedListType.getAssociatedTypeDeterminant();
			this.associatedListKey = associatedListType.getAssociatedTypeListKey();
			this.associatedListDepth = associatedListType.getAssociatedTypeList();
		} else {
			this.associatedElement = associatedType;
			this.associatedDeterminant = null;
			this.associatedListKey = null;
			this.associatedListDepth = 0;
		}
		// Re-register with the new association; a plain type with a null determinant registers
		// nothing.
		registerImplicitLayer(getDeclaration(), this.associatedElement, associatedDeterminant);
	}

	/**
	 * Set the associated type, but without resetting the list key. This is used when expanding templates in order to
	 * prevent removing the key
	 */
	public void setAssociatedTypeNoKey(RfListType type) {
		// Unlike setAssociatedType, associatedListKey is kept as is; only element, determinant and
		// depth are replaced.
		unregisterImplicitLayer(getDeclaration(), this.associatedElement, associatedDeterminant);
		this.associatedElement = type.getAssociatedBaseType();
		this.associatedDeterminant = type.getAssociatedTypeDeterminant();
		this.associatedListDepth = type.getAssociatedTypeList();

		registerImplicitLayer(getDeclaration(), this.associatedElement, associatedDeterminant);
	}

	@SuppressWarnings("unused")
	protected static void unregisterImplicitLayer(RfDefElement memberLayer, IRfNamedElement associatedElement,
			Determinant associatedDeterminant) {
		// Only struct types with a determinant of more than one element get an
		// implicit-when-subtype layer, so register and unregister must use the same test to stay
		// paired.
		if (associatedElement == null || memberLayer == null || associatedDeterminant == null
				|| associatedDeterminant.toArray() == null)
			return;

		if (!(associatedElement instanceof RfStruct && associatedDeterminant.toArray().length > 1))
			return;

		((RfStruct) associatedElement).removeImplicitWhenSubtypeLayer(memberLayer);
	}

	@SuppressWarnings("unused")
	protected static void registerImplicitLayer(RfDefElement memberLayer, IRfNamedElement associatedElement,
			Determinant associatedDeterminant) {

		if (associatedElement == null || memberLayer == null || associatedDeterminant == null
				|| associatedDeterminant.toArray() == null)
			return;

		if (!(associatedElement instanceof RfStruct && associatedDeterminant.toArray().length > 1))
			return;

		((RfStruct) associatedElement).addImplicitWhenSubtypeLayer(memberLayer);
	}

	public void setAssociatedTypeFrom(RfProject proj, RfNamedElement element) {
		if (element instanceof IRfAssociatedType) {

			RfDefElement memberLayer = getDeclaration();
			unregisterImplicitLayer(memberLayer, this.associatedElement, associatedDeterminant);

			this.associatedElement = ((IRfAssociatedType) element).getAssociatedBaseType();
			this.associatedDeterminant = ((IRfAssociatedType) element).getAssociatedTypeDeterminant();
			this.associatedListKey = ((IRfAssociatedType) element).getAssociatedTypeListKey();
			this.associatedListDepth = ((IRfAssociatedType) element).getAssociatedTypeList();

			registerImplicitLayer(memberLayer, this.associatedElement, associatedDeterminant);
		}
	}

	@Override
	protected void removeLayer(RfDefElement layer) {
		// Must run before the super call removes the layer, while the layer is still this
		// member's.
		unregisterImplicitLayer(layer, this.associatedElement, associatedDeterminant);
		super.removeLayer(layer);
	}

	/**
	 * Replaces the determinant without unregistering or registering the implicit layer.
	 */
	public void setAssociatedTypeDeterminant(Determinant determinant) {
		this.associatedDeterminant = determinant;
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		// Template parameters with a resolved base type supply the determinant; the fallbacks
		// below apply only otherwise.
		if (this.associatedElement instanceof RfTemplateParam && ((RfTemplateParam) associatedElement).getAssociatedBaseType() != null)
			return ((RfTemplateParam) associatedElement).getAssociatedTypeDeterminant();

		// if no determinant was specified for list types use the type
		// itself
		RfType baseType = getAssociatedBaseType();
		if (associatedDeterminant == null && baseType instanceof RfListType)
			return baseType.getDeterminant();

		// if no determinant was specified for struct types use the type
		// itself
		if (associatedDeterminant == null && baseType instanceof RfStruct)
			return new Determinant(new String[] { baseType.getName() });

		// else use the determinant from the template or the member itself.
		return Determinant.resolveTypeParam(associatedDeterminant, associatedElement);
	}

	public String getPackageName() {
		// Falls back to the parent struct's package when there is no declaration; parentStruct
		// must then be non-null.
		RfDefElement d = getDeclaration(false);
		if (d != null)
			return d.getPackageName();

		// return the package of the struct
		return parentStruct.getPackageName();
	}

	abstract int getMemberKind();

	@Override
	protected void onLayerAdded(RfDefElement layer) {
		super.onLayerAdded(layer);
		addFieldAlias(layer);
	}

	/**
	 * Called with each definition layer of the member; a field registers the alias name that the
	 * layer's module gives it.
	 */
	protected void addFieldAlias(RfDefElement def) {
	}

	@Override
	public int getAssociatedTypeKind() {
		return associatedKind((IRfAssociatedType) this);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		Object copy = super.clone();
		((RfStructMember) copy).fullName = new FullName(getName(), parentStruct.getDeterminant());
		return copy;
	}

	protected <T extends RfDefElement> List<T> collectMatchingLayers(Determinant crtDet,
			Map<Determinant, List<T>> layers) {
		List<T> reducedLayers = new ArrayList<T>();
		for (Map.Entry<Determinant, List<T>> crtEntry : layers.entrySet())
			if (crtDet.contains(crtEntry.getKey())) {
				reducedLayers.addAll((Collection<T>) crtEntry.getValue());
			}

		return reducedLayers;
	}

	@Override
	public String toString() {
		return getSignature() + "\n";
	}

	@Override
	public String javaTypeName() {
		IRfNamedElement el = associatedElement;

		// Unlike javaTypeClassName, the template parameter is expanded to its associated type
		// before naming.
		if (el instanceof RfTemplateParam) {
			// expand template types
			el = ((RfTemplateParam) el).getAssociatedType();
		}

		if (el == null || el == TypesWalker.UNRESOLVED_TYPE)
			return "__INTERNAL_ERROR";

		String type = ((RfNamedElement) el).javaName();
		// Only the outermost wrapper can be keyed; e.g. depth 2 with a key gives
		// EList<EKeyedList<X>>.
		if (associatedListDepth > 0) {
			for (int i = 0; i < associatedListDepth; i++) {
				if (associatedListKey != null && i == 0) {
					type = DVTStringUtil.concat("EKeyedList<", type, ">");
				} else {
					type = DVTStringUtil.concat("EList<", type, ">");
				}
			}
		}
		return type;

	}

	@Override
	public String javaTypeClassName() {
		if (associatedElement == null || associatedElement == TypesWalker.UNRESOLVED_TYPE)
			return "__INTERNAL_ERROR";

		// With any list depth the class literal is the raw list class, ignoring the element type.
		if (associatedListDepth > 0) {
			if (associatedListKey != null) {
				return "EKeyedList.class";
			} else {
				return "EList.class";
			}
		}
		return DVTStringUtil.concat(((RfNamedElement) associatedElement).javaName() , ".class");

	}

	@Override
	public String elementPathName() {
		// Spaces in the full name become dashes, so the path name holds no spaces.
		return fullName.toString().replace(' ', '-');
	}

	public abstract String getSignature(final String typeNameString);

	@Override
	public String javaName() {
		final Determinant determinant = getFullName().getDeterminant();
		// A null determinant adds nothing, giving "__etools_" followed by the name.
		String dest = determinant == null ? "" : determinant.javaName();
		return DVTStringUtil.concat("__etools_" , dest , getName());
	}

	@Override
	public RfStructMember internalThis() {
		return this;
	}

	/**
	 * @return a long name of the element, including it's class name
	 */
	@Override
	public String getFullNameLabel() {
		StringBuilder ret = new StringBuilder();
		ret.append(getName());
		if (this instanceof RfMethod)
			ret.append("()");

		RfStruct s;

		if ((s = getParentStruct()) == null)
			return ret.toString();

		String typeName = s.getName();

		// Result is scope, then struct name, a dot and the member name, with "()" added for
		// methods.
		ret = new StringBuilder().append(typeName).append(".").append(ret.toString());

		String printN = s.printScope();
		ret.insert(0, printN);

		return ret.toString();
	}
}
