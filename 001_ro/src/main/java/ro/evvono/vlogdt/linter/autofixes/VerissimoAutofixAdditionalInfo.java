/*
 * Carries the element an autofix refers to, plus an optional parent element; both are set only by
 * the constructors and read through the getters.
 */
package ro.evvono.vlogdt.linter.autofixes;

public class VerissimoAutofixAdditionalInfo {
    private Object element;
    /**
     * Stays null when the one-argument constructor is used, so getParentElement may return null.
     */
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
}
