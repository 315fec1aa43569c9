package ro.evvono.vhdldt.ui.editor.outline;

public interface IUpdateElement {
	
	public void setUpdating(boolean update);

}
