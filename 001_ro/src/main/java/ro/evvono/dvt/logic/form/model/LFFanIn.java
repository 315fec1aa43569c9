/*
 * Holds one primary HID, a list of further HIDs that feed into it, and optional navigation info.
 * The design element for the primary HID is resolved on demand. A request with no options is
 * computed once and cached in resolvedElement, which setResolvedElement can also fill or overwrite
 * and which copy carries over. The extra HID list stays null until something is added, and the
 * getter and counter treat null as empty.
 */
package ro.evvono.dvt.logic.form.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.OptimizedUtils;

public class LFFanIn implements ILFMarkerHolder
{
	/**
	 * A null HID gives no fan-in, so callers must check the result for null.
	 */
	public static LFFanIn create( IHid hid )
	{
		if( hid == null )
			return null;

		return new LFFanIn( hid );
	}

	private final IHid hid;
	private IRfNamedElement resolvedElement;
	private List<IHid> hids;
	private GoToInfo goToInfo;

	private LFFanIn( IHid hid )
	{
		this.hid = hid;
	}

	public void addHids( Collection<IHid> newHids )
	{
		// Null or empty input returns before touching the list, so a fan-in that was never given
		// HIDs keeps hids null.
		if( newHids == null || newHids.isEmpty() )
		{
			return;
		}

		hids = OptimizedUtils.listAddAll( hids, newHids );
	}

	public void replaceHid( IHid oldHid, IHid newHid )
	{
		// The list is used directly here, so HIDs must have been added before. List.remove drops
		// only the first element equal to oldHid, and newHid is added even when nothing matched.
		hids.remove( oldHid );
		hids = OptimizedUtils.listAdd( hids, newHid );
	}

	public void setGoToInfo( GoToInfo goToInfo )
	{
		this.goToInfo = goToInfo;
	}

	@Override
	public GoToInfo getGoToInfo()
	{
		return goToInfo;
	}

	public IHid getHid()
	{
		return hid;
	}

	public IRfNamedElement resolveElement()
	{
		return resolveDesignSignal( null, null, null );
	}

	public IRfNamedElement resolveLastSegment()
	{
		// A hierarchical result is reduced to its last segment; any other element, or null, passes
		// through unchanged.
		IRfNamedElement result = resolveElement();
		if( result instanceof HierarchicalElement )
			return ( (HierarchicalElement) result ).getLastSegment();

		return result;
	}

	public IRfNamedElement resolveDesignSignal( DesignUtils.DesignRequest elementsFlatteningOptions,
		ELInstance instance,
		Map<IRfInstanceElement, Set<DummyPort>> extraPorts )
	{
		// A HID that is not a Hid instance cannot be resolved here, so only a value given through
		// setResolvedElement comes back, otherwise null.
		if( !HidUtils.isHid( hid ) )
			return resolvedElement;

		Hid thisHid = (Hid) hid;

		if( thisHid.getElement() instanceof DummyField && thisHid.getParentHid() != null )
		{
			// A dummy field is resolved through its parent HID.
			thisHid = thisHid.getParentHid();
		}

		// Only the all-null request uses the cache; any option, instance or port map recomputes. A
		// null result is not remembered, so the next default call tries again.
		if( elementsFlatteningOptions == null && instance == null && extraPorts == null )
		{
			// Default request: the result is cached.
			if( resolvedElement == null )
			{
				resolvedElement = thisHid.getDesignSignal( null, null, null );
			}

			return resolvedElement;
		}

		return thisHid.getDesignSignal( elementsFlatteningOptions, instance, extraPorts );
	}

	public void setResolvedElement( IRfNamedElement resolvedElement )
	{
		this.resolvedElement = resolvedElement;
	}

	@NotNull
	public List<IHid> getHids()
	{
		return hids != null ? hids : Collections.emptyList();
	}

	public boolean hasHids()
	{
		return this.hids != null;
	}

	public int countHids()
	{
		return hids != null ? hids.size() : 0;
	}

	public boolean isImplicit()
	{
		return HidUtils.isHidImplicit( hid );
	}

	@Override
	public String toString()
	{
		return "{ " + HidUtils.toNiceString( hid ) + " | " + hids + " }";
	}

	public LFFanIn copy()
	{
		LFFanIn result = new LFFanIn( hid );
		// The list content goes through addHids, so a source with no HIDs yields a copy with no
		// list; goToInfo is not copied.
		result.addHids( hids );
		result.resolvedElement = this.resolvedElement;

		return result;
	}
}
