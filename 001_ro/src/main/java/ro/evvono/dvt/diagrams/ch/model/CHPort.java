/*
 * A port on a container, classified by kind and direction, that keeps its connections in insertion
 * order and drops equal duplicates. It builds root-first chains of its ancestors' names and
 * labels, and its navigation lookup receives these chains. Call buildNameChain and buildLabelChain
 * before the first getGoTo, since otherwise the lookup gets empty lists and a non-null result is
 * then cached. Resolved, ignored and valid are plain marks set by callers.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public abstract class CHPort extends CHObject {
	public enum Kind {
		UNKNOWN,
		PORT,
		EXPORT,
		IMPLEMENTATION,
		INTERFACE,
		;

		/**
		 * An explicit kind string decides alone, so an unknown value gives UNKNOWN without looking
		 * at the name. Without it, suffixes are checked before infixes. For example, "a_port_imp"
		 * ends in "_imp" and becomes IMPLEMENTATION, while "x_imp_y" is caught only by the last
		 * test.
		 */
		public static Kind fromString(String stringKind, String name) {
			if (stringKind != null) {
				if (stringKind.equals("port")) {
					return Kind.PORT;
				} else if (stringKind.equals("export")) {
					return Kind.EXPORT;
				} else if (stringKind.equals("implementation")) {
					return Kind.IMPLEMENTATION;
				}
			} else if (name != null) {
				if (name.endsWith("_port")) {
					return Kind.PORT;
				} else if (name.endsWith("_export")) {
					return Kind.EXPORT;
				} else if (name.endsWith("_imp")) {
					return Kind.IMPLEMENTATION;
				} else if (name.contains("_port_")) {
					return Kind.PORT;
				} else if (name.contains("_export_")) {
					return Kind.EXPORT;
				} else if (name.contains("_imp")) {
					return Kind.IMPLEMENTATION;
				}
			}

			return Kind.UNKNOWN;
		}
	}

	public enum DirectionKind {
		UNKNOWN,
		PUT,
		GET,
		BIDIRECTIONAL,
		ANALYSIS,
		NONE,
		;

		/**
		 * Tests run in order, so "a_put_get_b" is PUT; a name with none of the markers gives
		 * UNKNOWN.
		 */
		public static DirectionKind fromString(String fullName) {
			if (fullName == null) {
				return DirectionKind.UNKNOWN;
			}

			if (fullName.contains("_put_")) {
				return DirectionKind.PUT;
			} else if (fullName.contains("_get_") || fullName.contains("_peek_") || fullName.contains("_pull_")) {
				return DirectionKind.GET;
			} else if (fullName.contains("_analysis_")) {
				return DirectionKind.ANALYSIS;
			} else if (fullName.contains("_master_") || fullName.contains("_slave_") || fullName.contains("_transport_")) {
				return DirectionKind.BIDIRECTIONAL;
			}

			return DirectionKind.UNKNOWN;
		}
	}

	private Kind kind;
	private DirectionKind direction;
	private Collection<CHConnection> connections;
	private IProject project;
	private LanguageKind languageKind;

	private List<String> labelChain;
	private List<String> nameChain;
	private boolean valid;
	private GoToInfo goTo;
	private boolean resolved;
	private boolean ignored;

	protected CHPort(String id, String name, String displayName, String qualifier, Kind kind, DirectionKind direction, CHContainer parent, IProject project, LanguageKind languageKind) {
		super(id, name, displayName, qualifier, parent);
		this.kind = kind;
		this.direction = direction;
		this.project = project;
		this.languageKind = languageKind;
	}

	public Kind getKind() {
		return kind;
	}

	public DirectionKind getDirection() {
		return direction;
	}

	public abstract CHPort copyInto(CHContainer parent);

	/**
	 * This base version ignores the label and delegates to copyInto.
	 */
	public CHPort copyWithLabel(CHContainer parent, String label) {
		return copyInto(parent);
	}

	/**
	 * A connection equal to one already held, by source and target, is not added again; the
	 * capacity of 4 is only the initial size.
	 */
	public void addConnection(CHConnection connection) {
		if (this.connections == null) {
			this.connections = new LinkedHashSet<>(4);
		}
		this.connections.add(connection);
	}

	public void removeConnection(CHConnection connection) {
		if (this.connections == null) {
			return;
		}
		this.connections.remove(connection);
	}

	/**
	 * Returns the live set, or an immutable empty set before the first add.
	 */
	public Collection<CHConnection> getConnections() {
		return this.connections != null ? this.connections : Collections.emptySet();
	}

	public IProject getProject() {
		return this.project;
	}

	public LanguageKind getLanguageKind() {
		return languageKind;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Without a project, returns the stored value as it is; a null lookup result is not stored, so
	 * the lookup is retried on the next call.
	 */
	public GoToInfo resolveGoTo() {
		if (project == null || goTo != null) {
			return goTo;
		}

		goTo = VHViewUtils.portMarker(getNameChain(), getLabelChain(), getName(), getLabel(languageKind, false), languageKind, project);

		return goTo;
	}

	@Override
	public GoToInfo getGoTo() {
		return goTo != null ? goTo : resolveGoTo();
	}

	public List<String> getNameChain() {
		return nameChain != null ? nameChain : Collections.emptyList();
	}

	public List<String> getLabelChain() {
		return labelChain != null ? labelChain : Collections.emptyList();
	}

	/**
	 * Needs a parent, because the first step reads it before any null check. Names are collected
	 * from leaf to root and then reversed, so a port under "b" inside "a" inside the design gives
	 * ["design", "a", "b"]. Later calls keep the first chain.
	 */
	public void buildNameChain() {
		if (this.nameChain != null) {
			return;
		}

		this.nameChain = new ArrayList<>();
		CHObject current = this.getParent();
		do {
			this.nameChain.add(current.getName());
			current = current.getParent();
		} while (current != null);
		Collections.reverse(this.nameChain);
	}

	/**
	 * Same walk using labels, which fall back to names where no display name exists.
	 */
	public void buildLabelChain() {
		if (this.labelChain != null) {
			return;
		}

		this.labelChain = new ArrayList<>();
		CHObject current = this.getParent();
		do {
			this.labelChain.add(current.getLabel(languageKind, true));
			current = current.getParent();
		} while (current != null);
		Collections.reverse(this.labelChain);
	}

	/**
	 * A port is attached when it belongs to a container.
	 */
	public boolean isAttached() {
		return getParent() != null;
	}

	public void markResolved() {
		resolved = true;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void markIgnored() {
		ignored = true;
	}

	public boolean isIgnored() {
		return ignored;
	}
}
