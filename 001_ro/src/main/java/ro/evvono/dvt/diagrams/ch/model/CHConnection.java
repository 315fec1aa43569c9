/*
 * Links two ports and carries navigation targets, a visibility flag and a fixed mark. Equality and
 * hashing use only the source and target ports, so a reversed connection is a different key.
 * isSameConnection offers a looser match by port name and id that accepts either orientation.
 * Source navigation info is looked up lazily from the source port's type and kept. Target info is
 * only set from outside, and it wins whenever it is present.
 */
package ro.evvono.dvt.diagrams.ch.model;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public class CHConnection implements ICHElement {
	private CHPort source;
	private CHPort target;
	private GoToInfo sourceGoTo;
	private GoToInfo targetGoTo;
	private LanguageKind language;
	private IProject project;
	private boolean visible = true;
	private boolean fixed;

	public CHConnection(CHPort source, CHPort target, LanguageKind language, IProject project) {
		this.source = source;
		this.target = target;
		this.language = language;
		this.project = project;
	}

	/**
	 * Builds the same connection between other ports, keeping visibility, both navigation infos
	 * and the fixed mark. Language and project are passed on to the copy.
	 */
	public CHConnection copyWith(CHPort newSource, CHPort newTarget) {
		CHConnection result = new CHConnection(newSource, newTarget, language, project);
		result.setVisible(isVisible());
		result.sourceGoTo = sourceGoTo;
		result.targetGoTo = targetGoTo;
		
		if (isFixed()) {
			result.markFixed();
		}
		return result;
	}

	public CHPort getSource() {
		return source;
	}

	public CHPort getTarget() {
		return target;
	}

	/**
	 * The target feeds hashCode, so a connection must not be retargeted while it sits in a hash
	 * set, such as a port's connection set.
	 */
	public void setTarget(CHPort target) {
		this.target = target;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * A non-null lookup result is kept, but a null one is not, so the lookup runs again on the
	 * next call. Without a project, the stored value is returned unchanged, even one copied by
	 * copyWith. Only a CHUVMPort source yields a marker.
	 */
	public GoToInfo getSourceGoTo() {
		if (project == null || sourceGoTo != null) {
			return sourceGoTo;
		}

		sourceGoTo = source instanceof CHUVMPort ? VHViewUtils.typeMarker(((CHUVMPort) source).getPortType(), language, project) : null;

		return sourceGoTo;
	}

	@Override
	public GoToInfo getGoTo() {
		// Prefers target info given through setTargetGoTo and falls back to the source lookup.
		return targetGoTo != null ? targetGoTo : getSourceGoTo();
	}

	public void setTargetGoTo(GoToInfo targetGoTo) {
		this.targetGoTo = targetGoTo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		CHPort connTarget = target;
		result = prime * result + ((connTarget == null) ? 0 : connTarget.hashCode());
		CHPort connSource = source;
		result = prime * result + ((connSource == null) ? 0 : connSource.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CHConnection other = (CHConnection) obj;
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

	/**
	 * Both connections need non-null ports on both ends. Two ports match when their names are
	 * equal and one id contains the other; for example, ids "top.env.drv" and "env.drv" match. The
	 * connections match when sources and targets match pairwise, or crosswise for a reversed
	 * connection.
	 */
	public boolean isSameConnection(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		if (source == null || target == null) {
			return false;
		}

		CHConnection other = (CHConnection) obj;
		CHPort otherTarget = other.target;
		CHPort otherSource = other.source;
		if (otherTarget == null || otherSource == null) {
			return false;
		}

		boolean simpleMatchTargets = target.getName().equals(otherTarget.getName()) &&
		                             (target.getId().contains(otherTarget.getId()) || otherTarget.getId().contains(target.getId()));
		boolean simpleMatchTargetSource = target.getName().equals(otherSource.getName()) &&
		                                  (target.getId().contains(otherSource.getId()) || otherSource.getId().contains(target.getId()));

		boolean simpleMatchSources = source.getName().equals(otherSource.getName()) &&
		                             (source.getId().contains(otherSource.getId()) || otherSource.getId().contains(source.getId()));
		boolean simpleMatchSourceTarget = source.getName().equals(otherTarget.getName()) &&
		                                  (source.getId().contains(otherTarget.getId()) || otherTarget.getId().contains(source.getId()));

		if (simpleMatchTargets && simpleMatchSources) {
			return true;
		} else if (simpleMatchTargetSource && simpleMatchSourceTarget) {
			return true;
		}

		return false;
	}

	/**
	 * Once set, the mark is never cleared here, and it survives copyWith.
	 */
	public void markFixed() {
		fixed = true;
	}

	public boolean isFixed() {
		return fixed;
	}
}
