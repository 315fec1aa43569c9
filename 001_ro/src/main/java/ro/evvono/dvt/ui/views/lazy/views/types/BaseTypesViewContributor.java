/*
 * Shared base for types-view contributors: it holds the two label providers given at construction
 * and unwraps IDVTElementWrapper objects into IRfNamedElement values. The subclass's getNamedKind
 * is used both to order members by kind and to match symbols against query keys.
 * getSymbolsPrerequisites wraps a SymbolCollectorConfigurator in a TypesViewInputConfigurator,
 * asks getInput for the input and hands back a copy of its prerequisites. acceptsWrapper filters
 * wrappers and counts the accepted ones on the configurator.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;

public abstract class BaseTypesViewContributor implements ITypesViewContributor {

	private IMembersLabelProvider membersLabelProvider;

	private DVTBaseLabelProvider labelProvider;

	// ========================================
	// Constructors
	// ========================================

	protected BaseTypesViewContributor(DVTBaseLabelProvider labelProvider, IMembersLabelProvider membersLabelProvider) {
		this.membersLabelProvider = membersLabelProvider;
		this.labelProvider = labelProvider;
	}

	// ========================================
	// Utils
	// ========================================

	protected IRfNamedElement getNamedElement(Object element) {
		// Returns null unless the object is a wrapper whose reflection element is named, so
		// callers need only one null check.
		if(!(element instanceof IDVTElementWrapper))
		{
			return null;
		}
		if(!(((IDVTElementWrapper)element).getRfElement() instanceof IRfNamedElement))
		{
			return null;
		}
		return (IRfNamedElement)((IDVTElementWrapper)element).getRfElement();
	}

	// ========================================
	// Helpers
	// ========================================

	@Override
	public String getComment(Object wrapperElement) {
		return getNamedElement(wrapperElement) == null ? "" : getNamedElement(wrapperElement).getComment();
	}

	// ========================================
	// Abstract methods
	// ========================================

	public abstract IRfKind getKind(String type);

	/**
	 * Maps a named element to its kind; the kind's ordinal orders members, and its name is tested
	 * first for type aliases in symbolMatchesQueryKey.
	 */
	protected abstract IRfKind getNamedKind(IRfNamedElement element);

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return labelProvider;
	}

	@Override
	public IMembersLabelProvider getMembersViewLabelProvider() {
		return membersLabelProvider;
	}

	@Override
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
		return (o1, o2) -> {
			// Two named elements are ordered by the ordinals of their kinds, e.g. ordinals 1 and 4
			// give -3 so the first sorts earlier; same-kind elements compare equal.
			if(o1.getRfElement() instanceof IRfNamedElement && o2.getRfElement() instanceof IRfNamedElement) {
				IRfNamedElement t1 = (IRfNamedElement)o1.getRfElement();
				IRfNamedElement t2 = (IRfNamedElement)o2.getRfElement();
				return getNamedKind(t1).ordinal() - getNamedKind(t2).ordinal();
			}
			
			// A named element sorts after a wrapper whose element is not named, and two unnamed
			// ones compare equal.
			if(o1.getRfElement() instanceof IRfNamedElement)
			{
				return 1;
			}			
			if(o2.getRfElement() instanceof IRfNamedElement)
			{
				return -1;
			}	
			
			return 0;
		};
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
		TypesViewInput input = getInput(new TypesViewInputConfigurator(configurator));
		
		if(input == null)
		{
			return Collections.emptyList();
		}
		
		List<ISymbolCollectorPrerequisite> prerequisites = input.getPrerequisites();
		
		// Null and empty prerequisite lists both become an immutable empty list; otherwise the
		// caller gets a fresh ArrayList it can change without touching the input's list.
		if(prerequisites == null || prerequisites.isEmpty())
		{
			return Collections.emptyList();
		}
		
		return new ArrayList<>(prerequisites);
	}
	
	protected final boolean acceptsWrapper(IDVTElementWrapper wrapper, TypesViewInputConfigurator configurator) {
		// With no collector configurator every non-null wrapper is accepted and nothing is
		// counted; only wrappers passing matchesPrerequisite increment the configurator's count.
		if(wrapper == null || configurator == null)
		{
			return false;
		}
		if(!configurator.hasConfigurator())
		{
			// we accept everything
			return true;
		}
		
		// should call the common filter
		if(!matchesPrerequisite(wrapper, configurator.getConfigurator()))
		{
			return false;
		}
		
		configurator.incrementCount();
		
		return true;
	}
	
	@Override
	public boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator) {
		if(!(prerequisite instanceof IDVTElementWrapper) || configurator == null)
		{
			return false;
		}
		String queryKey = configurator.getQuery();
		
		// An empty query or the TYPE key accepts any wrapper before its element is even checked to
		// be named.
		if(queryKey.isEmpty())
		{
			return true;
		}
		
		if(SymbolQueryKey.TYPE.isEqualTo(queryKey))
		{
			return true;
		}
		
		if(!(((IDVTElementWrapper) prerequisite).getRfElement() instanceof IRfNamedElement))
		{
			return false;
		}
		
		IRfNamedElement namedElement = (IRfNamedElement) ((IDVTElementWrapper) prerequisite).getRfElement();
		
		// For a type alias the alias's own kind name is tried first, then the kind name of the
		// type it translates to; an alias with a null kind or null translated type is rejected.
		if(namedElement instanceof IRfTypeAliasElement)
		{
			IRfKind kind = getNamedKind(namedElement);
			
			if(kind == null)
			{
				return false;
			}
			
			// check if the alias kind itself matches
			if(SymbolQueryKey.symbolMatchesQueryKey(kind.getName(), queryKey))
			{
				return true;
			}
			
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
			
			// check if we are resolved
			if(namedElement == null)
			{
				return false;
			}
		}
		
		// otherwise check the kind of the (translated) type
		return SymbolQueryKey.symbolMatchesQueryKey(namedElement.getKindName(), queryKey);
	}
}
