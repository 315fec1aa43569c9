/*
 * Wraps a function or procedure reflection element for templates. It exposes the arguments as
 * VariableWrapper objects or as plain names, the return type name and its link, a qualifier
 * string, and an output path. getFunctionArguments is built on getFunctionArgumentsList, so both
 * keep the same argument order.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class FunctionWrapper extends Wrapper
{
  RfFunction function;

  FunctionWrapper(SpecadorModel model, RfFunction function)
  {
    super(model, function);
    this.function = function;
  }

  public List<VariableWrapper> getFunctionArgumentsList()
  {
    ArrayList<VariableWrapper> result = new ArrayList<VariableWrapper>();
    List<RfVariable> arguments = function.getArguments();
    // A null or empty argument list yields a fresh empty mutable list rather than null.
    if (arguments == null || arguments.isEmpty()) {
      return result;
    }

    arguments.stream().forEach(variable -> {
      VariableWrapper property = new VariableWrapper(getModel(), variable);
      result.add(property);
    });
    return result;
  }

  public String getReturnTypeName()
  {
    if (this.function.getAssociatedType() != null) {
      return this.function.getAssociatedType().getName();
    } else {
      // Returns an empty name when the element has no associated type.
      return "";
    }
  }

  public String getLinkToReturnType()
  {
    return linkTo(function.getAssociatedType());
  }

  public String getQualifiers()
  {
    StringBuilder finalResult = new StringBuilder();
    if (function.isVirtual()) {
      // The only qualifier produced is "virtual " with a trailing space; otherwise the result is
      // empty.
      finalResult.append("virtual ");
    }
    return finalResult.toString() == null ? "" : finalResult.toString();
  }

  @Override
  public String getFullPath()
  {
    if (this.function.getEnclosingScope() instanceof RfArchitecture) {
      RfArchitecture arch = (RfArchitecture) element.getEnclosingScope();
      // Elements scoped inside an architecture get the entity name added as an extra directory,
      // e.g. base path + "counter" + separator.
      return super.getFullPath() + arch.getEntityName() + File.separator;
    } else {
      return super.getFullPath();
    }
  }

  @Override
  public List<String> getFunctionArguments()
  {
    return getFunctionArgumentsList().stream().map(wrapper -> wrapper.getName()).collect(Collectors.toList());

  }

}
