/*
 * Lists a package's contents for templates: constants, types, records, functions, procedures and
 * components, each wrapped in its own wrapper class. It also registers page links for the
 * components, functions and procedures. Every listing except constants is filtered through the
 * VHDL contributor's shouldFilter. Functions and procedures come from the same query and are split
 * by isFunction and isTask. LibraryWrapper calls these getters to decide whether a package is
 * shown at all.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IComponentWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IPackageWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfRecordType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class PackageWrapper extends Wrapper implements IPackageWrapper
{

  RfPackage rfPackage;

  PackageWrapper(SpecadorModel model, RfPackage rfPackage)
  {
    super(model, rfPackage);
    this.rfPackage = rfPackage;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<IFreeMarkerWrapper> getConstants()
  {
    // Constants are the local variable members with isConstant set; shouldFilter is not applied to
    // them.
    List<RfVariable> constants = rfPackage.getLocalMembers(RfVariable.class);
    if (constants != null && !constants.isEmpty()) {
      return constants.stream().filter(var -> var.isConstant()).map(c -> new VariableWrapper(getModel(), c))
          .collect(Collectors.toList());
    } else {
      // A null or empty member list gives an immutable empty list; the same holds for each getter
      // below.
      return Collections.emptyList();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<IFreeMarkerWrapper> getTypes()
  {
    List<RfType> types = rfPackage.getLocalMembers(RfType.class);
    if (types != null && !types.isEmpty()) {
      return types.stream().filter(type -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(type))
          .map(t -> new MemberWrapper(getModel(), t)).collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<IFreeMarkerWrapper> getRecords()
  {
    List<RfRecordType> records = rfPackage.getLocalMembers(RfRecordType.class);
    if (records != null && !records.isEmpty()) {
      return records.stream().filter(type -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(type))
          .map(s -> new RecordWrapper(getModel(), s)).collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<IFreeMarkerWrapper> getFunctions()
  {
    // An empty prefix is passed to the lookup, with the other arguments as given; only entries
    // with isFunction set are kept.
    List<RfFunction> functions = rfPackage.getFunctionsWithPrefix("", 2, true);
    if (functions != null && !functions.isEmpty()) {
      return functions.stream().filter(f -> f.isFunction() && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(f))
          .map(fct -> new FunctionWrapper(getModel(), fct)).collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<IFreeMarkerWrapper> getProcedures()
  {
    // The same query is repeated here and entries with isTask set are kept, so an entry with
    // neither flag appears in neither list.
    List<RfFunction> tasks = rfPackage.getFunctionsWithPrefix("", 2, true);
    if (tasks != null && !tasks.isEmpty()) {
      return tasks.stream().filter(f -> f.isTask() && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(f))
          .map(t -> new FunctionWrapper(getModel(), t)).collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<IComponentWrapper> getComponents()
  {
    // Components are looked up with the same prefix and arguments as functions, then filtered and
    // wrapped as ComponentWrapper.
    List<RfComponent> components = rfPackage.getComponentsWithPrefix("", 2, true);
    if (components != null && !components.isEmpty()) {
      return components.stream().filter(c -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(c))
          .map(cmp -> new ComponentWrapper(getModel(), cmp)).collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public void addLinks(List<String> pagesLocations, List<String> pageNames, File file)
  {
    // Components are registered as pages and functions and procedures as API entries. Each getter
    // rebuilds its list, and constants, types and records get no links here.
    List<IComponentWrapper> components = getComponents();
    addLinksToPage(pagesLocations, pageNames, components, file);
    List<IFreeMarkerWrapper> functions = getFunctions();
    addLinksToAPI(pagesLocations, pageNames, functions, file);
    List<IFreeMarkerWrapper> procedures = getProcedures();
    addLinksToAPI(pagesLocations, pageNames, procedures, file);
  }

  @Override
  public String getPackageName()
  {
    // The package name is simply the wrapped element's name.
    return getName();
  }
}
