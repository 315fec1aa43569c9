/*
 * Callback contract that passes one boolean value to an implementer.
 */
package ro.evvono.msdldt.ui.editor.outline;

public interface IUpdateElement {
    public void update(boolean value);
}
