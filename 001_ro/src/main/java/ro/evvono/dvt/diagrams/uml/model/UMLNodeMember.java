/*
 * Describes one entry listed in a UMLNode's box: its reflected element, display name, signature,
 * go-to info, a fixed visibility flag and the graph edge drawn for it, if any. Entries order by
 * name, which lets UMLNode.refresh sort its lists.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KEdge;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class UMLNodeMember implements Comparable, IUMLElement,
		IUMLViewSelectable {

	public final IRfNamedElement element;
	private final String name;
	private final String signature;
	private final GoToInfo goToInfo;
	public final boolean visible;
	private KEdge edge;

	public UMLNodeMember(final IRfNamedElement element, final String name,
			final String signature, final GoToInfo goToInfo, final boolean visible) {
		this.element = element;
		this.name = name;
		this.signature = signature;
		this.goToInfo = goToInfo;
		this.visible = visible;
	}

	public GoToInfo getGoToInfo() {
		return goToInfo;
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		if (goToInfo == null) {
			return Collections.emptyList();
		} else {
			return Collections.singleton(goToInfo);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Uses plain String.compareTo, which is case-sensitive, so upper-case names sort before
	 * lower-case ones; a null name on either side throws NullPointerException.
	 */
	public int compareByName(final UMLNodeMember member) {
		return name.compareTo(member.name);
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * The constructor does not set the edge, so getEdge returns null until setEdge is called.
	 */
	public void setEdge(final KEdge edge) {
		this.edge = edge;
	}

	public KEdge getEdge() {
		return edge;
	}

	/**
	 * Raw Comparable: any argument that is not a UMLNodeMember throws ClassCastException.
	 */
	@Override
	public int compareTo(final Object arg0) {
		return compareByName((UMLNodeMember) arg0);
	}
}
