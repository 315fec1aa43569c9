package ro.evvono.vlogdt.model.reflection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.Assert;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

	private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<Class<? extends IRfNamedElement>>();

	@Override
	public List<RfField> getFieldsWithPrefix(String name, int source,
			int scope, AccessModifier minAccessLevel) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0, RfProject.fFieldValidator, false, source, name, -1, scope, minAccessLevel, true );
		return new NullProtectedList<RfField>( map.values() );
	}

	@Override
	public RfField getFieldWithPrefix(String name, int source, int scope, AccessModifier minAccessLevel) {
		Map<String, RfField> map = new HashMap<String, RfField>( 1 );
	
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0, RfProject.fFieldValidator, true, source, name, -1, scope, minAccessLevel, true );
		return map.isEmpty() ? null : map.values().iterator().next();
	}


	@Override
	public List<RfCoverpoint> getCoverpointsWithPrefix(String name, int source, int scope) {
		Map<String, RfCoverpoint> map = new LinkedHashMap<String, RfCoverpoint>();
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfCoverpoint.class, -1,null, false, source, name, -1, scope, AccessModifier.SHOW_PRIVATE, true );
		
		return new NullProtectedList<RfCoverpoint>( map.values() );
	}


	@Override
	public RfCoverpoint getCoverpointWithPrefix(String name, int source, int scope) {
		
		Map<String, RfCoverpoint> map = new HashMap<String, RfCoverpoint>( 1 );
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfCoverpoint.class, -1,null, true, source, name, -1, scope, AccessModifier.SHOW_PRIVATE, true );
		return map.isEmpty() ? null : map.values().iterator().next();
	}


	@Override
	public List<RfField> getEventsWithPrefix(String name, int source, int scope, AccessModifier minAccessLevel) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fEventValidator, false, source, name, -1, scope, minAccessLevel, true );
		return new NullProtectedList<RfField>( map.values() );
	}


	@Override
	public RfField getEventWithPrefix(String name, int source, int scope, AccessModifier minAccessLevel) {
		
		Map<String, RfField> map = new HashMap<String, RfField>( 1 );
		
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fEventValidator, true, source, name, -1, scope, minAccessLevel, true );
		return map.isEmpty() ? null : map.values().iterator().next();
	}


	@Override
	public List<RfField> getParametersWithPrefix(String name, int paramKind, int source, int scope) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fParameterValidator, false, source, name, paramKind, scope, AccessModifier.SHOW_PRIVATE, true );
		return new NullProtectedList<RfField>( map.values() );
	}
	
	protected void addLocalParametersMap( Map<RfField, DataType> map, int paramKind )
	{
		List<RfField> params = getLocalMembers( RfField.class );
		if( params != null )
		{
			for( RfField membRfField : params )
				if( ! ( paramKind == 128 && !membRfField.isParameter() ||
					paramKind == 256 && !membRfField.isTypeParameter() ||
					paramKind == 384 && !membRfField.isParameter() && !membRfField.isTypeParameter() ) )
					map.put( membRfField, membRfField.getDataType() );
		}
	}

	@Override
	public RfField getParameterWithPrefix(String name, int paramKind, int source, int scope) {
		Map<String, RfField> map = new HashMap<String, RfField>( 1 );
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fParameterValidator, true, source, name, paramKind, scope, AccessModifier.SHOW_PRIVATE, true );
		
		return map.isEmpty() ? null : map.values().iterator().next();
	}

	public boolean hasProperty(int property) {
		return false;
	}

	
	// Note that this method goes deep into enclosing scopes, not only local members. 
	protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix( Set<IRfNamedElement> localMembersSet,
			Map<String, Z> resultsMap, Class<T> searchedClass, int searchedClassKind, IElementValidator elemValidator, boolean break_some, int source, String searchedName,
			int extraValidatorParameter, int scope, AccessModifier minAccessLevelParam, boolean checkImports )
	{
	
		// A null visited set is allowed only for scope 1 or 2; wider walks need it to stop
		// re-entering a scope already searched.
		Assert.isTrue( localMembersSet  !=  null || scope < 3, "internal field is 'null' under global scope query" );
		
		// An element already in the visited set has been searched, so re-entry returns at once and
		// mutual imports or cyclic enclosures cannot recurse forever.
		if( localMembersSet != null && localMembersSet.contains( this ) )
			return;
	
		// Enum lookup outside a struct: the elements are searched inside the local enum types.
		boolean whenElemIsEnum = !( this instanceof RfStruct ) && searchedClassKind == 8;
		
		int internalSource = source;
		// For an enum lookup with the first-match bit set, the local enum types are listed in full
		// (bit 1 cleared, bit 2 set) so each enum can be searched in turn; bit 4 is kept if it was
		// given.
		if( whenElemIsEnum && ( source & 1 ) != 0 )
			internalSource = 2 | ( ( source & 4 ) != 0 ? 4 : 2 );
		
		RfNamedElement[] localMembers = internalGetLocalMembersKind( localMembersSet, searchedClass, searchedClassKind, searchedName, internalSource );
		
		boolean firstMatchOnly = ( source & 1 ) != 0;
		// Only an exact source of 1 means the local member lookup already matched by name, so the
		// name filter below can be skipped; any other combination of flags still checks the name.
		boolean canBreakMatch = source == 1;
		boolean break_on_100 = ( source & 0x20 ) != 0;
		int resultsSize = 0;
		
		// NOTE: resultsMap is an output parameter at this point;
		
		if( localMembers != null )
		for( RfNamedElement member: localMembers )
		{
			if( member == null )
				continue;
			
			if( whenElemIsEnum )
			{
				// Search the enum element
				member.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, 9, elemValidator, break_some, source, searchedName, -1, 1, AccessModifier.SHOW_PRIVATE, false );
				resultsSize = resultsMap.size();
				if( ( firstMatchOnly || break_some ) && resultsSize > 0
						|| break_on_100 && resultsSize >= 100 )
				{
					return;
				}
				continue;
			}
			
			// The key check makes a nearer member win over a later one with the same key, since
			// closer scopes are searched first.
			if( ( elemValidator == null || elemValidator.isValid( member, extraValidatorParameter ) ) && ( elemValidator == null || elemValidator.isAccessible( member, minAccessLevelParam ) )
					&& !resultsMap.containsKey( member.getKey() ) && (  canBreakMatch || searchedName == null || DVTStringUtil.matchesWithFlags( member.getName(), searchedName, source ) ) )
			{
				// The cast to Z is unchecked; callers must pair searchedClass with a map type that
				// matches it.
				resultsMap.put( member.getKey(), (Z) member );
				if( firstMatchOnly || break_some )
					return;
				if( break_on_100 && resultsMap.size() >= 100 )
					return;
				
			}
		}
			
		// Scope 1 means local members only; scope 2 adds the inheritance chain; 3 and above go on
		// to imports and enclosing scopes.
		if( scope == 1 )
			return;
		
		// Only fields, functions, covergroups, type aliases and classes are inherited, so other
		// kinds skip the parent and interface walk.
		if( ( this instanceof RfClass ) && ( searchedClass == RfField.class || searchedClass == RfFunction.class || searchedClass == RfCovergroup.class ||
				searchedClass == RfTypeAlias.class || searchedClass == RfClass.class ) )
		{
			RfClass parent  = ( (RfClass)( this ) ).getParent();
			
			if( parent != null )
			{
				// Inherited members are seen with at least protected access, unless the caller
				// asked for public only. The narrowed level is also kept for the later interface,
				// import and enclosing walks.
				AccessModifier nextAccessModifier = AccessModifier.SHOW_PROTECTED;
				if( minAccessLevelParam == AccessModifier.SHOW_PUBLIC )
					nextAccessModifier = AccessModifier.SHOW_PUBLIC;
				minAccessLevelParam = nextAccessModifier;
				// The parent is searched with scope 2, so its own imports and enclosing scopes are
				// not visited through the child.
				parent.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 2, nextAccessModifier , checkImports );
				resultsSize = resultsMap.size();
				if( ( firstMatchOnly || break_some ) && resultsSize > 0
						|| break_on_100 && resultsSize >= 100 )
				{
					return;
				}
			}
			
			// Search interfaces.
			Collection<RfClass> parentInterfaces = ((RfClass)this).getParentInterfaces();
			if( parentInterfaces != null )
			{
				for( RfClass interf: parentInterfaces )
				{
					interf.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 2, minAccessLevelParam , checkImports );
					resultsSize = resultsMap.size();
					if( ( firstMatchOnly || break_some ) && resultsSize > 0
							|| break_on_100 && resultsSize >= 100 )
					{
						return;
					}
				}
			}
		}
		
		if( scope == 2 )
			return;

		List<ExplicitImportInfo> importList = this.getExplicitImports();
		
		if( checkImports && importList != null && !importList.isEmpty() )
		{
			for( ExplicitImportInfo info: importList )
			{
				if( !( info.getElement() instanceof RfNamedElement ) )
					continue;
				
				RfNamedElement element = (RfNamedElement)info.getElement();
				if( element == null || !searchedClass.isInstance( element ) )
					continue;
				
				if( ( elemValidator == null || elemValidator.isValid( element, extraValidatorParameter ) ) && ( elemValidator == null || elemValidator.isAccessible( element, minAccessLevelParam ) )
						&& !resultsMap.containsKey( element.getKey() ) && ( searchedName == null || DVTStringUtil.matchesWithFlags( element.getName(), searchedName, source ) ) )
				{
					resultsMap.put( element.getKey(), (Z) element );
					if( firstMatchOnly || break_some )
						return;
					if( break_on_100 && resultsMap.size() >= 100 )
						return;
				}
			}
		}
		
		List<ImportInfo> wildcardImportList = getWildcardImports();
		
		if( checkImports && wildcardImportList != null && !wildcardImportList.isEmpty() )
		{
			// Packages reached through wildcard imports are searched with scope 1, so their
			// enclosing scopes and inherited members are not visited.
			collectWildcardImportMembers( localMembersSet, wildcardImportList, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 1, minAccessLevelParam, checkImports );
			resultsSize = resultsMap.size();
			if( ( firstMatchOnly || break_some ) && resultsSize > 0
					|| break_on_100 && resultsSize >= 100 )
			{
				return;
			}
		}
		
		// The element may match itself when its custom class is registered in namedElementClasses.
		// The key used here is the name, not getKey(). With a validator present, it is added only
		// when the validator finds it neither valid nor accessible.
		if( !resultsMap.containsKey( getName() ) && searchedClass.isInstance( this ) && namedElementClasses.contains( getCustomClass() ) &&
				( searchedName == null || DVTStringUtil.matchesWithFlags( getName(), searchedName, source ) ) &&
				( elemValidator == null || !elemValidator.isValid( this, extraValidatorParameter ) && !elemValidator.isAccessible( this, minAccessLevelParam ) ) )
		{
			// A specialized class is stored as its generic class, so a self-match returns the
			// generic declaration.
			resultsMap.put( getName(), (Z) ( this instanceof RfSpecializedClass ? ((RfSpecializedClass)this).getGenericClass(): this ) );
			if( firstMatchOnly || break_some )
				return;
			if( break_on_100 && resultsMap.size() >= 100 )
				return;
		}
		
		RfNamedElement enclElement = this.getEnclosingScope();
		
		// Enclosing scopes are climbed only when a visited set exists and the parent is not yet in
		// it; a null set stops the walk here.
		if( enclElement != null )
		if( localMembersSet != null && !localMembersSet.contains( enclElement ) )
		{
			// Leaving a class for a wider scope during a multi-match search lets only public
			// members through from there on.
			if( !firstMatchOnly && this instanceof RfClass )
				minAccessLevelParam = AccessModifier.SHOW_PUBLIC;

			enclElement.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, scope, minAccessLevelParam, checkImports );
			resultsSize = resultsMap.size();
			if( ( firstMatchOnly || break_some ) && resultsSize > 0
					|| break_on_100 && resultsSize >= 100 )
			{
				return;
			}

		}

		// Instance parent scopes are searched only for a scope-4 exact lookup (source 1) from an
		// instance holder, and only for fields, functions, action blocks and generate blocks.
		if( scope != 4 || !( this instanceof RfInstanceHolder ) || !canBreakMatch ||
				!( searchedClass == RfField.class || searchedClass == RfFunction.class || searchedClass == RfActionBlock.class || searchedClass == RfGenerateBlock.class ) )
			return;
		
    	if( localMembersSet == null )
    		return;
    	
		Collection<IRfScopeElement> parentScopes = (( RfInstanceHolder )this).getParentScopes();
    	
    	for( IRfScopeElement parentScope: parentScopes )
    	{
			// Each parent scope is searched locally (scope 1), and scopes already visited are
			// skipped.
			if( localMembersSet.contains( parentScope ) || !( parentScope instanceof RfNamedElement ) )
    			continue;
    		
    		( ( RfNamedElement )parentScope). internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 1, minAccessLevelParam, checkImports );
			resultsSize = resultsMap.size();
    		if( ( firstMatchOnly || break_some ) && resultsSize > 0
					|| break_on_100 && resultsSize >= 100 )
				break;
    	}
	}
	
	// Collects the members of the wildcard-imported packages, following their exports.
	private <T extends IRfNamedElement, Z extends IRfNamedElement> void collectWildcardImportMembers(
			Set<IRfNamedElement> localMembersSet, List<ImportInfo> importsList,
			Map<String, Z> resultsMap,
			Class<T> searchedClass, int searchedClassKind,
			IElementValidator elemValidator, boolean break_some, int source, String searchedName, int extraValidatorParameter,
			int scope, AccessModifier minAccessLevelParam, boolean checkImports )
	{
		if( importsList == null )
			return;

		boolean firstMatchOnly = ( source & 1 ) != 0;
		boolean break_on_100 = ( source & 0x20 ) != 0;
		int resultsSize = -1;
		
		for( ImportInfo importInfo: importsList )
		{
			IRfPackageElement pkgINfo = importInfo.getPackage();
			// Only packages of this model are followed here; other-language packages are handled
			// by collectOtherLangWildcardMembers. This method requires a non-null visited set.
			if( pkgINfo != null && !localMembersSet.contains( pkgINfo ) && pkgINfo instanceof RfPackage )
			{
				( ( RfPackage )pkgINfo ). internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 1, minAccessLevelParam, checkImports );
				resultsSize = resultsMap.size();
				if( ( firstMatchOnly || break_some ) && resultsSize > 0
						|| break_on_100 && resultsSize >= 100 )
					break;
				
				// The package is marked after its members are searched; the call above already
				// adds it when listing members. Marking it here also stops export chains from
				// looping back into it.
				localMembersSet.add( pkgINfo );
				
				// Now collect explicit exports.
				List<ExplicitImportInfo> exportList1 = ( (RfPackage)pkgINfo ).getExplicitExports();

				if( exportList1 != null && !exportList1.isEmpty() )
				{
					boolean in_break;
					for( ExplicitImportInfo info: exportList1 )
					{
						IRfNamedElement element = info.getElement();
						if( !( element instanceof RfNamedElement ) || !searchedClass.isInstance( element ) )
							continue;
						
						RfNamedElement namedElement = (RfNamedElement)element;
						in_break = ( searchedName != null &&
							!DVTStringUtil.matchesWithFlags( namedElement.getName(), searchedName, source ) );

						if( ( elemValidator == null || elemValidator.isValid( namedElement, extraValidatorParameter ) ) && ( elemValidator == null || elemValidator.isAccessible( namedElement, minAccessLevelParam ) )
								&& !resultsMap.containsKey( namedElement.getKey() ) && !in_break )
						{
							resultsMap.put( namedElement.getKey(), (Z) namedElement );
							if( firstMatchOnly || break_some )
								return;
							if( break_on_100 && resultsMap.size() >= 100 )
								return;
						}
					}
				}
				
				// A package that exports all of its imports passes on every import declaration;
				// otherwise only its wildcard exports are followed.
				List<ImportInfo> exportList2 = ((RfPackage)pkgINfo).exportAllImports() ? ((RfPackage)pkgINfo).getAllImportDeclarations() : ((RfPackage)pkgINfo).getWildcardExports();
				if( exportList2 != null && !exportList2.isEmpty() )
				{
					// Recursion follows export chains transitively, and the visited set bounds the
					// depth.
					collectWildcardImportMembers( localMembersSet, exportList2, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, scope, minAccessLevelParam, checkImports );
					resultsSize = resultsMap.size();
					if( ( firstMatchOnly || break_some ) && resultsSize > 0
							|| break_on_100 && resultsSize >= 100 )
						break;
				}
			}
		}
	}
	
	
	/**
	 * Checks whether the given element is this element or one of its enclosing scopes.
	 *
	 * @param targetEnclScope the element to look for
	 * @return true if the element is found in the enclosing scope chain
	 */
	public boolean hasEnclosingScope( IRfNamedElement targetEnclScope ) {
		
		if ( targetEnclScope == null )
			return false;
		
		RfNamedElement temp = this;
		
		// The walk starts at this element itself, so an element counts as its own enclosing scope
		// here.
		do {
			if ( temp == targetEnclScope )
				return true;
			
		} while( ( temp = temp.getEnclosingScope() ) != null );
		
		return false;
	}

	
	@Override
	public List<IRfNamedElement> getOtherLangMembersWithPrefix(String name, int source) {
		Map<String, IRfNamedElement> map = new LinkedHashMap<String, IRfNamedElement>( 1 );
		// A fresh visited set per call keeps each other-language package from being searched twice
		// in one lookup.
		internalMXGetMembersWithPrefix( new HashSet<IRfNamedElement>(), map, false, source, name );
		return new NullProtectedList<IRfNamedElement>( map.values() );
	}
	
	@Override
	public IRfNamedElement getOtherLangMemberWithPrefix(String name, int source) {
		Map<String, IRfNamedElement> map = new HashMap<String, IRfNamedElement>( 1 );
		internalMXGetMembersWithPrefix( new HashSet<IRfNamedElement>(), map, true, source, name );
		return map.isEmpty() ? null : map.values().iterator().next();
	}
	
	// Collects imported elements that are not RfNamedElement instances (other language elements)
	protected <T extends IRfNamedElement> void internalMXGetMembersWithPrefix(
			Set<IRfNamedElement> localMembersSet, Map<String, T> result, boolean break_some, int source, String searchedName )
	{
		List<ExplicitImportInfo> importList  = this.getExplicitImports();
		
		if( importList != null && !importList.isEmpty() )
		{ 
			boolean firstMatchOnly = ( source & 1 ) != 0;
			for( ExplicitImportInfo info: importList )
			{
				// Only imports that are not RfNamedElement are collected here; RfNamedElement
				// imports are handled by internalGetMembersWithPrefix.
				if( info.getElement() instanceof RfNamedElement )
					continue;
				
				IRfNamedElement element = info.getElement();
				// Results are keyed by name, so the first import of a given name wins over later
				// ones.
				if( element == null || result.containsKey( element.getName() ) )
					continue;
	    		
				if( searchedName == null || DVTStringUtil.matchesWithFlags( element.getName(), searchedName, source  ) )
		    	{
		    		result.put( element.getName(), (T)element ); 
		    		if( firstMatchOnly || break_some )
		    			return;
		    	}
			}
		}
		
		List<ImportInfo> wildcardImportList  = getWildcardImports();
		
		if( wildcardImportList != null && !wildcardImportList.isEmpty() )
		{
			collectOtherLangWildcardMembers( localMembersSet, wildcardImportList, result, break_some, source, searchedName );
		}
		
		// Enclosing scopes are always climbed here, with no visited-set check, until
		// getEnclosingScope returns null.
		if( this.getEnclosingScope() != null )
    		this.getEnclosingScope().internalMXGetMembersWithPrefix( localMembersSet, result, break_some, source, searchedName );
	}
	
	private <T extends IRfNamedElement> void collectOtherLangWildcardMembers(
			Set<IRfNamedElement> localMembersSet, List<ImportInfo> importsList,
			Map<String, T> resultsMap,
			boolean break_some, int source, String searchedName )
	{

		if( importsList == null )
			return;

		for( ImportInfo importInfo: importsList )
		{
			IRfPackageElement pkgINfo = importInfo.getPackage();
			// The package is marked before its members are asked for, so it is queried at most
			// once per lookup.
			if( pkgINfo != null && !(pkgINfo instanceof RfPackage) && !localMembersSet.contains( pkgINfo ) )
			{
				localMembersSet.add( pkgINfo );
				
				pkgINfo.getMembersWithPrefix( resultsMap, searchedName, break_some, source );
			}
			
		}
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> desiredClass) {
		
		RfNamedElement tempScope = this;
		do
		{
			// The class must match exactly; subclasses of desiredClass are not returned.
			if( tempScope.getClass() == desiredClass )
				return (T) tempScope;
			
		}
		while( ( tempScope = tempScope.getEnclosingScope() ) != null );
		
		return null;
	}
	
	/**
	 * Replaces the library at the top of the enclosing chain: the element whose enclosing scope is
	 * an RfLibrary is re-parented to the given library. If no library encloses it, nothing
	 * changes.
	 */
	public void setEnclosingLibrary( RfLibrary library )
	{
		RfNamedElement tempScope = this;
		do
		{
			RfNamedElement enclosingScope = tempScope.getEnclosingScope();
			if( enclosingScope instanceof RfLibrary )
			{
				tempScope.setEnclosingScope( library );
				break;
			}
			tempScope = enclosingScope;
		}
		while( tempScope != null );
	}
    

	@SuppressWarnings("unchecked")
	public <T extends IRfScopeElement> T getEnclosingScopeSkippingBlocks(Class<T> desiredClass) {
		
		RfNamedElement tempScope = this;
		do
		{
			// The walk goes up only through block and assert/expect scopes; the first other scope
			// ends the search with null, unless its class matches exactly.
			if( tempScope.getClass() == desiredClass )
				return (T) tempScope;
			// Walk up only through block scopes.
			if( ( tempScope instanceof RfAbstractBlock ) || ( tempScope instanceof RfAssertExpect ) )
				continue;
			break;
		}
		while( ( tempScope = tempScope.getEnclosingScope() ) != null );
		
		return null;
	}

	
	@Override
	public RfNamedElement getEnclosingScope( Set<?> desiredClasses ) {
		
		RfNamedElement tempScope = this;
		
		if( desiredClasses == null || desiredClasses.isEmpty() )
			return null;
		
		do
		{
			if( desiredClasses.contains( tempScope.getClass() ) )
				return tempScope;
			
		}
		while( ( tempScope = tempScope.getEnclosingScope() ) != null );
		
		return null;
	}


	public RfPackage getEnclosingPackage() {

		return getEnclosingScope( RfPackage.class );
	}


	@Override
	public RfLibrary getEnclosingLibrary() {
		return getEnclosingScope( RfLibrary.class );
	}

	@Override
	public LibraryPackageScope getLibPkgScope()
	{
		String pkgName = null;
		
		// If the enclosing scope is null, the loop below throws; callers need an enclosing scope
		// element, or for a list type a non-null occurrence.
		RfElementPath path = RfElementPath.path( getEnclosingScope( IncrementalDeltaContainer.scopeElementClasses ) );
		
		IRfScopeElement scopeElem = (IRfScopeElement)( ( this instanceof RfListType ) ? ( (RfListType)this ).getOccurrence() : getEnclosingScope( IncrementalDeltaContainer.scopeElementClasses ) );
		
		do
		{
			// The innermost package is kept, and the walk goes on up to the library.
			if( pkgName == null && scopeElem.getClass() == RfPackage.class )
				pkgName = scopeElem.getName();
			
			if( scopeElem.getClass() == RfLibrary.class )
			{
				String libName = scopeElem.getName();
				return new LibraryPackageScope( libName, pkgName, path );
			}
		}
		while( ( scopeElem = scopeElem.getEnclosingScope() ) != null );
		
		// With no enclosing library, the scope falls back to library "work", no package and an
		// unknown path.
		return new LibraryPackageScope( "work", null, RfElementPath.UNKNOWN_ELEMENT_PATH );
	}

	/**
	 * Checks whether the given scope is one of the enclosing scopes of this element (this element itself is not checked).
	 * 
	 * @param receivedScope A scope to test if it is as enclosing scope
	 * @return True if the received argument is as a scope of this {@code RfNamedElement}.
	 */
	public boolean hasAsEnclosingScope(IRfScopeElement receivedScope) {
		
		RfNamedElement temp = this;
		
		do
		{
			// Unlike hasEnclosingScope, this element itself never counts; the first step already
			// moves to its parent.
			if ( ( temp = temp.getEnclosingScope() ) == null)
				return false;
		}
		while( receivedScope != temp );
		
		return true;
	}


	protected RfNamedElement[] internalGetLocalMembersKind( Set<IRfNamedElement> localMembersSet, Class<? extends IRfNamedElement> clazz, int kind, String searchedName, int source )
	{
		// Listing members adds this element to the visited set, so callers see it marked even when
		// no members come back.
		if( localMembersSet != null )
			if( localMembersSet.contains( this ) )
				return null;
			else
				localMembersSet.add( this );
		
		// An exact lookup (source 1) needs a name; without one it finds nothing.
		if( ( source == 1 ) && searchedName == null )
			return null;
		
		if( !hasLocalMembers() )
			return null;
		
		if( source == 1 )
		{
			// For an exact enum-kind lookup, a local struct with that name is returned only when
			// it is not an enum.
			if( clazz == RfField.class && kind == 8 )
			{
				RfStruct localStruct = getLocalMember( RfStruct.class, searchedName, false );
				if( localStruct != null && !localStruct.isEnum() )
					return new RfNamedElement[] { localStruct } ;
				
				return null;
			}
			
			RfNamedElement result = (RfNamedElement) getLocalMember( clazz, searchedName, false );
			
			if( result == null && this instanceof RfStruct && clazz == RfField.class && kind == 9 )
			for( String pref: Arrays.asList( searchedName ) )
			{
				if( pref.length() == searchedName.length() )
					continue;
				
				result = getLocalMember( RfField.class, pref, false );
				if( result instanceof RfField && ( (RfField)result ).isEnumRangeElement() )
					result = null;
			}
			
			return result == null ? null: new RfNamedElement[] { result } ;
		}
		
		if( clazz == RfField.class && kind == 8 )
		{
			Collection<RfStruct> localEnums = getLocalEnumTypes();
			if( localEnums != null && !localEnums.isEmpty() )
			{
				RfNamedElement[] narray = new RfNamedElement[localEnums.size()];
				return localEnums.toArray( narray );
			}
		}
		else
		{
			List<? extends IRfNamedElement> localMembers = getLocalMembers( clazz );
			if( localMembers != null && !localMembers.isEmpty() )
			{
				RfNamedElement[] narray = new RfNamedElement[localMembers.size()];
				return localMembers.toArray( narray );
			}
		}
		
		return null;
	}


	@Override
	public List<RfField> getArgumentsWithPrefix(String name, int source) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		
		
		// Arguments are searched locally only (scope 1) with no visited set, which the assertion
		// allows for scope below 3.
		internalGetMembersWithPrefix( null, map, RfField.class, 0, RfProject.fArgumentValidator, false, source, name, -1, 1, AccessModifier.SHOW_PRIVATE, true );
		return new NullProtectedList<RfField>( map.values() );
	}

}
