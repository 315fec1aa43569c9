/*
 * Represents one search hit in a file as an Eclipse search Match. It keeps the file's modification
 * stamp, a scope flag and an optional line element itself. It hands the hit type, operator side,
 * definition and instance elements, text, hid, visibility and the marked, reported, dirty and
 * locked flags to a BaseFileMatchInfo that each constructor creates or gets through the
 * constructor it delegates to. Equality first compares line element, filter state, stamp, offset,
 * length, element and scope. It then accepts matches whose operator sides agree or where either
 * side is neutral, and it logs any failure during the comparison and treats the matches as
 * unequal.
 */
package ro.evvono.dvt.ui.search;

import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.text.IFileMatch;
import ro.evvono.dvt.ui.search.text.ILineElement;

public class BaseFileMatch extends Match implements IFileMatch {

	/**
	 * Stamp of the file when the match was built, or the value the caller passed in; matches with
	 * different stamps are never the same match.
	 */
	private long modificationStamp;
	private boolean inScope;

	/**
	 * Optional line element of the hit; when it is null, hashCode counts it as 0 and isEscaped
	 * returns false.
	 */
	private LineElement lineElement;

	/**
	 * Per-hit state that most getters and setters below forward to.
	 */
	private BaseFileMatchInfo matchInfo;

	private boolean elaborationHit;

	/**
	 * Stores the set reference exactly as it is passed to setConnectedElement.
	 */
	private Set<SearchHitConnectedElementInfo> connectedElements;

	public BaseFileMatch(IFile element, int offset, int length, boolean inScope, boolean declarationOnly, boolean visible) {
		super(element, offset, length);

		// The stamp is read once, so later edits to the file do not change it.
		this.modificationStamp = element.getModificationStamp();
		this.inScope = inScope;

		// The info starts with a null hit type, not REGULAR, so isDotstar and isImplicit return
		// false until setHitType is called.
		this.matchInfo = new BaseFileMatchInfo(null, null, declarationOnly, null, null, visible);
		
}
	
	/**
	 * Defaults to a match that is not declaration-only and is visible.
	 */
	public BaseFileMatch(IFile element, int offset, int length, boolean inScope) {
		this(element, offset, length, inScope, false, true);
	}

	public BaseFileMatch(IFile element, int offset, int length, boolean inScope, LineElement lineElement, boolean declarationOnly, boolean visible) {
		super(element, offset, length);

		this.modificationStamp = element.getModificationStamp();
		this.inScope = inScope;
		this.lineElement = lineElement;
		
		this.matchInfo = new BaseFileMatchInfo(null, null, declarationOnly, null, null, visible);
	}

	public BaseFileMatch(IFile element, int offset, int length, boolean inScope, LineElement lineElement) {
		this(element, offset, length, inScope, lineElement, false, true);
	}

	/**
	 * The match element here is a line element, not a file, and the info is neither
	 * declaration-only nor visible.
	 */
	public BaseFileMatch(LineElement lineElement, long modificationStamp, int offset, int length, boolean inScope, LineElement possibleDeclarationElement) {
		super(lineElement, offset, length);

		this.modificationStamp = modificationStamp;
		this.inScope = inScope;
		// The possible declaration element, not the hit element, becomes the line element that
		// equality, hashCode and isEscaped use.
		this.lineElement = possibleDeclarationElement;
		
		this.matchInfo = new BaseFileMatchInfo(null, null, false, null, null, false);
	}

	public IFile getFile() {
		return (IFile) getElement();
	}

	public long getModificationStamp() {
		return modificationStamp;
	}

	@Override
	public boolean isInScope() {
		return inScope;
	}

	public LineElement getLineElement() {
		return lineElement;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also rejects null.
		if (!(obj instanceof BaseFileMatch)) {
			return false;
		}

		try {
			BaseFileMatch other = (BaseFileMatch) obj;
			// Scope is checked here but not in isSameMatch, so two hits that differ only in scope
			// are the same match yet not equal.
			if (!isSameMatch(other) || (isInScope() != other.isInScope())) {
				return false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	public boolean isSameMatch(BaseFileMatch other) {
		try {
			// All location fields must agree before the operator sides are considered.
			if (!Objects.equals(getLineElement(), other.getLineElement()) //
					|| (isFiltered() != other.isFiltered()) //
					|| (getModificationStamp() != other.getModificationStamp()) //
					|| (getOffset() != other.getOffset()) //
					|| (getLength() != other.getLength()) //
					|| !getElement().equals(other.getElement()) //
					|| (getElement() instanceof IFile && !getFile().equals(other.getFile()))) {
				return false;
			}

			// A neutral side on either match acts as a wildcard, so a neutral match paired with
			// any side counts as the same.
			if (getOperatorSide().isNeutralMatch() || other.getOperatorSide().isNeutralMatch()) {
				return true;
			}

			// Otherwise both sides must be identical, and differing non-neutral sides fall through
			// to false.
			if (getOperatorSide() == other.getOperatorSide()) {
				return true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes only the stamp, line element and scope, which equals also requires to match, so
		// equal matches get equal hashes.
		final int PRIME = 31;
		int result = 1;
		// Folds the 64-bit stamp into 32 bits by XORing its high and low halves.
		result = PRIME * result + (int) (modificationStamp ^ (modificationStamp >>> 32));
		result = PRIME * result + ((lineElement == null) ? 0 : lineElement.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = PRIME * result + (inScope ? 1231 : 1237);
		return result;
	}

	public boolean isDotstar() {
		if (matchInfo.getHitType() == HitType.DOTSTAR) {
			return true;
		}

		return false;
	}

	public boolean isImplicit() {
		if (matchInfo.getHitType() == HitType.IMPLICIT) {
			return true;
		}

		return false;
	}

	public void setHitType(HitType hitType) {
		matchInfo.setHitType(hitType);
	}

	public void setInstanceElement(IRfInstanceElement element) {
		matchInfo.setInstanceElement(element);
	}

	public IRfInstanceElement getInstanceElement() {
		return matchInfo.getInstanceElement();
	}

	public boolean isDeclarationOnly() {
		return matchInfo.isDeclarationOnly();
	}

	public IRfDefElement getDefElement() {
		return matchInfo.getDefElement();
	}

	public void setDefElement(IRfDefElement defElement) {
		matchInfo.setDefElement(defElement);
	}

	public boolean isVisible() {
		return matchInfo.isVisible();
	}

	public void setVisible(boolean val) {
		matchInfo.setVisible(val);
	}

	public void setText(String text) {
		matchInfo.setText(text);
	}

	public String getText() {
		return matchInfo.getText();
	}

	public void setOperatorSide(LeftRightHandSideOfOperatorEnum operatorSide) {
		matchInfo.setOperatorSide(operatorSide);
	}

	public LeftRightHandSideOfOperatorEnum getOperatorSide() {
		return matchInfo.getOperatorSide();
	}

	public void setMarked(boolean marked) {
		matchInfo.setMarked(marked);
	}

	public boolean isMarked() {
		return matchInfo.isMarked();
	}
	
	public void setReported(boolean reported) {
		matchInfo.setReported(reported);
	}

	public boolean isReported() {
		return matchInfo.isReported();
	}

	public boolean isIgnored() {
		// Fixed result that does not depend on any state of the match.
		return false;
	}

	public boolean isDirty() {
		return matchInfo.isDirty();
	}

	public void setDirty(boolean dirty) {
		matchInfo.setDirty(dirty);
	}

	public boolean isLocked() {
		return matchInfo.isLocked();
	}

	public void setLocked(boolean locked) {
		matchInfo.setLocked(locked);
	}

	public void setHid(Hid hid) {
		matchInfo.setHid(hid);
	}

	public Hid getHid() {
		return matchInfo.getHid();
	}

	/**
	 * An elaboration hit stands in a design whose elaborated instance differs from the declared
	 * one; it gets no text edit.
	 */
	public void setIsElaborationHit(boolean elaborationHit) {
		this.elaborationHit = elaborationHit;
	}

	public boolean isElaborationHit() {
		return elaborationHit;
	}

	/**
	 * The elements connected to the hit (for example the other side of a port connection).
	 */
	public void setConnectedElement(Set<SearchHitConnectedElementInfo> connectedElements) {
		this.connectedElements = connectedElements;
	}

	/**
	 * An escaped name is written with one more character (the leading backslash) than the name
	 * held by the line element, so the match is longer than that name.
	 */
	public boolean isEscaped() {
		// For example, a tag of length 3 with a match length of 4 gives true, and a null line
		// element or tag gives false.
		return lineElement != null && lineElement.getTag() != null && getLength() > lineElement.getTag().length();
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.search.text.IFileMatch#asLineElement()
	 */
	@Override
	public ILineElement asLineElement() {
		// Returns the line element through the IFileMatch interface, or null when the match has
		// none.
		return getLineElement();
	}
}
