package ro.evvono.vhdldt.specador;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IDesignInstanceWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * Wraps a design element at one elaboration path, with a label that can differ from the element's
 * own name, for example a generate loop instance.
 */
public class InstanceWrapper extends Wrapper implements IDesignInstanceWrapper
{
  IRfDesignElement element2;

  ElementPath path;

  String instanceLabel;

  /**
   * This class provides a wrapper around {@link IRfDesignElement} that specifies, in the wrapper, the {@link ElementPath} for the
   * respective element and the instance name which will be passed in the constructor.
   * <p>
   * {@link IRfDesignElement} cannot be used because the instance names differ from the initial instance names (e.g., generate loop
   * block - loop parameters will not be included in the initial name, but instead added to the instance name)
   * 
   * @param model
   * @param element2
   * @param path
   * @param instanceLabel
   */
  public InstanceWrapper(SpecadorModel model, IRfDesignElement element2, ElementPath path, String instanceLabel)
  {
    // The cast requires every wrapped design element to be an RfNamedElement; any other type fails
    // here.
    super(model, (RfNamedElement) element2);
    this.element2 = element2;
    this.path = path;
    this.instanceLabel = instanceLabel;
  }

  @Override
  public String getInstanceName()
  {
    // With no path the instance has no name.
    if (path == null) {
      return "";
    } else {
      // if it is a simple instance or a block rather than generate loop block or if generate block, we want to show complete path
      // name for this instance
      if (DesignUtils.isBlock(element2)) {
        return element2.getName();
        // if it is generate loop, we should show just it's name without its path
      } else {
        return instanceLabel;
      }
    }
  }

  public boolean hasHyperlink()
  {
    // A hyperlink is only shown when the library is one of the documented VHDL libraries and the
    // element is not filtered out.
    return (getModel().getVhdlLibraries().contains(getLibraryName())
        && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(element2)) ? true : false;
  }

  public String getEntityName()
  {
    return element2 instanceof RfArchitecture ? ((RfArchitecture) element2).getEntityName() : "";
  }

  @Override
  public String getLibraryName()
  {
    // Elements without an enclosing library are reported as being in "work".
    return element2.getEnclosingLibrary() != null ? element2.getEnclosingLibrary().getName() : "work";
  }

  public String getEntityID()
  {
    return element2 instanceof RfArchitecture
        ? SpecadorVhdlLinkResolver.getInstance().getElementLink(((RfArchitecture) element2).getEntity()) : "";
  }

  @Override
  public String getInstanceParams()
  {
    // Parameters are only shown when the model enables them, elaboration data exists, and the
    // instance elaborates to an architecture whose entity has local parameters; every other case
    // returns "".
    if (!getModel().isInstanceParameters()) {
      return "";
    }
    ELManager elm = RfMixedLangManager.getInstance().getELManager(getModel().getProject());
    if (elm == null || this.path == null) {
      return "";
    } else {
      ELInstance i = elm.getMemory().getInstance(this.path.toElaborationForm());
      if (i == null) {
        return "";
      } else {
        IRfNamedElement namedElement = i.getNamedElement(false);
        if (!(namedElement instanceof RfArchitecture)) {
          return "";
        } else {
          ELParamValues paramValues = i.getParamValues();
          if (paramValues == null) {
            return "";
          }
          if ((((RfArchitecture) namedElement).getEntity()) == null) {
            return "";
          } else {
            List<? extends RfNamedElement> localParams = ((RfArchitecture) namedElement).getEntity().getLocalParameters();
            if (localParams == null || localParams.isEmpty()) {
              return "";
            }
            StringBuilder result = new StringBuilder();
            // Output follows the entity's parameter order; names are matched without regard to
            // case, and entries with null values are skipped. Example: "(WIDTH => 8, DEPTH =>
            // 16)".
            for (int z = 0; z < localParams.size(); z++) {
              String p = localParams.get(z).getName();
              for (Map.Entry<String, IELParamValue> v : paramValues.getValueMap().entrySet()) {
                if (v.getKey().equalsIgnoreCase(p)) {
                  if (v.getValue() != null) {
                    if (result.length() > 0) {
                      result.append(", ");
                    }
                    result.append(v.getKey()).append(" => ").append(v.getValue().toLiteralString(false));
                    break;
                  }
                }
              }
            }
            return "(" + result.toString().trim() + ")";
          }
        }
      }
    }
  }

  public boolean isBlock()
  {
    // Architectures are RfBlocks too, but they do not count as blocks here.
    return (element2 instanceof RfBlock && !(element2 instanceof RfArchitecture)) ? true : false;
  }

  public boolean isComponent()
  {
    return element2 instanceof RfComponent ? true : false;
  }

  public String getEnclosingScopeName()
  {
    if (!isComponent()) {
      return "";
    }
    RfNamedElement enclosingElement = ((RfComponent) this.element2).getEnclosingScope();
    if (enclosingElement != null) {
      String prefix = "";
      if (enclosingElement instanceof RfArchitecture) {
        // Components declared in an architecture are shown as "entity/architecture".
        prefix = ((RfArchitecture) enclosingElement).getEntityName() + "/";
      }
      return prefix + enclosingElement.getName();
    } else {
      return "";
    }
  }

  public String getExpression()
  {
    if (!(this.isBlock())) {
      return "";
    }
    RfBlock blockElement = (RfBlock) this.element2;
    // If-generate blocks show no expression; other blocks show theirs, or "" when it is null.
    if (blockElement.isIfGenerate()) {
      return "";
    } else {
      return blockElement.getExpression() == null ? "" : blockElement.getExpression();
    }
  }

}
