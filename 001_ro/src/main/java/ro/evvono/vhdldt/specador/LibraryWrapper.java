/*
 * Presents a VHDL library to templates: its entities and packages as wrappers, its package names,
 * its kind and its name. Listings pass through the VHDL contributor's shouldFilter. getEntities
 * and getPackages are also gated by the model's VHDL nature and by the selections the model holds
 * for this library name. getPackages further drops any package whose wrapper exposes no types,
 * functions, procedures, components or records, using hasMembers.
 */
package ro.evvono.vhdldt.specador;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IComponentWrapper;
import ro.evvono.dvt.specador.templates.IEntityWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.ILibraryWrapper;
import ro.evvono.dvt.specador.templates.IPackageWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfPackage;

public class LibraryWrapper extends Wrapper implements ILibraryWrapper
{
  RfLibrary lib;

  LibraryWrapper(SpecadorModel model, RfLibrary library)
  {
    super(model, library);
    this.lib = library;
  }

  @Override
  public String getFileName()
  {
    // The file name is whatever the VHDL contributor derives for this library, which can differ
    // from getLibraryName.
    return LanguageContributor.get(LanguageKind.VHDL).getLibraryName(lib);
  }


  @SuppressWarnings("unchecked")
  @Override
  public List<IEntityWrapper> getEntities(SpecadorModel model)
  {
    // The model's entity set is checked against this library's own name; if the name is absent,
    // the result is an empty list.
    if (model.hasVhdlNature() && model.getVhdlEntities().contains(getName())) {
      List<RfEntity> entities = lib.getLocalMembers(RfEntity.class);
      if (entities != null && !entities.isEmpty()) {
        // Wrappers are built with this wrapper's stored model, not with the model parameter.
        return entities.stream().filter(er -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(er))
            .map(e -> new EntityWrapper(getModel(), e)).collect(Collectors.toList());
      }
    }
    return Collections.emptyList();
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean hasEntities(boolean hasVhdl)
  {
    // Unlike getEntities, neither the model selection nor shouldFilter is applied, so true only
    // means the library has local entities.
    if (!hasVhdl)
      return false;
    List<RfEntity> entities = lib.getLocalMembers(RfEntity.class);
    if (entities != null && !entities.isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String getKind()
  {
    return RfKind.of(lib).getName();
  }

  private boolean hasMembers(PackageWrapper p)
  {
    // All five lists are built in full just to test emptiness; a single non-empty list is enough
    // to keep the package.
    List<IFreeMarkerWrapper> types = p.getTypes();
    List<IFreeMarkerWrapper> functions = p.getFunctions();
    List<IFreeMarkerWrapper> tasks = p.getProcedures();
    List<IComponentWrapper> components = p.getComponents();
    List<IFreeMarkerWrapper> struct = p.getRecords();

    if (!types.isEmpty() || !functions.isEmpty() || !tasks.isEmpty() || !components.isEmpty() || !struct.isEmpty())
      return true;
    else
      return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<IPackageWrapper> getPackages(SpecadorModel model)
  {
    if (model.hasVhdlNature() && model.getVhdlLibraryPackages().containsKey(getName())) {
      List<RfPackage> pkgs = lib.getLocalMembers(RfPackage.class);
      if (pkgs != null && !pkgs.isEmpty()) {
        // pkgNames.add runs first in the filter, so a name is recorded even when that package then
        // fails the selection or shouldFilter check. For example, if two packages are both named
        // util and the first is filtered out, the second is still dropped as a duplicate.
        HashSet<String> pkgNames = new HashSet<String>();
        return pkgs.stream()
            .filter(rp -> (pkgNames.add(rp.getName()) && model.getVhdlLibraryPackages().get(getName()).contains(rp.getName())
                && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(rp)))
            .map(p -> new PackageWrapper(getModel(), p)).filter(pack -> hasMembers(pack)).collect(Collectors.toList());
      }
    }
    return Collections.emptyList();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<String> getPackageNames(boolean hasPkgs)
  {
    // When hasPkgs is false the library is not queried at all.
    if (!hasPkgs)
      return Collections.emptyList();
    
    List<RfPackage> pkgs = lib.getLocalMembers(RfPackage.class);
    if (pkgs != null && !pkgs.isEmpty()) {
      // Package names are deduplicated in the same way, but with no model selection and no member
      // check, so names can appear here for packages that getPackages omits.
      HashSet<String> pkgNames = new HashSet<String>();
      return pkgs.stream()
        .filter(rp -> (pkgNames.add(rp.getName()) && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(rp)))
        .map(pn -> pn.getName()).collect(Collectors.toList());
    }
    
    return Collections.emptyList();
  }

  @Override
  public String getLibraryName()
  {
    // Returns the raw library name, unlike getFileName, which goes through the contributor.
    return lib.getName();
  }
}
