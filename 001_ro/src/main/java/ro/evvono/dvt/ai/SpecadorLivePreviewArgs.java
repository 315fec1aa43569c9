/*
 * Carries the arguments of a live preview request; Gson writes and reads each field under the name
 * in its SerializedName, so renaming a Java field keeps its JSON key. Any field no constructor
 * sets stays null.
 */
package ro.evvono.dvt.ai;

import com.google.gson.annotations.SerializedName;

public class SpecadorLivePreviewArgs
{
  @SerializedName("elementKind")
  public String elementKind;
  
  @SerializedName("elementName")
  public String elementName;
  
  @SerializedName("filename")
  public String filename;
  
  @SerializedName("existingComment")
  public String existingComment;
  
  @SerializedName("userPrompt")
  public String userPrompt;
  
  @SerializedName("userDescription")
  public String userDescription;
  
  public SpecadorLivePreviewArgs(String elementKind, String elementName, String filename) 
  {
    this.elementKind = elementKind;
    this.elementName = elementName;
    this.filename = filename;
  }
  
  /**
   * Leaves userPrompt and userDescription null.
   */
  public SpecadorLivePreviewArgs(String elementKind, String elementName, String filename, String existingComment) 
  {
    this(elementKind, elementName, filename);
    this.existingComment = existingComment;
  }
  
  /**
   * Sets the prompt fields and leaves existingComment null.
   */
  public SpecadorLivePreviewArgs(String elementKind, String elementName, String filename, String userPrompt, String userDescription) 
  {
    this.elementKind = elementKind;
    this.elementName = elementName;
    this.filename = filename;
    this.userPrompt = userPrompt;
    this.userDescription = userDescription;
  }
  
  /**
   * Leaves every field null; Gson uses a no-argument constructor when one exists.
   */
  public SpecadorLivePreviewArgs()
  {
  
  }
}
