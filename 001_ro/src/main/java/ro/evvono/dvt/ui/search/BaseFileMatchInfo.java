/*
 * Mutable holder of the per-hit state that BaseFileMatch forwards to: the matched instance and
 * definition elements, hit type, operator side, text, hid and visibility, marked, reported, dirty
 * and locked flags. Every field has a plain getter and setter, and no method checks or derives a
 * value.
 */
package ro.evvono.dvt.ui.search;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;

public class BaseFileMatchInfo {
	private IRfInstanceElement instanceElement;
	/**
	 * REGULAR is only the field default, because the constructor overwrites it with its argument,
	 * which may be null; being protected, subclasses can read or change it directly.
	 */
	protected HitType hitType = HitType.REGULAR;
	private LeftRightHandSideOfOperatorEnum operatorSide;
	protected boolean declarationOnly;
	private IRfDefElement defElement;
	private String text;
	/**
	 * Like hitType, this default is replaced by the constructor argument.
	 */
	private boolean visible = true;
	/**
	 * The marked, reported and locked flags and dirty start false, and hid starts null; only their
	 * setters change them.
	 */
	private boolean marked;
	private boolean reported;
	protected boolean dirty;
	private boolean locked;
	private Hid hid;

	/**
	 * Creates the match information; the operator side starts as a neutral match.
	 * 
	 * @param instanceElement
	 *            - the instance element of the match
	 * @param hitType
	 *            - the type of hit
	 * @param declarationOnly
	 *            - the declaration-only flag
	 * @param defElement
	 *            - the definition element of the match
	 * @param text
	 *            - the text of the match
	 * @param visible
	 *            - the visibility flag
	 */
	public BaseFileMatchInfo(IRfInstanceElement instanceElement, HitType hitType, boolean declarationOnly, IRfDefElement defElement, String text, boolean visible) {
		this.instanceElement = instanceElement;
		this.hitType = hitType;
		this.declarationOnly = declarationOnly;
		this.defElement = defElement;
		this.text = text;
		this.visible = visible;
		// Each new info starts neutral, which BaseFileMatch.isSameMatch treats as matching any
		// operator side.
		operatorSide = LeftRightHandSideOfOperatorEnum.NEUTRAL_MATCH;
	}

	public IRfDefElement getDefElement() {
		return defElement;
	}
	

	public String getText() {
		return text;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isDeclarationOnly() {
		return declarationOnly;
	}

	public IRfInstanceElement getInstanceElement() {
		return instanceElement;
	}

	public HitType getHitType() {
		return hitType;
	}

	public void setHitType(HitType hitType) {
		this.hitType = hitType;
	}

	public void setInstanceElement(IRfInstanceElement instanceElement) {
		this.instanceElement = instanceElement;
	}

	public void setDefElement(IRfDefElement defElement) {
		this.defElement = defElement;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setOperatorSide(LeftRightHandSideOfOperatorEnum operatorSide) {
		this.operatorSide = operatorSide;
	}

	public LeftRightHandSideOfOperatorEnum getOperatorSide() {
		return operatorSide;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isReported() {
		return reported;
	}
	
	public void setReported(boolean reported) {
		this.reported = reported;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setHid(Hid hid) {
		this.hid = hid;
	}

	public Hid getHid() {
		return hid;
	}

}
