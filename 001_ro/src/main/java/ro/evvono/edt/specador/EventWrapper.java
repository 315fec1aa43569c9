/*
 * Presents an event to templates, including its cover items split by kind, its declaration place
 * and links to a parent struct and to the matching event there. Events that carry cover items take
 * their module, file and line from their first cover layer rather than from the event's own
 * declaration. Two structs are tracked. The owner is given at construction and is used for the
 * package and the qualified name. The parent is set later through setParent and is needed by the
 * parent accessors.
 */
package ro.evvono.edt.specador;

import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

public class EventWrapper extends Wrapper {
	RfEvent event;

	/**
	 * Set only by setParent. getParentName, getParentPackageName and the parent link methods
	 * dereference it, so they need hasParent to be true first.
	 */
	private RfStruct parent;
	/**
	 * Given only by the three-argument constructor. getEnclosingPackage needs it to be non-null,
	 * and getFullyQualifiedName adds the package prefix only when it is set.
	 */
	private RfStruct owner;

	public EventWrapper(SpecadorModel model, RfEvent event) {
		super(model, event);
		this.event = event;
	}

	public EventWrapper(SpecadorModel model, RfEvent event, RfStruct e) {
		this(model, event);
		this.owner = e;
	}
	
	@Override
	protected RfModule getModule() {
		if (event.getCoverItems().isEmpty())
			return super.getModule();
		
		// Only the first cover layer is considered
		for (Object item : event.getLayers()) {
			RfDefElement layer = (RfDefElement) item;
			if (layer instanceof RfCoverLayer)
				return (layer.getDefFile() == null) ? super.getModule() : layer.getLayerModule();
		}
		
		return super.getModule();
	}
	
	@Override
	public String getDeclarationLocation() {
		if (event.getCoverItems().isEmpty())
			return super.getDeclarationLocation();
				
		for (Object item : event.getLayers()) {
			RfDefElement layer = (RfDefElement) item;
			if (layer instanceof RfCoverLayer)
				return (layer.getDefFile() == null) ? super.getDeclarationLocation()
						: ((IRfScopeElement) layer.getDefFile()).getName();
		}
		
		return super.getDeclarationLocation();
	}
	
	@Override
	public String getDeclarationLine() {
		if (event.getCoverItems().isEmpty())
			return super.getDeclarationLine();
				
		for (Object item : event.getLayers()) {
			RfDefElement layer = (RfDefElement) item;
			if (layer instanceof RfCoverLayer)
				return (layer.getDefFile() == null) ? super.getDeclarationLine()
						: String.valueOf(layer.getStartLine()).replace(",", "");
		}
		
		return super.getDeclarationLine();
	}

	/**
	 * Wraps cover entries of kind 0; the two methods below do the same for kinds 1 and 2. Entries
	 * that are not RfCoverItem are skipped.
	 */
	public List<CoverItemWrapper> getCoverItems() {
		return event.getCoverItems().stream()
				.filter(i -> i.getKind() == 0)
				.filter(i -> i instanceof RfCoverItem)
				.map(f -> new CoverItemWrapper(getModel(), (RfCoverItem) f))
				.collect(Collectors.toList());
	}

	public List<CoverItemWrapper> getCoverCrosses() {
		return event.getCoverItems().stream()
				.filter(i -> i.getKind() == 1)
				.filter(i -> i instanceof RfCoverItem)
				.map(f -> new CoverItemWrapper(getModel(), (RfCoverItem) f))
				.collect(Collectors.toList());
	}
	
	public List<CoverItemWrapper> getCoverTransitions() {
		return event.getCoverItems().stream()
				.filter(i -> i.getKind() == 2)
				.filter(i -> i instanceof RfCoverItem)
				.map(f -> new CoverItemWrapper(getModel(), (RfCoverItem) f))
				.collect(Collectors.toList());
	}

	public void setParent(RfStruct parent) {
		this.parent = parent;
	}

	public RfStruct getParent() {
		return parent;
	}

	public boolean hasParent() {
		if (parent != null)
			return true;
		else
			return false;
	}

	public String getParentName() {
		return parent.getName();
	}

	public String getParentPackageName() {
		return parent.getPackageName();
	}

	public String getLinkToParent() {
		// Returns an empty string for predefined parents, otherwise a link to the parent struct.
		if (parent.isPredefined() || (parent instanceof RfPredefinedStruct))
			return "";

		return getRefLink(parent);
	}

	public String getLinkToPackage() {
		return getRefLink(parent.getRfProject().getPackage(getParentPackageName()));
	}

	/**
	 * Links to the event of the same name declared locally in the parent. It gives an empty string
	 * when the parent is predefined or declares no such event.
	 */
	public String getLinkToParentEvent() {
		if (parent.isPredefined() || (parent instanceof RfPredefinedStruct))
			return "";

		RfEvent localEvent = parent.getLocalEvent(event.getName());

		if (localEvent == null)
			return "";

		return getRefLink(localEvent);
	}
	
	public String getLinkToRef() {
		return getRefLink(event);
	}

	public String getFullyQualifiedName() {
		// With an owner, the name is qualified as package::owner.name; for example, package p,
		// owner s and event e give p::s.e. Without an owner, the result is just the event name.
		String fullyQualifiedName = (owner != null) ? getEnclosingPackage() + "::" + owner.getName() + "." : "";
		
		return  fullyQualifiedName + getName();
	}

	public String getEnclosingPackage() {
		return owner.getPackageName();
	}
}
