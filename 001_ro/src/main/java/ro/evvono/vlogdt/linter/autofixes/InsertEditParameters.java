/*
 * Edit that inserts text at the inherited offset without removing anything, so its length is zero.
 * Besides the current text, it keeps the text it was built with, which setText does not change,
 * and an optional prefix and suffix. Equality adds suffix, prefix and current text to the parent's
 * priority and offset checks.
 */
package ro.evvono.vlogdt.linter.autofixes;

public class InsertEditParameters extends EditParameters {
  
  /*
   * The text to insert.
   */
  private String text;
  
  /*
   * The text was initialized with.
   */
  private String originalText;
  
  /*
   * The text that is added before the ACTUAL text.
   */
  private String prefix;
  
  /*
   * The text that is added after the ACTUAL text.
   */
  private String suffix;

  public InsertEditParameters(VerissimoAutofix autofix, int offset, String text){
    super(autofix, offset);
    this.text = text;
    this.originalText = text;
    this.suffix = "";
    this.prefix = "";
    this.type = TYPE.INSERT;
  }
  
  public InsertEditParameters(VerissimoAutofix autofix, int offset, String text, String prefix, String sufix){
    super(autofix, offset);
    this.text = text;
    this.originalText = text;
    // A null prefix or suffix becomes an empty string, so with either constructor getPrefix and
    // getSuffix never return null.
    this.suffix = sufix == null? "" : sufix;
    this.prefix = prefix == null? "" : prefix;
    this.type = TYPE.INSERT;
  }
  
  public String getInsertedText(){
    return this.text;
  }
  
  public void setText(String text){
    this.text = text;
  }
  
  public String getPrefix(){
    return this.prefix;
  }
  
  public String getSuffix(){
    return this.suffix;
  }
  
  public String getOriginalText(){
    return this.originalText;
  }
  
  @Override
  public int getLength(){
    return 0;
  }
  
  @Override
  public String getText(){
    // A null text, from a constructor or from setText, reads as the empty string here, while
    // getInsertedText returns it unchanged.
    return this.text != null ? this.text : "";
  }
  
  // =========== EQUALS OVERRIDING ===========

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((suffix == null) ? 0 : suffix.hashCode());
    result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
    // The current text is hashed, not originalText, so calling setText on an edit held in a hash
    // set changes its hash code.
    result = prime * result + ((text == null) ? 0 : text.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    InsertEditParameters other = (InsertEditParameters) obj;
    if (suffix == null) {
      if (other.suffix != null)
        return false;
    } else if (!suffix.equals(other.suffix))
      return false;
    if (prefix == null) {
      if (other.prefix != null)
        return false;
    } else if (!prefix.equals(other.prefix))
      return false;
    if (text == null) {
      if (other.text != null)
        return false;
    } else if (!text.equals(other.text))
      return false;
    return true;
  }

}
