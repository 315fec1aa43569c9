/*
 * Holds the code templates to remove, as a list of CodeTemplateData kept by reference from the
 * constructor.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoveCodeTemplatesParams {
  @SerializedName("templates")
  private List<CodeTemplateData> templates;

  public RemoveCodeTemplatesParams(List<CodeTemplateData> templates) {
    this.templates = templates;
  }

  public List<CodeTemplateData> getTemplates() {
    return templates;
  }
}
