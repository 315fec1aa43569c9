/*
 * Base class for named elements of the MSDL reflection model. Each element holds a name with its
 * escape marker stripped, an optional determinant, a list of definition layers that is sorted
 * lazily, and a link to its enclosing scope. Name lookup (getMember, internalGetMember) and prefix
 * collection (getElementsWithPrefix, internalGetMembers) start at an element, go up its parent
 * classes and then out through enclosing scopes, with an identity-based visited set that ends
 * cycles. Subclasses supply the real local lookups through getLocalMember and getLocalMembers,
 * which find nothing here. Layers must be added through addLayer so that getLayers knows to sort
 * them before returning.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.util.NoDuplicatesCollectionWrapper;

public abstract class RfNamedElement implements IDVTMapElement<String>, IRfNamedElement, Cloneable {

	/**
	 * Anonymous elements are named with this prefix and ANONYMOUS_SUFIX, e.g. "[anonymous:3]";
	 * isAnonymous checks for both.
	 */
	public static final String ANONYMOUS_PREFIX = "[anonymous:";			//$NON-NLS-1$
	public static final String ANONYMOUS_SUFIX = "]";						//$NON-NLS-1$
	
	/**
	 * Holds the name after stripMarker has removed any escape marker; isEscaped records whether
	 * anything was removed.
	 */
	private String name;
	private boolean isEscaped;
	/**
	 * May be null; getDeterminant then reports TOP_DETERMINANT, but getLayerInLikeParent reads
	 * this field directly.
	 */
	private Determinant determinant;
	// all layers (definitions) that this element consists of
	private List<RfDefElement> layers;
	/**
	 * Set by addLayer and removeLayer and cleared by getLayers, so repeated getLayers calls sort
	 * only after a change.
	 */
	private boolean unsortedLayers;
	// reference to parent RfPackage, RfProject, RfStruct, RfMethod, RfBlock etc.
	private RfNamedElement enclosingScope;

	static {
		DVTRfUtils.MEMBERS_TYPES.add(RfPackage.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfStruct.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfEnumType.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfTypeAlias.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfField.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedField.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfLibrary.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfPackage.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfBlock.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfEnumItem.class);
	}

	/**
	 * Filter used when a lookup moves from a class type to an enclosing class type. It admits only
	 * packages, structs, enum types, aliases, predefined types, covergroups, fields, methods and
	 * events, and then defers to the wrapped filter.
	 */
	public static class EnclosingScopeElementFileter implements IRfElementFilter {
		
		private IRfElementFilter prevFilter;
		
		public EnclosingScopeElementFileter(IRfElementFilter prevFilter){
			
			// A null argument, or one that is itself an EnclosingScopeElementFileter, leaves
			// prevFilter null, so the new filter then applies only its own class checks.
			if (prevFilter != null && !(prevFilter instanceof EnclosingScopeElementFileter)){
				this.prevFilter = prevFilter;
			}
		}
		
		@Override
		public boolean validElement(IRfNamedElement candidate) {
			
			if (
				(candidate instanceof RfPackage) ||
				(candidate instanceof RfStruct) ||
				(candidate instanceof RfEnumType) ||
				(candidate instanceof RfTypeAlias) ||
				(candidate instanceof RfPredefinedType) ||
				(candidate instanceof RfCovergroup)) {
				
				return prevFilter == null || prevFilter.validElement(candidate);
			} else if (candidate instanceof RfField) {
				
				return prevFilter == null || prevFilter.validElement(candidate);
			} else if (candidate instanceof RfMethod) {
				
				return prevFilter == null || prevFilter.validElement(candidate);
			} else if (candidate instanceof RfEvent) {
				
				return prevFilter == null || prevFilter.validElement(candidate);
			}
			
			// Every other kind, such as RfBlock or RfEnumItem, is rejected whatever the wrapped
			// filter says.
			return false;
		}

		@Override
		public int resultMaxSize() {
			// With no wrapped filter this reports 0 and allowEnumElement reports true.
			return prevFilter == null ? 0 : prevFilter.resultMaxSize();
		}

		@Override
		public boolean allowEnumElement() {
			return prevFilter == null ? true : prevFilter.allowEnumElement();
		}
	}
	
	
	public RfNamedElement(String name) {
		// When stripMarker returns null, isEscaped is false and name.length() is never evaluated;
		// otherwise a stripped name shorter than the argument marks the element as escaped.
		String unescapedName = DVTStringUtil.stripMarker(name, true);
		this.name = unescapedName;
		this.isEscaped = unescapedName != null && name.length() > unescapedName.length();
	}
	
	/**
	 * The defaults make every element public; subclasses override these three to change
	 * visibility.
	 */
	public boolean isPublic() {
		return true;
	}

	public boolean isProtected() {
		return false;
	}

	public boolean isPrivate() {
		return false;
	}

	/**
	 * Reports one duplicate-definition error for each layer that sorts before currentLayer. This
	 * runs only when currentLayer.isIs() and the element has at least two layers.
	 */
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer) {
		
		if (currentLayer == null || !currentLayer.isIs()){
			return;
		}
		
		List<RfDefElement> layers = getLayers();
		if (layers.size() <= 1){
			return;
		}
		
		for (RfDefElement layer : layers){
			
			// The loop ends at currentLayer, so only earlier layers are compared; a currentLayer
			// missing from the list is compared with every layer.
			if (layer == currentLayer){
				break;
			}
			
			// A null determinant on currentLayer counts every earlier layer; otherwise only layers
			// whose determinant it contains are reported.
			if (currentLayer.getDeterminant() != null && !currentLayer.getDeterminant().contains(layer.getDeterminant())){
				continue;
			}
			
			int startOffset = currentLayer.getStartOffset();
			// The error span covers just the name, e.g. start offset 120 with name "foo" gives
			// 120..123, and it points back to the earlier layer's line and parser path.
			int endOffset = startOffset + getName().length();
			int startLine = currentLayer.getStartLine();
			ParserPath parserPath = currentLayer.getParserPath();
			int prevStartLine = layer.getStartLine();
			ParserPath prevParserPath = layer.getParserPath();
			project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, 
									 startOffset, endOffset, null, startLine, parserPath,
									 getName(), prevStartLine, prevParserPath);
		}
	}
	
	/**
	 * Final and inert: it logs an error and returns null, and subclasses cannot override it.
	 */
	public final IRfNamedElement semanticGetMember(
			String name, IHid hid, ParserPath parserPath,
			IRfNamedElement initialScope, IRfNamedElement prevScope, boolean isFirst, 
			boolean isLast, boolean recursiveCall) {
		
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	public final IRfNamedElement semanticGetLocalMember(
			String name, IHid hid, ParserPath parserPath, 
			IRfNamedElement prevScope, Set<IRfNamedElement> visited, 
			List<String> enumNameProposals, boolean isFirst, boolean isLast, 
			boolean recursiveCall) {
		
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	/**
	 * Detaches the element from its scope, deep-cleans every layer and drops the list; afterwards
	 * getDeclarations returns null and getLayers starts a new empty list.
	 */
	public void deepClean() {
		
		enclosingScope = null;
		if (layers != null && !layers.isEmpty()){
			for (RfDefElement layer : layers){
				layer.deepClean();
			}
			layers.clear();
		}
		layers = null;
	}

	/**
	 * Collects candidates in insertion order. A library always uses TOP_DETERMINANT and a package
	 * uses its own determinant, whatever is passed in. Returns null when nothing is found, an
	 * AmbiguousAccessError when exactly two are found and isAmbiguousCheck is set, and otherwise
	 * the first one found.
	 */
	public RfNamedElement getMember(Determinant determinant, String name, boolean isAmbiguousCheck, boolean isFirst, Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter filter) {
		
		// Identity comparison keeps elements that are equal by equals() apart and ends cycles in
		// the parent and scope links.
		Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		
		if (this instanceof RfLibrary){
			determinant = RfPackage.TOP_DETERMINANT;
		} else if (this instanceof RfPackage){
			determinant = ((RfPackage) this).getDeterminant();
		}
		
		Set<RfNamedElement> result = new LinkedHashSet<RfNamedElement>();
		internalGetMember(result, determinant, visited, name, isAmbiguousCheck, isFirst, classes, filter);				
		
		if (result.isEmpty()){
			return null;
		}
		
		Iterator<RfNamedElement> iterator = result.iterator();
		if (result.size() == 2){
			return isAmbiguousCheck ? new AmbiguousAccessError(iterator.next(), iterator.next()) : iterator.next();
		} else {
			return iterator.next();
		}
	}
	
	/**
	 * Tries this element's local member, then its parent classes while nothing is found, then its
	 * enclosing scope unless this call produced the first hit.
	 */
	protected void internalGetMember(Set<RfNamedElement> result, Determinant determinant, Set<IRfNamedElement> visited, String name,
								boolean isAmbiguousCheck, boolean isFirst, Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter filter) {
		
		if (visited.contains(this)){
			return;
		}
		visited.add(this);
		
		// Records whether the result was empty on entry, so the code can tell later whether this
		// call supplied the first hit.
		boolean isResultEmpty = result.isEmpty();
		RfNamedElement temp = getLocalMember(determinant, classes, name, filter);
		
		if (temp == null && this instanceof IRfClassType){
			/*
			 * support for OO inheritance - we can find other members in parent classes
			 */
			IRfClassType parent = ((IRfClassType) this);
			// Stops at the first parent that has the member, at the root, or at a parent already
			// visited; parents are marked visited so the enclosing-scope walk does not search them
			// again.
			while (temp == null && (parent = parent.getParentClass()) != null && !visited.contains(parent)){
				visited.add(parent);
				
				temp = parent.getLocalMember(determinant, classes, name, filter);
			}
		}
		
		if (temp != null){
			result.add(temp);
			// The result is non-empty after the add, so this returns unless isAmbiguousCheck is
			// set and the result holds one element. Without the check the first hit ends the
			// search; with it, a second distinct hit (size 2) ends it.
			if ( ((isAmbiguousCheck || result.isEmpty()) && result.size() <= 1) ==  false) {
				return;
			}
		}
		
		// True only when this call turned an empty result into a non-empty one; then outer scopes
		// are skipped, so an inner hit shadows outer names.
		boolean hasLocalElements = result.isEmpty() == false && isResultEmpty;
		
		if (!hasLocalElements)
		{
			/*
			 * lookup in enclosing scope
			 */
			RfNamedElement enclosing = getEnclosingScope();
			// The walk outward stops at a null scope, at the project, and at predefined types.
			if (enclosing == null || enclosing instanceof RfProject || this instanceof RfPredefinedType){
				return;
			}
			
			// Entering a package resets the determinant to TOP_DETERMINANT; other scopes keep the
			// caller's determinant.
			determinant = (enclosing instanceof RfPackage) ? RfPackage.TOP_DETERMINANT : determinant;
			if (this instanceof RfClassType && enclosing instanceof RfClassType){
				filter = new EnclosingScopeElementFileter(filter);
			}
			enclosing.internalGetMember(result, determinant, visited, name, isAmbiguousCheck, isFirst, classes, filter);
		}
	}
	
	
	/*
	 * reference to parent RfPackage, RfProject, RfStruct, RfMethod, RfBlock etc.
	 */
	@Override
	public RfNamedElement getEnclosingScope(){
		
		if (enclosingScope instanceof RfExtendDuplicate){
			return enclosingScope.getEnclosingScope();
		}
		return enclosingScope;
	}
	
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz){
		
		// Starts with this element itself and follows getEnclosingScope outward, returning the
		// nearest element of the class or null; the isInstance test guards the unchecked cast.
		RfNamedElement scope = this;

		do {
			if (clazz.isInstance(scope)) {
				return (T) scope;
			}
		} while ((scope = scope.getEnclosingScope()) != null);

		return null;
	}


	/**
	 * This and the prefix queries below return null by default; subclasses that hold such elements
	 * override them.
	 */
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		
		return null;
	}

	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType) {
		
		return null;
	}
	
	public IRfNamedElement getSignalWithPrefix(String prefix, int matchType) {

		return null;
	}

	public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType) {

		return null;
	}

	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int matchType) {
		
		return null;
	}
	
	public IRfPackageElement getPackageWithPrefix(String prefix, int matchType) {
		
		return null;
	}

	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int matchType) {
		
		return null;
	}

	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
		
		return null;
	}

	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
		
		return null;
	}

	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int matchType) {
		
		return null;
	}

	public IRfNamedElement getTypeWithPrefix(String prefix, int matchType) {

		return null;
	}

	@Override
	public RfProject getRfProject() {
		
		// Reads the raw field, so an RfExtendDuplicate parent is asked too; the answer comes from
		// whichever ancestor overrides this method, or is null once the chain runs out.
		if (enclosingScope == null){
			return null;
		}
		return enclosingScope.getRfProject();
	}

	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getName()
	 */
	@Override
	public String getName() {
		
		return name;
	}

	public String getLowerCaseName() {
		
		// String.toLowerCase() here uses the default locale.
		return name == null ? null : name.toLowerCase();
	}
	
	public String getNameForNoDuplicateList() {
		
		return getName();
	}

	public boolean isEscaped() {
		
		return isEscaped;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getDeclaration()
	 */
	@Override
	public RfDefElement getDeclaration() {

		// The first layer in the list's current order; this reads the field rather than calling
		// getLayers, so the list is sorted only if getLayers or reorderLayers ran after the last
		// addLayer.
		return layers != null && !layers.isEmpty() ? layers.get(0) : null;
	}

	public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath, Hid hid, boolean useCharLimit) {
		
		return null;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getComment()
	 */
	@Override
	public String getComment() {
		
		// Returns an empty string rather than null when there is no declaration or no comment;
		// getRawUntrimmedComment follows the same rule.
		RfDefElement declaration = getDeclaration();
		if (declaration == null){
			return "";
		}
		String comment = declaration.getDefComment();
		if (comment == null) {
			return "";
		}
		return comment;
	}
	
	public String getRawUntrimmedComment(String inlineAboveDelimiter){
		
		RfDefElement declaration = getDeclaration();
		if (declaration == null){
			return "";
		}
		CommentBlock declarationCommentBlock = declaration.getCommentBlock();
		if (declarationCommentBlock == null){
			return "";
		}
		return declarationCommentBlock.toRawUntrimmedString(inlineAboveDelimiter);
	}

	@Override
	public boolean checkEquals(Object obj) {
		
		// Only identity counts as equal here.
		if (obj == this){
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean isPredefined() {
		
		return false;
	}
	
	@Override
	public Image testGetImage(String imageName) {
		
		return null;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getDeclarations()
	 */
	@Override
	public Collection<RfDefElement> getDeclarations() {
		
		// Returns the live list itself, which is null before any layer is added and after
		// deepClean, unlike getLayers.
		return layers;
	}
	
	public IResource getFileAdapter() {
		
		return null;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#hasNoDefs(boolean)
	 */
	@Override
	public boolean hasNoDefs(boolean rawDefs) {
		
		// rawDefs is ignored; the result is true exactly when there are no layers.
		return layers == null || layers.isEmpty() ? true : false;
	}
	
	public int getLine() {
		
		return 0;
	}
	
	public IRfLibraryElement getEnclosingLibrary() {
		
		return null;
	}
	
	public List<? extends IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
		
		return null;
	}
	
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean local) {
		
		return null;
	}
	
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean local,
			boolean enterEncryptedCode) {

		return null;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#visitHidObject(ro.evvono.dvt.model.reflection.IRfSingleLangProject, ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor)
	 */
	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
		
		return false;
	}
	
	public IHidHolder getHidHolder() {

		return null;
	}
	
	public String getNameForDiagram() {
		
		return getName();
	}
	
	public LibraryPackageScope getLibPkgScope() {
		
		return null;
	}
	
	public boolean isDirtyElement() {
		
		return false;
	}

	public Collection<RfNamedElement> internalGetRawLocalMembers() {
		
		return null;
	}
	
	public Collection<RfNamedElement> getLocalMembers() {
		
		return null;
	}
	
	/**
	 * Returns null here, so internalGetMember finds nothing in an element whose subclass does not
	 * override this.
	 */
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes, String name, IRfElementFilter filter) {
		
		return null;
	}
	
	public final void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, 
								int matchType, int local,
								boolean isFirst, AccessModifier accessModifier,
								IRfElementFilter elementFilter) {

		DVTLogger.INSTANCE.logError("Unused API");
	}

	/**
	 * Wraps the caller's collection in NoDuplicatesCollectionWrapper and uses a fresh identity
	 * visited set. A MaxSizeReachedException stops the walk and leaves the elements already added
	 * in result.
	 */
	public final void getElementsWithPrefix(Collection<IRfNamedElement> result, Determinant determinant, String prefix, 
								int matchType, int local,
								boolean isFirst, AccessModifier accessModifier,
								IRfElementFilter elementFilter) {
		
		try {
			Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<>());
			Collection<IRfNamedElement> noDuplicatesResultWrapper = NoDuplicatesCollectionWrapper.wrap(result);
			internalGetMembers(visited, noDuplicatesResultWrapper, determinant, null, prefix, matchType, local, isFirst, accessModifier, elementFilter);
		} catch (MaxSizeReachedException e) {
			// result size limit reached; keep what was collected so far
		}
	}
	
	/**
	 * local selects the depth. 1 collects only this element's members and 2 adds the parent-class
	 * chain. 3, or any value below 1, behaves like 2. Values above 3 also walk enclosing scopes
	 * and pass the same level on.
	 */
	protected <T extends IRfNamedElement> void internalGetMembers(
								Set<IRfNamedElement> visited, Collection<T> result, 
								Determinant determinant, Class<T> clazz, String prefix, 
								int matchType, int local, boolean isFirst, 
								IRfNamedElement.AccessModifier accessModifier, 
								IRfElementFilter elementFilter) throws MaxSizeReachedException {
		
		// Eclipse Assert throws AssertionFailedException when the filter is null, so callers must
		// always pass one.
		Assert.isNotNull(elementFilter);
		
		if (visited.contains(this)){
			return;
		}
		visited.add(this);
		
		// accessModifier is not passed to getLocalMembers; it only changes on the way up the
		// parent classes.
		getLocalMembers(result, determinant, clazz, prefix, matchType, isFirst, elementFilter);
		
		visited.add(this);
		
		if (local == 1){
			return;
		}
		
		if (this instanceof RfClassType){
			IRfClassType parentClass = ((RfClassType) this).getParentClass();
			// Parents are searched with private access narrowed to protected and with local 2, so
			// each parent climbs its own parents but not its enclosing scopes; the class
			// restriction is dropped there (null).
			accessModifier = accessModifier == AccessModifier.SHOW_PRIVATE ? AccessModifier.SHOW_PROTECTED : accessModifier;
			if (parentClass != null){
				((RfNamedElement) parentClass).internalGetMembers(visited, result, 
					determinant, null, prefix, matchType, 2, isFirst, accessModifier, elementFilter);
			}
		}
		
		if (local == 2){
			return;
		}

		if (local > 3){
			
			RfNamedElement enclosing = getEnclosingScope();
			if (enclosing == null || enclosing instanceof RfProject || this instanceof RfPredefinedType){
				return;
			}
			if (this instanceof RfClassType && enclosing instanceof RfClassType){
				// A nested class looking into its enclosing class gets the restricting filter,
				// just as in internalGetMember.
				elementFilter = new EnclosingScopeElementFileter(elementFilter);
			}
			
			enclosing.internalGetMembers(visited, result, determinant, clazz, prefix, matchType, local, isFirst, accessModifier, elementFilter);
		}
	}

	public boolean hasLocalMembers() {
		
		return false;
	}
	
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, 
			 					Set<IRfNamedElement> visited, List<String> enumNameProposals, 
			 					boolean isFirst, boolean isLast, boolean isOnlyType, boolean skipParents) {
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public Class<? extends IRfNamedElement> getCustomClass() {
		
		// Reports the runtime class unless a subclass overrides this.
		return getClass();
	}
	
	public final <T extends IRfNamedElement> void getLocalMembers(Collection<T> result,
								Class<T> clazz, String prefix, 
								List<String> enumPrefixProposals, int matchType, 
								boolean isFirst, AccessModifier accessModifier,
								IRfElementFilter elementFilter) throws MaxSizeReachedException {
		
		DVTLogger.INSTANCE.logError("Unused API");
	}
	
	/**
	 * Adds nothing here; subclasses that hold members fill result and may throw
	 * MaxSizeReachedException when the filter's size limit is reached.
	 */
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Determinant determinant,
				Class<T> clazz, String prefix, int matchType, boolean isFirst,
				IRfElementFilter elementFilter) throws MaxSizeReachedException {
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
        // Object.clone copies the fields by reference, so the clone shares the layers list and the
        // enclosing scope with the original.
        RfNamedElement rfElement = (RfNamedElement) super.clone();
		return rfElement;
	}
	
	public boolean hasReferenceToIdentifierName(String name) {
		
		return false;
	}
	
	@Override
	public String getKindName() {
		
		// The kind name comes from RfKind.of for this element.
		return RfKind.of(this).getName();
	}


	public boolean isNonStandard() {
		
		return false;
	}
	
	public String elementPathName() {
		
		return getName();
	}

	public IRfNamedElement elementPathMember(String name, boolean isFirst,
			boolean isLast, boolean includeEnums, boolean isOnlyType,
			IRfNamedElement bindInstanceScope, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, ParserPath parserPath, int line) {
		
		// Ignores every argument except name and classes, and looks the name up with
		// TOP_DETERMINANT and no filter.
		return getLocalMember(RfPackage.TOP_DETERMINANT, classes, name, null);
	}

	@Override
	public String getKey() {
		
		// The map key for IDVTMapElement is the element name.
		return getName();
	}

	protected void addMember (Determinant determinant, RfNamedElement element) {
		// needs to be implemented by all subclasses that can contain declarations in them
	}
	
	/**
	 * Walks members recursively and drops those left without definitions. Containers have their
	 * children cleaned first and are then checked themselves. parserPath and project are only
	 * passed down, and the iterator must support remove().
	 */
	protected void removeDirtyElements (Iterator<? extends RfNamedElement> iterator, ParserPath parserPath, RfProject project) {
		while (iterator.hasNext()) {
			RfNamedElement member = iterator.next ();
			if (member instanceof RfMembersContainer) {
				// look into containers and clean them also
				Collection<RfNamedElement> children = member.internalGetRawLocalMembers ();
				if (children != null && !children.isEmpty()) {
					removeDirtyElements (children.iterator(), parserPath, project);
				}
			}
			// An extend duplicate is removed only when its children collection exists and is empty
			// after cleaning; a null collection keeps it, and the no-definitions check never
			// applies to it.
			if (member instanceof RfExtendDuplicate) {
				Collection<RfNamedElement> children = member.internalGetRawLocalMembers ();
				if (children != null && !children.isEmpty()) {
					removeDirtyElements (children.iterator(), parserPath, project);
				}
				// if all contents of this extend have been deleted, then remove rfExtend
				if (children != null && children.isEmpty ()) {
					iterator.remove();
				}
				continue;
			}
			if (!member.isPredefined()) {
				// remove non-predefined members that have no definitions left
				if (member.hasNoDefs(false)) {
					iterator.remove();
				}
			}
		}		
	}
	
	/**
	 * Does nothing when the raw member collection is null or empty.
	 */
	protected void removeDirtyElements(ParserPath parserPath, RfProject project) {
		
		Collection<RfNamedElement> members = internalGetRawLocalMembers();
		if (members == null || members.isEmpty()){
			return;
		}
		
		removeDirtyElements(members.iterator(),parserPath, project);
    }
	
	protected boolean internalCheckExisting(RfNamedElement existing, RfNamedElement element){
		
		return false;
	}

	
	public abstract String getContextType();
	public abstract String getSemanticErrorCodeForDuplicate();

	public void setEnclosingScope(RfNamedElement enclosingScope) {
		
		this.enclosingScope = enclosingScope;
	}

	/**
	 * Registers this element with the layer first, creates the list on first use, appends and
	 * marks the list unsorted; the list is not checked for duplicates, so adding the same layer
	 * twice keeps both entries.
	 */
	public void addLayer(RfDefElement layer){
		
		layer.addNamedElement(this);
        if (layers == null) {
            layers = new ArrayList<RfDefElement>();
        }
        layers.add(layer);
        unsortedLayers = true;
	}
	
	private void sortLayers(){
		
		if (layers == null){
			return;
		}
		
        // Uses the natural order of RfDefElement; Collections.sort is stable, so layers that
        // compare equal keep their insertion order.
        Collections.sort(layers);
	}
	
	protected void reorderLayers(){
		
		sortLayers();
	}
	
	protected void removeLayer(RfDefElement layer){
		
        // A null layer, or an element with no layers, is ignored; otherwise the first equal entry
        // is removed, and the layer keeps its link to this element.
        if (layers == null || layers.isEmpty() || layer == null) {
            return;
        }
        unsortedLayers = true;
		layers.remove(layer);
	}
	
    /**
     * Note this method makes sure that layers are sorted!
     * @return the layers of this element; never <b>null</b>, but may be empty
     */
    public List<RfDefElement> getLayers(){
    	
		if (unsortedLayers) {
			// layers were updated since the last sort - reorder them
			sortLayers();
		}
		unsortedLayers = false;
        return internalGetLayers();
	}

    /**
     * Creates an empty list on demand so that getLayers never returns null; it does not sort.
     */
    protected List<RfDefElement> internalGetLayers(){
		
		if (layers == null) {
			layers = new ArrayList<>();
		}
		return layers;
	}

	@Override
	public LanguageKind getLanguageKind(){
	    
		return LanguageKind.MSDL;
	}
	
	public Collection<RfNamedElement> getLocalMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes){
		
		return null;
	}
	

	/**
	 * This method checks to see if the names starts with the prefix and ends with sufix
	 * to decide if the element is anonymous.
	 */
	public boolean isAnonymous(){
		
		if (name.startsWith(ANONYMOUS_PREFIX) && name.endsWith(ANONYMOUS_SUFIX)){
			return true;
		}
		return false;
	}
	
	/**
	 * Looks up a member with the same name and class in the parents of the enclosing struct
	 * and returns its declaration, or null if none is found.
	 */
	public RfDefElement getLayerInLikeParent() {
		
		// Starts at the nearest enclosing RfStruct (or at this element if it is one) and climbs
		// its parent classes. Each parent is asked for a local member with the same name and the
		// same runtime class, using the raw determinant field, and the first match's declaration
		// is returned.
		String name = getName();
		IRfClassType parent = getEnclosingScope(RfStruct.class);
		
		while (parent != null && (parent = parent.getParentClass()) != null) {
			
			RfNamedElement parentConstraint = parent.getLocalMember(determinant, Collections.singleton(getClass()), name, null);
			if (parentConstraint != null) {
				return parentConstraint.getDeclaration();
			}
		}
		return null;
	}
	
	public String getPackageName() {
		
		// Elements with no declaration, or whose declaration is not isIs, are reported in package
		// "main".
		RfDefElement declaration = getDeclaration();
		if (declaration != null && declaration.isIs()){
			return declaration.getPackageName();
		}
		return "main";
	}
	
	
	@Override
	public String toString() {
		
		return getName() + " : " + super.toString();
	}

	
	public final Collection<? extends IRfNamedElement> getMembers(boolean rawMembers, boolean unpackDuplicates) {
		
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}
	
	@Deprecated
	public final IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, 
								String name, IRfNamedElement exclude) {
		
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}
	
	public final IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, 
								IRfNamedElement exclude, boolean isFirst,
								boolean isLast, boolean includeEnums,
								boolean isOnlyType, boolean skipParents) {
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	public String printScope() {
		
		StringBuilder result = new StringBuilder();
		printScope(result, false);
		return result.toString();
	}
	
	/**
	 * Prepends the names of all enclosing scopes below the project, each followed by '.', and
	 * leaves out unnamed scopes. For field x in struct S in package p under a project,
	 * getFullNameLabel gives "p.S.x".
	 */
	public void printScope(StringBuilder result, boolean appendThis) {
		
		RfNamedElement scope = getEnclosingScope();
		if (scope instanceof RfProject) {
			// stop at project level
			return;
		}
		if (scope != null) {
			scope.printScope(result, true);
		}
		
		if (appendThis && name != null && !name.isEmpty()) {
			result.append(name).append('.');
		}
	}

    @Override
    public String getFullNameLabel(){

    	return printScope() + getName();
	}
	
	public void setDeterminant(Determinant determinant){
		
		this.determinant = determinant;
	}
	
	public Determinant getDeterminant() {
		
		// A missing determinant is reported as TOP_DETERMINANT; the field itself stays null.
		if (determinant == null){
			return RfPackage.TOP_DETERMINANT;
		}
		return determinant;
	}
}
