/*
 * Holds a named edge between a source and a target UMLNode, plus the KEdge objects later attached
 * through addEdge. Equality and hashing use only the two endpoints and the concrete class, so
 * same-class edges with different names but identical endpoints are equal. The isAssociation and
 * isInheritance flags both default to false.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KEdge;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 		Model element corresponding to an egde in an UML diagram.
 */
public abstract class UMLAbstractEdge implements IUMLElement {

	private String name;
	private UMLNode source;
	private UMLNode target;
	/**
	 * Stays null until the first addEdge call, so getEdges returns null for an edge that never had
	 * one added.
	 */
	private List<KEdge> edges;

	public UMLAbstractEdge(String name, UMLNode source, UMLNode target) {
		this.name = name;
		this.source = source;
		this.target = target;
	}

	@Override
	public String getName() {
		return name;
	}

	public UMLNode getSource() {
		return source;
	}

	public UMLNode getTarget() {
		return target;
	}

	public boolean isAssociation() {
		return false;
	}

	public boolean isInheritance() {
		return false;
	}

	public void addEdge(KEdge edge) {
		if (edges == null) {
			edges = new ArrayList<KEdge>(3);
		}
		// A null argument still creates the list, so getEdges then returns an empty list rather
		// than null.
		if (edge != null) {
			edges.add(edge);
		}
	}

	public List<KEdge> getEdges() {
		return edges;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		return result;
	}

	/**
	 * Two edges are equal if the source and target nodes are the same.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UMLAbstractEdge other = (UMLAbstractEdge) obj;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (!source.equals(other.source))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return this.getName();
	}

}
