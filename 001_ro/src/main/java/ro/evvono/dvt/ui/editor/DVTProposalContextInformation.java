/*
 * Holds the context information shown by content assist: two display strings, a context position,
 * a length, replacement text, a type and an optional list of items. Every value comes from the
 * constructor or a setter, and no image is supplied. The position reported to content assist and
 * the one returned by getContextPosition are the same field. As a result, setContextPosition also
 * moves where content assist treats the context as starting.
 */
package ro.evvono.dvt.ui.editor;

import java.util.List;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationExtension;
import org.eclipse.swt.graphics.Image;

/**
 * Proposal Context Information related for an editor - for DVT common
 * 
 * 
 */
public final class DVTProposalContextInformation implements IContextInformation, IContextInformationExtension {

	private String contextDisplay;
	private String informationDisplay;
	private int contextPosition;
	private int length;
	private String replacement;
	private DvtContextInformationType type;
	/**
	 * Stays null until setItems is called; the constructor never sets it.
	 */
	private List<String> items;

	public DVTProposalContextInformation(DvtContextInformationType type, 
			String contextDisplay, String informationDisplay,
			int contextPosition, int length, 
			String replacement) {
		super();
		this.type = type;
		this.contextDisplay = contextDisplay;
		this.informationDisplay = informationDisplay;
		this.contextPosition = contextPosition;
		this.length = length;
		this.replacement = replacement;
	}

	/**
	 * Returns the same field as getContextPosition.
	 */
	@Override
	public int getContextInformationPosition() {
		return contextPosition;
	}

	@Override
	public String getContextDisplayString() {
		return contextDisplay;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getInformationDisplayString() {
		return informationDisplay;
	}

	public int getContextPosition() {
		return contextPosition;
	}

	public void setContextPosition(int contextPosition) {
		this.contextPosition = contextPosition;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	public DvtContextInformationType getType() {
		return type;
	}

	public void setType(DvtContextInformationType type) {
		this.type = type;
	}

	/**
	 * Any non-null list counts, so an empty list set through setItems still returns true.
	 */
	public boolean hasItems() {
		if(items != null) {
			return true;
		}
		return false;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

}
