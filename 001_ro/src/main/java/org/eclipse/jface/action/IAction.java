package org.eclipse.jface.action;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Event;

/**
 * The jface action interface with the whole library API, plus the place an action jumps to: the
 * hyperlink actions of the editors (anonymous Action subclasses) give the file path, line and
 * element name they open, and the language server turns these into a location. Actions that jump
 * nowhere keep the defaults (no path, no line, no name).
 */
public interface IAction {
	/**
	 * Style values are distinct bits; getStyle returns one of them.
	 */
	public static final int AS_UNSPECIFIED = 0;
	public static final int AS_PUSH_BUTTON = 1;
	public static final int AS_CHECK_BOX = 2;
	public static final int AS_DROP_DOWN_MENU = 4;
	public static final int AS_RADIO_BUTTON = 8;
	/**
	 * Property names carried by the change events sent to listeners added by
	 * addPropertyChangeListener.
	 */
	public static final String TEXT = "text";
	public static final String ENABLED = "enabled";
	public static final String IMAGE = "image";
	public static final String TOOL_TIP_TEXT = "toolTipText";
	public static final String DESCRIPTION = "description";
	public static final String CHECKED = "checked";
	public static final String RESULT = "result";
	public static final String HANDLED = "handled";

	void addPropertyChangeListener(IPropertyChangeListener listener);

	int getAccelerator();

	String getActionDefinitionId();

	String getDescription();

	ImageDescriptor getDisabledImageDescriptor();

	HelpListener getHelpListener();

	ImageDescriptor getHoverImageDescriptor();

	String getId();

	ImageDescriptor getImageDescriptor();

	IMenuCreator getMenuCreator();

	int getStyle();

	String getText();

	String getToolTipText();

	boolean isChecked();

	boolean isEnabled();

	boolean isHandled();

	void removePropertyChangeListener(IPropertyChangeListener listener);

	void run();

	void runWithEvent(Event event);

	void setActionDefinitionId(String id);

	void setChecked(boolean checked);

	void setDescription(String text);

	void setDisabledImageDescriptor(ImageDescriptor newImage);

	void setEnabled(boolean enabled);

	void setHelpListener(HelpListener listener);

	void setHoverImageDescriptor(ImageDescriptor newImage);

	void setId(String id);

	void setImageDescriptor(ImageDescriptor newImage);

	void setMenuCreator(IMenuCreator creator);

	void setText(String text);

	void setToolTipText(String text);

	void setAccelerator(int keycode);

	/**
	 * The path of the file the action opens, null when it opens none.
	 */
	default String getPath()
	{
		return null;
	}

	/**
	 * The line the action jumps to, -1 when it jumps to none.
	 */
	default int getLine()
	{
		return -1;
	}

	/**
	 * The name of the element the action jumps to, null when none.
	 */
	default String getElementName()
	{
		return null;
	}
}
