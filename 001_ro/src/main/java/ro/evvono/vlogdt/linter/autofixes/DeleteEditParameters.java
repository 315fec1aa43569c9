/*
 * Edit that removes length characters starting at the inherited offset. It carries no replacement
 * text and marks its type as delete.
 */
package ro.evvono.vlogdt.linter.autofixes;

import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

public class DeleteEditParameters extends EditParameters {
  
  private int length;

  
  public DeleteEditParameters(VerissimoAutofix autofix, int offset, int length){
    super(autofix, offset);
    this.length = length;
    this.type = TYPE.DELETE;
  }
  
  @Override
  public int getLength(){
    return this.length;
  }
  
  @Override
  public String getText(){
    return "";
  }
  
  @Override
  public boolean validate(OVMComplianceCheckHit hit){
    // A negative length records an UNFIXABLE error on the autofix and rejects the edit before the
    // parent's offset check runs. A length of zero passes.
    if(length < 0){
      autofix.addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
      return false;
    }
    
    return super.validate(hit);
  }
  
  // =========== EQUALS OVERRIDING ===========
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + length;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // super.equals already rejects null and a different class, so the class check below never
    // fails afterwards and the cast cannot throw.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    DeleteEditParameters other = (DeleteEditParameters) obj;
    if (length != other.length)
      return false;
    return true;
  }
}
