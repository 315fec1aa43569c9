package ro.evvono.vlogdt.linter.autofixes;

/**
 * Holds an element and an optional parent. The parent stays null when the one-argument constructor
 * is used.
 */
public class VerissimoAutofixAdditionalInfo {
    private Object element;
    private Object parentElement;
    /**
     * @param element
     */
    public VerissimoAutofixAdditionalInfo(Object element) {
        this.element = element;
    }
    
    /**
     * @param element
     * @param parentElement
     */
    public VerissimoAutofixAdditionalInfo(Object element, Object parentElement) {
        this.element = element;
        this.parentElement = parentElement;
    }
    /**
     * @return the element
     */
    public Object getElement() {
        return element;
    }
    /**
     * @return the parentElement
     */
    public Object getParentElement() {
        return parentElement;
    }

    // The names below are the ones the checks and fixes use for the element and its parent.

    public Object getValue() {
        return element;
    }

    public Object getData() {
        return element;
    }

    public Object getPayload() {
        return element;
    }

    public Object getTarget() {
        return element;
    }

    public Object getPrimaryInfo() {
        return element;
    }

    public Object getObject() {
        return element;
    }

    public Object getFirst() {
        return element;
    }

    public Object getHitObject() {
        return element;
    }

    public Object getOperator() {
        return element;
    }

    public Object getSecondValue() {
        return parentElement;
    }

    public Object getSecondaryInfo() {
        return parentElement;
    }

    public Object getSecond() {
        return parentElement;
    }

    public Object getExtraInfo() {
        return parentElement;
    }

    public Object getOwner() {
        return parentElement;
    }

    public Object getExtraData() {
        return parentElement;
    }

    public Object getLabel() {
        return parentElement;
    }
}
