package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IRegion;

/**
 * Class representing an entity containing information about a word in a text editor.  
 *
 */
public class WordAtOffsetInfo
{
  private IRegion region;
  /**
   * Null when the lookup failed; the empty string when the region has zero width at the offset.
   */
  private String word;
  
  /**
   * Construct a word information that knows the region of the word and its value. 
   * 
   * @param region
   * @param word is null if something went wrong
   */
  public WordAtOffsetInfo(IRegion region, String word)
  {
    this.region = region;
    this.word = word;
  }
  
  public IRegion getRegion() 
  {
    return region;
  }

  public String getWord() 
  {
    return word;
  }
}
