package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

/**
 * Describes one parameter of a method whose signature is changed
 */
@SuppressWarnings("unused")
public class ChangeMethodSignatureParameterParams {

    /** the declaration index */
    @SerializedName("declarationIndex")
    private int declarationIndex;

    /** the name */
    @SerializedName("name")
    private String name;

    /** the type */
    @SerializedName("type")
    private String type;

    /** if the arg is the selected one */
    @SerializedName("isSelectedArg")
    private boolean selectedArg;

    /**
     *  The constructor
     */
    public ChangeMethodSignatureParameterParams(VlogRefactorChangeMethodSignatureParameterModel model, boolean isSlectedArg) {
        // The model's values are copied once here; later changes to the model do not reach this
        // object.
        declarationIndex = model.getDeclarationIndex();
        name = model.getName();
        type = model.getType();
        // The selection flag comes from the caller, not from the model, so it must be passed for
        // every parameter built.
        selectedArg = isSlectedArg;
    }
    
    /** Return the declaration index
     * @return the declarationIndex
     */
    public int getDeclarationIndex() {
        return declarationIndex;
    }
    
    /** Set the declaration index
     * @param declarationIndex the declarationIndex to set
     */
    public void setDeclarationIndex(int declarationIndex) {
        this.declarationIndex = declarationIndex;
    }
    
    /** Return the name
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /** Set the name
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /** Return the type
     * @return the type
     */
    public String getType() {
        return type;
    }
    
    /** Set the type
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /** Return is selected arg
     * @return the selectedArg
     */
    public boolean getSelectedArg() {
        return selectedArg;
    }
    
    /** Set is selected arg
     * @param selectedArg the selectedArg to set
     */
    public void setSelectedArg(boolean selectedArg) {
        this.selectedArg = selectedArg;
    }
    
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so two parameters that are equal always hash alike.
        return Objects.hash(declarationIndex, selectedArg, name, type);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match rather than instanceof, so a subclass instance is never equal to this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ChangeMethodSignatureParameterParams other = (ChangeMethodSignatureParameterParams) obj;
        // Name and type go through Objects.equals so a null name or type compares equal only to
        // another null.
        if (this.declarationIndex == other.declarationIndex && this.selectedArg == other.selectedArg &&
        	Objects.equals(this.name, other.name) && Objects.equals(this.type, other.type)) {
            return true;
        }
        return false;
    }
    

    
}
