package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

/**
 * 
 * RF declaration of file in which the element is first declared.
 * int fileIndex
 *  
 * Invocation number computed during elaboration for file in which the element is declared.
 * int invocNumber
 *  
 * Offset of declared element.
 * int offset
 */
public class IndexInfo
{
  private int fileIndex = -1;
  /**
   * A value of -1 in any field means unknown, and isAfter treats that as "after".
   */
  private int invocNumber = -1;
  private int offset = -1;
  
	public IndexInfo(int fileIndex, int invocNumber, int offset ) {
		this.fileIndex = fileIndex;
		this.invocNumber = invocNumber;
		this.offset = offset;
	}
	
	public IndexInfo(IHid hid) 
	{
	  this.fileIndex = hid.getUsageIndex();
	  this.invocNumber = hid.getInvocNumber();
	  HidOccurrence occurrence = hid.getOccurrence();
	  if (occurrence != null) {
	    // An occurrence with a positive virtual offset gets offset -1, which makes isAfter fall
	    // back to invocation order.
	    this.offset = (occurrence.getVirtualOffset() > 0) ? -1 : occurrence.getOffset();
	  } else {
	    this.offset = hid.getOffset();
	  }
	}

  public int getFileIndex()
  {
    return fileIndex;
  }

  public int getInvocNumber()
  {
    return invocNumber;
  }

  public int getOffset()
  {
    return offset;
  }
  
  /**
   * Returns true whenever ordering cannot be decided. Files are compared by index first, then
   * offsets within the same file, then invocation numbers. In the same file, a missing offset
   * returns true before invocations are checked.
   */
  public boolean isAfter(IndexInfo other, boolean fromBasicScope)
  {
    if (other == null) return true;
    
    if ((fileIndex < 0) || (other.fileIndex < 0)) return true;
    
    if (fileIndex < other.fileIndex) {
      return false;
    }
       
    if (fileIndex == other.fileIndex) {
      if ((offset >= 0) && (other.offset >= 0)) {
        if (offset < other.offset) {
          return false;
        }
      } else return true;
    }

    if ((invocNumber >= 0) && (other.invocNumber >=0)) {
      
      // If comparison issued from a scope that is (hierchy wise) on top 
      // then apply more strict rule where invocation indexes must be equal for both of the elements.
      if (fromBasicScope) {
        if (invocNumber != other.invocNumber) {
          return false;
        }
      }
      
      if (invocNumber < other.invocNumber) {
        return false;
      }
      
    } else return true;
    
    return true;
  }
  

}
