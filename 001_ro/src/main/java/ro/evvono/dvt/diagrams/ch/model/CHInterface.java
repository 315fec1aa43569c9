/*
 * A port of interface kind with no direction and no display name. copyInto carries the selection,
 * enabled and visible states and a copy of the flags, but not connections, chains or cached
 * navigation. Navigation set by setGoTo is stored in goTo2, apart from the inherited lookup that
 * getGoTo uses.
 */
package ro.evvono.dvt.diagrams.ch.model;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class CHInterface extends CHPort {
    GoToInfo goTo2;

    public CHInterface(String id, String name, String qualifier, CHContainer parent, IProject project, LanguageKind languageKind) {
        super(id, name, null, qualifier, CHPort.Kind.INTERFACE, CHPort.DirectionKind.NONE, parent, project, languageKind);
    }

    @Override
    public CHPort copyInto(CHContainer newParent) {
        CHInterface newObj = new CHInterface(getId(), getName(), getQualifier(), newParent, getProject(), getLanguageKind());
        newObj.setSelected(isSelected());
        newObj.setEnabled(isEnabled());
        newObj.setVisible(isVisible());
        newObj.setParameters(getParameters().copy());
        return newObj;
    }

    public void setGoTo(GoToInfo goTo) {
        this.goTo2 = goTo;
    }

    public GoToInfo getGoTo2() {
        return goTo2;
    }
}
