/*
 * Describes a function as three strings: its name, its arguments and its return type. The values
 * start null, are filled only through setters, and are read only through serialization.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class SetterGetterMissingFunction {
  @SerializedName("name")
  private String name;

  @SerializedName("arguments")
  private String arguments;

  @SerializedName("returnType")
  private String returnType;

  public void setName(String name) {
    this.name = name;
  }

  public void setArguments(String arguments) {
    this.arguments = arguments;
  }

  public void setReturnType(String returnType) {
    this.returnType = returnType;
  }
}
