/*
 * Pairs a kind string with a params value of any type for resolving a quick-pick code action. The
 * fields are package-private, so classes in this package can also reach them without the
 * accessors. equals and hashCode cover both fields.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ResolveQuickPickCodeActionParams {

  @SerializedName("params")
  Object params;

  @SerializedName("kind")
  String kind;

  public ResolveQuickPickCodeActionParams(Object params, String kind) {
    this.params = params;
    this.kind = kind;
  }

  public Object getParams() {
    return params;
  }

  public void setParams(Object params) {
    this.params = params;
  }

  public String getKind() {
    return kind;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  @Override
  public int hashCode() {
    // params is hashed through its own hashCode, so its runtime type decides how it contributes.
    return Objects.hash(kind, params);
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    if(obj == null)
      return false;
    if(getClass() != obj.getClass())
      return false;
    ResolveQuickPickCodeActionParams other = (ResolveQuickPickCodeActionParams) obj;
    // Both fields must match for equality. Nulls match nulls, and params is compared with its own
    // equals.
    if(Objects.equals(kind, other.kind) && Objects.equals(params, other.params))
      return true;
    return false;
  }

}
