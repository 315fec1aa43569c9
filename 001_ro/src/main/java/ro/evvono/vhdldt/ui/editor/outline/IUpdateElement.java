package ro.evvono.vhdldt.ui.editor.outline;

public interface IUpdateElement {
	
	public void setUpdating(boolean update);

	/** Refreshes the element, sorting its content again when asked. */
	public void update(boolean sort);

}
