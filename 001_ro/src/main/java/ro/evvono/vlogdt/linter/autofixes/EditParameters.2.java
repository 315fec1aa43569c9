/*
 * Base for text edits produced by an autofix. Each edit records its autofix, a document offset, a
 * priority and a type, and subclasses supply the length and text. When validate finds bad input,
 * it adds an UNFIXABLE error to the autofix. computePosition derives the line and column from the
 * file's document; both read as zero until it is called. Equality here depends only on priority
 * and offset, and subclasses add their own fields.
 */
package ro.evvono.vlogdt.linter.autofixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;

/**
 * Abstract class for all types of text edits.
 * Includes insert, delete and replace operations.
 * 
 */
public abstract class EditParameters{
  
  public static enum TYPE{
    EDIT("edit"),DELETE("delete"),INSERT("insert"),REPLACE("replace");
    
    private final String value;
    
    private TYPE(String value){
      this.value = value;
    }
    
    public String getValue(){
      return value;
    }
  }
  
  /**
   * Numeric rank of an edit, exposed through getPriorityValue: end of action block is lowest at 0,
   * and begin of action block is highest at 3.
   */
  public static enum PRIORITY{
    END_ACTION_BLOCK(0),
    NORMAL(1),
    VARIABLE_DECLARATION(2),
    BEGIN_ACTION_BLOCK(3);
    
    private final int value;
    
    private PRIORITY(int value){
      this.value = value;
    }
    
    public int getValue(){
      return value;
    }
  }
  
  protected VerissimoAutofix autofix;
  protected int offset;
  protected int line;
  protected int column;
  protected PRIORITY priority;
  protected TYPE type;

  public EditParameters(VerissimoAutofix autofix, int offset){
    this.autofix = autofix;
    this.offset = offset;
    // some defaults
    this.priority = PRIORITY.NORMAL;
    this.type = TYPE.EDIT;
  }
  
  public int getOffset(){
    return this.offset;
  }
  
  public int getLine(){
    return this.line;
  }
  
  public int getColumn(){
    return this.column;
  }
  
  public void computePosition(IFile file){
    IDocument doc = VerissimoAutofixUtils.getInstance().getDocument(file);
    // The line is one-based from the utility. The column is the offset minus the start offset the
    // utility returns for that line: for example, offset 25 on a line starting at 20 gives column
    // 5.
    this.line = DVTDocumentUtils.getOneBasedLineNumber(doc, offset);
    this.column = offset - DVTDocumentUtils.getLineOffsetOf(doc, line);
  }
  
  public VerissimoAutofix getAutofix(){
    return this.autofix;
  }
  
  public int getPriorityValue(){
    return this.priority.getValue();
  }
  
  public void setPriority(PRIORITY priority){
    this.priority = priority;
  }
  
  public boolean validate(OVMComplianceCheckHit hit){
    // A negative offset adds an UNFIXABLE error to the autofix and returns false, while zero and
    // positive offsets pass.
    if(offset < 0){
      autofix.addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
      return false;
    }
    return true;
  }
  
  public String getTypeValue(){
    return this.type.getValue();
  }
  
  public abstract int getLength();
  public abstract String getText();

  // =========== EQUALS OVERRIDING ===========
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Type, line, column and autofix are left out of hashing and equality. Edits of different
    // subclasses are told apart only by the getClass check in equals.
    result = prime * result + ((priority == null) ? 0 : priority.hashCode());
    result = prime * result + offset;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    EditParameters other = (EditParameters) obj;
    // Enum constants are singletons, so comparing references is enough.
    if (priority != other.priority)
      return false;
    if (offset != other.offset)
      return false;
    return true;
  }
  
}
