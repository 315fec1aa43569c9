package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.edt.base.model.reflection.FullName;

/**
 * Common interface for setting the input of several views in the Destiny plugin
 */
public interface IRfViewCommon
{
	/**
	 * These are bit flags, so kinds can be combined with OR and tested with AND. TYPE_NONE (0)
	 * sets no bit.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_STRUCT = 0x0001;
	public static final int TYPE_FIELD = 0x0002;
	public static final int TYPE_METHOD = 0x0004;
	public static final int TYPE_EVENT = 0x0008;
	public static final int TYPE_MACRO = 0x0010;
	public static final int TYPE_SCALAR = 0x0020;
	public static final int TYPE_MODULE = 0x0040;
	public static final int TYPE_PROGRAM = 0x0080;
	public static final int TYPE_INTERFACE = 0x0100;
	public static final int TYPE_METHOD_TYPE = 0x0200;
	public static final int TYPE_EXPECT = 0x0400;
	public static final int TYPE_CONSTRAINT = 0x0800;

	/**
	 * Sets the current input. <b>This method is implemented only in those views
	 * which have their own inputs set (eg. the Members view does not have its
	 * input set separately, because it usually has the input of their parent
	 * struct)</b>
	 * 
	 * @see #update(boolean, boolean, IProject)
	 * @param fullName
	 *            the full name of the element which input will be set
	 * @param type
	 *            the type of the element
	 * @param parentName
	 *            the full name of the element parent
	 * @param label
	 *            the description string
	 * @param description
	 *            the description string of the input
	 */
	void setInputData(FullName fullName, int type,
			FullName parentName, String label, String description);
	
	/**
	 * Really updates the input of the view, based on the input data previously set through 
	 * {@link #setInputData(FullName, int, FullName, String, String)}
	 */
	void update(boolean force, boolean resetInput, IProject currentProject);
	
	/**
	 * Do not listen anymore to updates from the DB
	 */
	public void close(IProject iProject);
}
