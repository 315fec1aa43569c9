package ro.evvono.vlogdt.ui.editor.compare;

public class PVlogCompareScrollInfo
{

  private boolean isGFileActive;
  /**
   * This is a real line of the file, which is converted to a virtual line before scrolling.
   */
  private int scrollLine;

  /**** Constructors ****/

  public PVlogCompareScrollInfo(boolean isGFileActive, int scrollLine)
  {
    this.isGFileActive = isGFileActive;
    this.scrollLine = scrollLine;
  }

  /**** Getters ****/

  /**
   * Returns true if the g file is currently the active compared file.
   * (the "currently open" one)
   */
  protected boolean isGFileActive()
  {
    return isGFileActive;
  }

  /**
   * Returns the line to scroll the active file to.
   */
  protected int getScrollLine()
  {
    return scrollLine;
  }

}
