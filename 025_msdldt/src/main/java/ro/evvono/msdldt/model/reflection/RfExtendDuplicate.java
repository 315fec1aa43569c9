/*
 * Holds a flat list of child elements and answers local-member queries over it, while passing
 * scope-based name resolution on to its enclosing scope. Children come in through addMember, which
 * creates the list on first use and sets each child's enclosing scope to this element; until then
 * every query returns empty or null. The three local-member queries walk the list in iteration
 * order, skip null entries and apply class, name, filter and determinant tests in turn. Signature,
 * determinant, image, context type and duplicate error code are all null.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTArrayList;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfExtendDuplicate extends RfNamedElement
{

	/** children elements. */
	private DVTArrayList<RfNamedElement> listMembers;

	public RfExtendDuplicate(String name)
	{
		super(name);
	}

	@Override
	public String getSignature()
	{
		return null;
	}

	@Override
	public Determinant getDeterminant()
	{
		return null;
	}

	@Override
	public Collection<RfNamedElement> internalGetRawLocalMembers()
	{
		return listMembers == null ? Collections.<RfNamedElement> emptyList() : listMembers.values();
	}

	@Override
	public Collection<RfNamedElement> getLocalMembers()
	{
		return listMembers == null ? Collections.<RfNamedElement> emptyList() : listMembers.values();
	}

	protected void removeMember(RfNamedElement element)
	{
		// The list is created by the first addMember, so removal expects at least one earlier add.
		listMembers.remove(element);
	}

	@Override
	protected void addMember(Determinant determinant, RfNamedElement element)
	{
		if (listMembers == null)
		{
			listMembers = new DVTArrayList<RfNamedElement>();
		}

		listMembers.add(element);

		// After this call the child's enclosing scope is this element, whatever it was before.
		element.setEnclosingScope(this);
	}

	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> validElementBaseClasses, String name, IRfElementFilter additionalFilters)
	{
		if (listMembers == null || listMembers.isEmpty())
		{
			return null;
		}

		// A null determinant or null filter skips that test; the first element passing all tests
		// is returned, and null when none does.
		for (RfNamedElement element : listMembers.values())
		{
			if (element == null)
			{
				continue;
			}

			// Class matching is exact: a subclass of an allowed class is skipped, and
			// validElementBaseClasses must not be null here, unlike in the collection overload.
			// A non-null name must equal the member's name.
			if (!validElementBaseClasses.contains(element.getClass()))
			{
				continue;
			}

			if (name != null && !name.equals(element.getName()))
			{
				continue;
			}

			if (additionalFilters != null && !additionalFilters.validElement(element))
			{
				continue;
			}

			// The determinant test asks whether the query determinant contains the member's own
			// determinant.
			if (determinant != null && !determinant.contains(element.getDeterminant()))
			{
				continue;
			}

			return element;
		}

		return null;
	}

	@Override
	public Collection<RfNamedElement> getLocalMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> validElementBaseClasses)
	{
		if (listMembers == null || listMembers.isEmpty())
		{
			return Collections.<RfNamedElement> emptyList();
		}

		// Results go into a new list; a null class set turns off the class test, which otherwise
		// needs an exact class match.
		List<RfNamedElement> filteredResults = new ArrayList<RfNamedElement>();
		for (RfNamedElement element : listMembers.values())
		{
			if (element == null)
			{
				continue;
			}

			if (validElementBaseClasses != null && !validElementBaseClasses.contains(element.getClass()))
			{
				continue;
			}

			if (determinant != null && !determinant.contains(element.getDeterminant()))
			{
				continue;
			}

			filteredResults.add(element);
		}

		return filteredResults;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> target, Determinant determinant, Class<T> validClassFilter, String name, int nameMatchingType,
			boolean checkForUnqualifiedNames, IRfElementFilter additionalFilters) throws MaxSizeReachedException
	{
		if (listMembers == null || listMembers.isEmpty())
		{
			return;
		}

		for (RfNamedElement element : listMembers.values())
		{
			if (element == null)
			{
				continue;
			}

			// Unlike the other two queries, this one accepts subclasses through isInstance and
			// matches names with DVTStringUtil.matchesWithFlags under nameMatchingType. A null or
			// empty name matches everything. It needs a non-null additionalFilters, because
			// validElement and resultMaxSize are called on it directly.
			if (validClassFilter != null && !validClassFilter.isInstance(element))
			{
				continue;
			}

			if (!additionalFilters.validElement(element))
			{
				continue;
			}

			if (name != null && !name.isEmpty())
			{
				if (!DVTStringUtil.matchesWithFlags(element.getName(), name, nameMatchingType))
				{
					continue;
				}
			}

			((Collection<T>) target).add((T) element);

			// The size test counts everything in target, including elements added before the call:
			// with a limit of 2 and one element already present, the first match brings the size
			// to 2 and MaxSizeReachedException ends the walk.
			if (target.size() == additionalFilters.resultMaxSize())
			{
				throw new MaxSizeReachedException();
			}
		}
	}

	@Override
	protected void internalGetMember(Set<RfNamedElement> result, Determinant determinant, Set<IRfNamedElement> parentScopes, String name, boolean forcePathResolving,
			boolean isFirstExpressionElement, Set<Class<? extends IRfNamedElement>> validElementBaseClasses, IRfElementFilter additionalFilters)
	{
		// delegate the lookup to the enclosing scope
		RfNamedElement currentScope = getEnclosingScope();
		// Without an enclosing scope the lookup adds nothing to result.
		if (currentScope == null)
		{
			return;
		}

		currentScope.internalGetMember(result, determinant, parentScopes, name, forcePathResolving, isFirstExpressionElement, validElementBaseClasses, additionalFilters);
	}

	@Override
	public boolean hasLocalMembers()
	{
		// True only when the list exists and holds at least one entry, null entries included.
		return listMembers == null || listMembers.isEmpty() ? false : true;
	}

	@Override
	public Image getImage()
	{
		return null;
	}

	@Override
	public String getContextType()
	{
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate()
	{
		return null;
	}

}
