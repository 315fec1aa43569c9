package ro.evvono.vhdldt.specador;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.IndexConstraint;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Wraps a VHDL generic (an RfVariable) and builds name and URL pairs for its type constraints and
 * initial value.
 */
public class GenericWrapper extends Wrapper
{
  RfVariable variable;

  public GenericWrapper(SpecadorModel model, RfVariable v)
  {
    super(model, v);
    this.variable = v;
  }

  public String getSimpleTypeUrl()
  {
    return (SpecadorVhdlLinkResolver.getInstance().getLinkToRef(variable.getAssociatedType()));
  }

  public String getSimpleTypeName()
  {
    return formatSpecialCharacters(variable.getAssociatedTypeName());
  }

  /**
   * 
   * @return a list of pairs where the first is the type with special characters formatted and the second is the corresponding url.
   */
  public List<List<String>> getTypeWithUrls()
  {
    // Each index constraint adds one flat list of alternating text and URL entries; an empty
    // string marks text with no link.
    List<IndexConstraint> indexConstraints = variable.getDataType().getElementConstraints();

    List<List<String>> result = new ArrayList<List<String>>();
    for (IndexConstraint con : indexConstraints) {
      IHidObject hidObject = con.getHidObject();
      List<String> match = new ArrayList<String>();
      if (hidObject instanceof RfHid) {
        RfHid rfHidObject = (RfHid) hidObject;
        // Check if the corresponding object is actually an attribute, that might differ from a type.
        if ("range".equalsIgnoreCase(rfHidObject.getName())) {
          Hid previousHid = rfHidObject.getParentHid();
          String previousHidLink = getHidUrl(previousHid);
          String previousHidName = previousHid.getName();
          match.add(formatSpecialCharacters(previousHidName));
          match.add(previousHidLink);
          match.add(" \\' range");
          match.add("");
        } else {
          // The hidObject is just a normal RFHid object
          match.add(formatSpecialCharacters(hidObject.toString()));
          match.add("");
        }
      } else if (hidObject instanceof RfHidOperator) {
        // If the hid element is a IHidOperator object, then search for the urls from each component.

        match.addAll(getOperatorWithUrls((RfHidOperator) hidObject));

      } else {
        // If the hid is not a RfHid object, then just add the name of the hid object and an empty string for the url.
        match.add(formatSpecialCharacters(hidObject.toString()));
        match.add("");
      }
      result.add(match);
    }
    return result;
  }

  private List<String> getOperatorWithUrls(RfHidOperator hidObject)
  {
    List<String> match = new ArrayList<String>();
    Set<IHid> hids = HidUtils.flattenToHids(hidObject, HidFlatteningOption.IMPLICITS_EXCLUDED);
    // Brackets are removed and the operator text is split on spaces, so each token is matched by
    // exact name against the flattened hids; tokens with no match get an empty URL.
    String[] names = DVTStringUtil.splitLiteral(" ", hidObject.toString().replace("[", "").replace("]", ""));
    for (int i = 0; i < names.length; i++) {
      String localName = names[i];
      String url = "";
      for (IHid h : hids) {
        // Search for the urls associated with the hid
        if (h instanceof Hid && localName.equals(h.getName())) {
          url = getHidUrl((Hid) h);
          // Only the first hid with a matching name gives the URL.
          break;
        }
      }
      // Add to the final result the name of the element and the corresponding url.
      match.add(formatSpecialCharacters(localName));
      match.add(url);
    }
    return match;

  }

  private String getHidUrl(Hid element)
  {
    // Only RfHid elements resolve to a user-defined element; predefined elements and null links
    // give an empty URL so templates always get a string.
    if (!(element instanceof RfHid)) {
      return "";
    } else {
      IRfNamedElement rfElement = ((RfHid) element).getElement();
      if (rfElement instanceof RfNamedElement && !rfElement.isPredefined()) {
        String u = SpecadorVhdlLinkResolver.getInstance().getElementLink(rfElement);
        if (u == null) {
          return "";
        } else {
          return u;
        }
      } else {
        return "";
      }
    }
  }

  @Override
  public String getInitialValue()
  {
    // Double and single quotes are escaped after the special characters are formatted, so the
    // value can be placed inside quoted template strings.
    return variable.getInitialValue(false) == null ? ""
        : formatSpecialCharacters(variable.getInitialValue(false)).replace("\"", "\\\"").replace("'", "\\'");
  }

  public List<String> getInitialValueWithUrls()
  {
    // this functions assumes that initial value can contain many urls. If this assumption is wrong then ONLY the first iteration
    // is essential.

    List<String> link = new ArrayList<String>();
    // Without an initial value there is nothing to link, and the declaration operators are not
    // scanned.
    if (getInitialValue().isEmpty()) {
      return link;
    }
    List<IHidOperator> hids = variable.getEnclosingScope().getHidOperators(
        new HidOperatorQualifier[] { HidOperatorQualifier.IS_DECLARATION_EXPRESSION }, true, false);

    for (IHidOperator hid : hids) {
      if (hid instanceof RfHidOperator) {
        RfHidOperator hidOperator = (RfHidOperator) hid;
        IHidObject lhs = hidOperator.getLHValue();
        if (lhs instanceof RfHidImplicit) {
          RfHidImplicit implicit = (RfHidImplicit) lhs;
          // The declaration expression whose left side is this generic's name supplies the value;
          // the loop stops at the first match.
          if (implicit.getName().equals(variable.getName())) {
            IHidObject rhs = hidOperator.getFirstRHValue();
            if (rhs instanceof RfHid) {
              RfHid rhsHid = (RfHid) rhs;
              link.add(formatSpecialCharacters(rhsHid.getName()));
              link.add(getHidUrl(rhsHid));
            } else if (rhs instanceof RfHidOperator) {
              link.addAll(getOperatorWithUrls((RfHidOperator) rhs));
            } else {
              // When the right side is neither a hid nor an operator, the whole escaped initial
              // value is one entry with no link.
              link.add(getInitialValue());
              link.add("");
            }

            break;
          }
        }
      }
    }
    return link;
  }

  @Override
  public String getFullPath()
  {
    // Generics of a component that is not an entity are documented on the component's page, so
    // they take its path.
    if (variable.getEnclosingScope() instanceof RfComponent && !(variable.getEnclosingScope() instanceof RfEntity)) {
      ComponentWrapper component = new ComponentWrapper(getModel(), (RfComponent) variable.getEnclosingScope());
      return component.getFullPath();
    } else {
      return super.getFullPath();
    }
  }
}
