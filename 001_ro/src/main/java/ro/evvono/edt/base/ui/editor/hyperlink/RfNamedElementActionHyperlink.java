/*
 * Hyperlink that carries a model element, its project and presentation data (kind label, position,
 * selection and visibility flags, extra properties) along with the action that opens it. One pair
 * of constructors takes a named element directly and may force opening. The other pair takes a
 * definition element, derives the named element from it and records whether it is modifiable.
 * Equality compares only hyperlink text, region and kind label, which lets the detectors skip
 * duplicate links through contains.
 */
package ro.evvono.edt.base.ui.editor.hyperlink;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Action hyperlink bound to an {@link RfNamedElement}.
 */
public class RfNamedElementActionHyperlink extends ActionHyperlink {

    private final IProject project;
    private final RfNamedElement element;
    private final boolean forceOpen;
    /**
     * Null until setScope is called. getScope returns this value.
     */
    private IRfScope scope;
    private boolean modifiable;
    private boolean visible;
    private boolean selected;
    private String kindLabel;
    private int position;
    /**
     * Created on the first putProperty call. Reads before that return null.
     */
    private Map<String, Object> properties;
    /**
     * Non-null only when the hyperlink is built from a definition element.
     */
    private final RfDefElement defElement;

    public RfNamedElementActionHyperlink(IProject project, RfNamedElement element, boolean forceOpen, boolean filtered,
            IRegion detectedRegion, IAction action, String kindLabel, int position, String hyperlinkText) {
        super(detectedRegion, action, hyperlinkText);
        Assert.isNotNull(project);
        this.project = project;
        Assert.isNotNull(element);
        this.element = element;
        this.defElement = null;
        this.modifiable = false;
        // visible takes the filtered argument unchanged.
        this.visible = filtered;
        this.forceOpen = forceOpen;
        this.selected = false;
        this.kindLabel = kindLabel;
        this.position = position;
    }

    public RfNamedElementActionHyperlink(IProject project, RfNamedElement element, boolean forceOpen, boolean filtered,
            IRegion detectedRegion, IAction action, String kindLabel, int position) {
        this(project, element, forceOpen, filtered, detectedRegion, action, kindLabel, position, null);
    }

    /**
     * When built from a definition element, forceOpen and visible are always false.
     */
    public RfNamedElementActionHyperlink(IProject project, RfDefElement defElement, boolean modifiable,
            IRegion detectedRegion, IAction action, String kindLabel, int position) {
        this(project, defElement, modifiable, detectedRegion, action, kindLabel, position, null);
    }

    public RfNamedElementActionHyperlink(IProject project, RfDefElement defElement, boolean modifiable,
            IRegion detectedRegion, IAction action, String kindLabel, int position, String hyperlinkText) {
        super(detectedRegion, action, hyperlinkText);
        Assert.isNotNull(project);
        this.project = project;
        Assert.isNotNull(defElement);
        // The definition must have a named element, which becomes this hyperlink's element.
        Assert.isNotNull(defElement.getNamedElement());
        this.element = defElement.getNamedElement();
        this.defElement = defElement;
        this.modifiable = modifiable;
        this.visible = false;
        this.forceOpen = false;
        this.selected = false;
        this.kindLabel = kindLabel;
        this.position = position;
    }

    public RfNamedElement getElement2() {
        return element;
    }

    public IProject getProject() {
        return project;
    }

    public void setScope(IRfScope scope) {
        this.scope = scope;
    }

    public IRfScope getScope2() {
        return scope;
    }

    public String getKindLabel() {
        return kindLabel;
    }

    public int getPosition() {
        return position;
    }

    /**
     * @return true if this element must be opened regardless of the user preferences
     */
    public boolean isForceOpen() {
        return forceOpen;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public RfDefElement getDefElement() {
        return defElement;
    }

    public void putProperty(String key, Object value) {
        if (properties == null)
            properties = new HashMap<String, Object>();

        properties.put(key, value);
    }

    public Object getProperty(String key) {
        if (properties == null)
            return null;

        return properties.get(key);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Project, element, position and flags are not compared. Null text on this side requires null
     * text on the other side. A null region or kind label on this side skips that comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RfNamedElementActionHyperlink other = (RfNamedElementActionHyperlink) obj;

        if (getHyperlinkText() == null && other.getHyperlinkText() != null)
            return false;
        if (getHyperlinkText() != null && !getHyperlinkText().equals(other.getHyperlinkText()))
            return false;

        if (getHyperlinkRegion() != null && !getHyperlinkRegion().equals(other.getHyperlinkRegion()))
            return false;
        if (getKindLabel() != null && !getKindLabel().equals(other.getKindLabel()))
            return false;

        return true;
    }

    /**
     * The interface accessors forward to the typed getters.
     */
    @Override
    public IRfNamedElement getElement() {
        return getElement2();
    }

    @Override
    public IRfScopeElement getScope() {
        return getScope2();
    }
}
