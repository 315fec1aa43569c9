/*
 * Keeps the editable parameter list for a change-signature refactoring on one function. After the
 * parent stores the target, the constructor fills two parallel model lists from the declaration
 * arguments: one stays as the original, and the other receives edits. Index-based get and set
 * count only models not flagged as deleted.
 */
package ro.evvono.vlogdt.ui.refactor.changesignature;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public class VlogRefactorChangeMethodSignatureInfo
            extends VlogRenameRefactorInfo {
 
  /**
   * Both lists stay null unless initParameters finds a non-predefined RfFunction, and in that case
   * the getters return null.
   */
  private List<VlogRefactorChangeMethodSignatureParameterModel> originalParameterModels;
  
  private List<VlogRefactorChangeMethodSignatureParameterModel> parameterModels;  
  
  public VlogRefactorChangeMethodSignatureInfo(IProject selectedProject,
      IRfNamedElementAndScope targetElement,
      ITextEditor editor) {
    super(selectedProject, targetElement, editor); 
    
    initParameters();
  }

  private void initParameters() {
    // getElement has already replaced a field target with its enclosing scope, so a selected field
    // whose scope is a function also passes this check.
    if (!(getElement() instanceof RfFunction)) {
      return;
    }
    
    RfFunction function = (RfFunction) getElement();
    
    if (function.isPredefined()) {
      return;
    }
  
    RfDefElement declaration = function.getDeclaration();
    List<?> onlyDeclarationArguments = function.getOnlyDeclarationArguments();

    // The two lists get separate model objects built from the same values, so changes made to
    // parameterModels leave the originals untouched.
    originalParameterModels = new ArrayList<>(onlyDeclarationArguments.size());
    parameterModels = new ArrayList<>();
    for (int i = 0; i < onlyDeclarationArguments.size(); i++) {
      RfField argument = (RfField) onlyDeclarationArguments.get(i);
      
      // Arguments without a data type are skipped, but every model still gets i as its first
      // value, so gaps can appear. For arguments a (untyped) and b, the only model is b, with 1.
      if (argument.getDataType() != null) {
        String fullRefName = RfNamedElement.getEscName(argument);
        // name
        // type
        // default value
        // isAdded is necessary for a new added argument 
        // isDeleted is necessary for an IRfNamedElement that will be deleted from the argument list

        String type = 
            argument
            .getDataType()
            .getTypeNameWithParamAssignments("", 
                                             declaration.getParserPath(), 
                                             true, 
                                             false);
        originalParameterModels.add(new VlogRefactorChangeMethodSignatureParameterModel(i,
                                                                                    fullRefName,
                                                                                    type,
                                                                                    "",
                                                                                    false,
                                                                                    false));

        parameterModels.add(new VlogRefactorChangeMethodSignatureParameterModel(i,
                                                                                    fullRefName,
                                                                                    type,
                                                                                    "",
                                                                                    false,
                                                                                    false));
      }
    }
  }
  
  /**
   * When the stored target is an RfField, returns that field's enclosing scope instead; any other
   * target, null included, is returned unchanged.
   */
  @Override
  public IRfNamedElement getElement() {
    IRfNamedElement targetElement = super.getElement();
    if (targetElement instanceof RfField) {
      targetElement = ((RfField)targetElement).getEnclosingScope();
    }
    return targetElement ;
  }
  
  public List<VlogRefactorChangeMethodSignatureParameterModel> getParameterModels() {
    return parameterModels;
  }
  
  public void setParameterModels(List<VlogRefactorChangeMethodSignatureParameterModel> parameterModels) {
    this.parameterModels = parameterModels;
  }
  
  public List<VlogRefactorChangeMethodSignatureParameterModel> getOriginalParameterModels() {
    return originalParameterModels;
  }
  
  public void setOriginalParameterModels(List<VlogRefactorChangeMethodSignatureParameterModel> originalParameterModels) {
    this.originalParameterModels = originalParameterModels;
  }

  /**
   * Counts only non-deleted models. With a, b (deleted), c, index 1 passes over b and returns c.
   * An index beyond the last counted model, or a null or empty list, gives null.
   */
  public VlogRefactorChangeMethodSignatureParameterModel getParameterModel(int index) {
    if (parameterModels == null || parameterModels.isEmpty() ) {
      return null;
    }
    
    int nondeleted = -1; //because we index from zero
    
    for (VlogRefactorChangeMethodSignatureParameterModel parameterModel : parameterModels) {
      // only items that aren't deleted are counted
      if(!parameterModel.isDeleted()){
        nondeleted++;
      }
      if(nondeleted == index)
      {
        return parameterModel;
      }
    }
    return null;
  }
  
  
  /**
   * Counts like getParameterModel but writes into the real slot i, so deleted models keep their
   * places. With a, b (deleted), c, index 1 replaces c in slot 2.
   */
  public boolean setParameterModel(int index, VlogRefactorChangeMethodSignatureParameterModel newParameterModel) {
    if (parameterModels == null || parameterModels.isEmpty() ) {
      return false;
    }
    int nondeleted = -1; //because we index from zero    
    for (int i = 0; i < parameterModels.size(); i++) {
      if(!parameterModels.get(i).isDeleted()){
        nondeleted++;
      }
      if (nondeleted  == index) {
        parameterModels.set(i, newParameterModel); 
        return true;
      } 
    }
    return false;
  }
  
  /**
   * Reads the name through getElementAndScope, not through the overridden getElement, so the
   * field-to-scope step does not apply here.
   */
  public String getElementName(){
      IRfNamedElementAndScope elementAndScope = getElementAndScope();
      if (elementAndScope == null) {
        return null;
      }
      IRfNamedElement iRfNamedElement = elementAndScope.getIRfNamedElement();
      if (iRfNamedElement == null){
        return null;
      }
      return iRfNamedElement.getName();
  }
}
