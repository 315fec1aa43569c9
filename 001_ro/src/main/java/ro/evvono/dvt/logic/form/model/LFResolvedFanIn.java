/*
 * Pairs a design element with the elements resolved as feeding it, plus navigation info. The
 * factory refuses a null element but keeps a null resolved collection, which the getter reports as
 * empty.
 */
package ro.evvono.dvt.logic.form.model;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class LFResolvedFanIn
{
	public static final LFResolvedFanIn create( IRfNamedElement element, Collection<IRfNamedElement> resolved, GoToInfo goToInfo )
	{
		if( element == null )
			return null;

		return new LFResolvedFanIn( element, resolved, goToInfo );
	}

	private final IRfNamedElement element;
	private Collection<IRfNamedElement> resolvedElements;
	private GoToInfo goToInfo;

	private LFResolvedFanIn( IRfNamedElement element,
		Collection<IRfNamedElement> resolvedElements,
		GoToInfo goToInfo )
	{
		this.element = element;
		this.resolvedElements = resolvedElements;
		this.goToInfo = goToInfo;
	}

	public Collection<IRfNamedElement> getResolvedElements()
	{
		return resolvedElements != null ? resolvedElements : Collections.emptyList();
	}

	public GoToInfo getGoToInfo()
	{
		return goToInfo;
	}

	public IRfNamedElement getElement()
	{
		return this.element;
	}

	@Override
	public String toString()
	{
		// Reads the raw field, so for an element named x with no collection this prints { x <=
		// null }.
		return "{ " + element.getName() + " <= " + resolvedElements + " }";
	}
}
