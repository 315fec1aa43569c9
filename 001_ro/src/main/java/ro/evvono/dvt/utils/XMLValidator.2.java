package ro.evvono.dvt.utils;

import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Static checks over a parsed DOM; every failure is raised as an XMLException wrapping a
 * SAXParseException that carries the file name as both public and system id, plus a line number.
 */
public class XMLValidator {

  /**
   * <p>
   * Examines all child nodes of the specified XML node, and throws an exception if
   * a child node has a name that is not in the allowed list.
   * </p>
   *
   * @param node XML node to check
   * @param lstAllowedNames set of allowed child names
   * @param strFileName used for association with the XML file
   * @throws XMLException
   */
  public static void validateChildNames(Element node, Set<String> lstAllowedNames, String strFileName) {
    // If element is null (most likely non-existent), we can't really check the child names
    if (node == null) {
      return;
    }
    NodeList children = node.getChildNodes();
    // Only Element children are checked, so text, comments and whitespace between tags never cause
    // a failure.
    for (int i = 0; i < children.getLength(); i++) {

      if (children.item(i) instanceof Element) {

        Element child = (Element) children.item(i);
        String strChildName = child.getNodeName();

        // The match is exact and case-sensitive against getNodeName, so a prefixed name such as
        // "a:b" must appear in the set with its prefix.
        if (!lstAllowedNames.contains(strChildName)) {
          // Unmatched child, report it with its line number

          Object lineObj = child.getUserData("lineNumber");
          // The line comes from "lineNumber" user data stored as a String; without it, or with a
          // non-String value, 0 is reported. A non-numeric String makes parseInt throw
          // NumberFormatException instead of an XMLException.
          int iLineNumber = 0;
          if (lineObj instanceof String) {
            iLineNumber = Integer.parseInt((String) lineObj);
          }
          SAXParseException exception = new SAXParseException("Element '" + node.getNodeName()
              + "' contains invalid child '" + strChildName + "'", strFileName, strFileName, iLineNumber, 0);

          // Throws on the first invalid child, so a file with several bad children reports only
          // the earliest in document order.
          throw new XMLException(exception, strFileName);
        }
      }
    }
  }

  /**
   * <p>
   * Examines all attributes of the specified XML node, and throws an exception if
   * an attribute has a name that is not in the allowed list.
   * </p>
   *
   * @param node XML node to check
   * @param lstAllowedNames set of allowed attribute names
   * @param strFileName used for association with the XML file
   * @throws XMLException
   */
  public static void validateAttributeNames(Element node, Set<String> lstAllowedNames, String strFileName) {
    // If element is null (most likely non-existent), we can't really check the attribute names
    if (node == null) {
      return;
    }
    NamedNodeMap attributes = node.getAttributes();

    // The line is that of the element itself, not of the attribute, since only elements carry the
    // "lineNumber" user data here.
    Object lineObj = node.getUserData("lineNumber");
    int iLineNumber = 0;
    if (lineObj instanceof String) {
      iLineNumber = Integer.parseInt((String) lineObj);
    }

    // Namespace declarations such as xmlns attributes are also listed by getAttributes when the
    // parser keeps them, so they must be in the allowed set.
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attribute = attributes.item(i);
      String strName = attribute.getNodeName();

      if (!lstAllowedNames.contains(strName)) {
        SAXParseException exception = new SAXParseException("Element '" + node.getNodeName()
            + "' contains invalid attribute '" + strName + "'", strFileName, strFileName, iLineNumber, 0);
        throw new XMLException(exception, strFileName);
      }
    }
  }

  /**
   * <p>
   * Retrieves the value of the specified mandatory attribute. Throws an exception if the attribute is not present,
   * or if it contains only whitespace.
   * </p>
   *
   * @param node XML node to check
   * @param strAttributeName mandatory attribute to look for
   * @param strFileName used for association with the XML file
   * @return attribute value
   * @throws XMLException
   */
  public static String getRequiredAttribute(Element node, String strAttributeName, String strFileName) {
    // A null element returns null rather than throwing, so callers must handle a null result for a
    // missing element.
    if (node == null) {
      return null;
    }
    int iLineNumber = XMLValidator.getLineNumber(node);

    String strAttribute = node.getAttribute(strAttributeName);
    // getAttribute returns an empty string for an absent attribute, so an absent attribute and a
    // blank one give the same error.
    if ((strAttribute == null) || strAttribute.trim().isEmpty()) {
      SAXParseException exception = new SAXParseException("Element '" + node.getNodeName()
          + "' doesn't contain mandatory attribute '" + strAttributeName + "'!", strFileName, strFileName,
          iLineNumber, 0);
      throw new XMLException(exception, strFileName);
    }

    // The trimmed value is returned, e.g. "  foo " gives "foo".
    return strAttribute.trim();
  }

  /**
   * <p>
   * Throws an exception if no element is listed in the passed NodeList.
   * </p>
   *
   * @param children nodes to check (already filtered by name)
   * @param strChildName child name, used for exception output
   * @param strParentName parent name, used for exception output
   * @param parentNode parent node, used for line number
   * @param strFileName used for association with the XML file
   * @throws XMLException
   */
  public static void checkMinOccurs(NodeList children, String strChildName, String strParentName, Element parentNode,
      String strFileName) {
    // If we have at least one child, everything is fine
    if ((children == null) || children.getLength() == 0) {
      Object lineObj = parentNode.getUserData("lineNumber");
      int iLineNumber = 0;
      if (lineObj instanceof String) {
        iLineNumber = Integer.parseInt((String) lineObj);
      }
      SAXParseException exception = new SAXParseException("Element '" + strParentName
          + "' must contain at least one '" + strChildName + "' element", strFileName, strFileName, iLineNumber, 0);
      throw new XMLException(exception, strFileName);
    }
  }

  /**
   * <p>
   * Throws an exception if more than one element is listed in the passed NodeList.
   * </p>
   *
   * @param children nodes to check (already filtered by name)
   * @param strChildName child name, used for exception output
   * @param strParentName parent name, used for exception output
   * @param parentNode parent node, used for line number
   * @param strFileName used for association with the XML file
   * @throws XMLException
   */
  public static void checkMaxOccurs(NodeList children, String strChildName, String strParentName, Element parentNode,
      String strFileName) {
    // If we don't have any children, everything is fine
    if (children == null) {
      return;
    }
    // Zero occurrences pass; only two or more fail.
    if (children.getLength() > 1) {
      Object lineObj = parentNode.getUserData("lineNumber");
      int iLineNumber = 0;
      if (lineObj instanceof String) {
        iLineNumber = Integer.parseInt((String) lineObj);
      }
      SAXParseException exception = new SAXParseException("Element '" + strParentName
          + "' must not contain more than one '" + strChildName + "' element", strFileName, strFileName, iLineNumber, 0);
      throw new XMLException(exception, strFileName);
    }
  }

  /**
   * <p>
   * Throws an exception if the XML file does not have exactly one root element
   * </p>
   *
   * @param rootList nodes to check
   * @param strRootName root name, used for exception output
   * @param strFileName used for association with the XML file
   * @throws XMLException
   */
  public static void checkSingleRoot(NodeList rootList, String strRootName, String strFileName) {
    // Both branches report the same message with line 0, so zero roots and several roots cannot be
    // told apart from the error.
    if ((rootList == null) || (rootList.getLength() == 0)) {
      SAXParseException exception = new SAXParseException("The XML file must contain exactly one '" + strRootName
          + "' root element", strFileName, strFileName, 0, 0);
      throw new XMLException(exception, strFileName);
    } else if (rootList.getLength() > 1) {
      SAXParseException exception = new SAXParseException("The XML file must contain exactly one '" + strRootName
          + "' root element", strFileName, strFileName, 0, 0);
      throw new XMLException(exception, strFileName);
    }
  }

  /**
   * <p>
   * Throws an exception if there are no elements or more than one element is listed in the passed NodeList.
   * </p>
   *
   * @param children nodes to check (already filtered by name)
   * @param strChildName child name, used for exception output
   * @param strParentName parent name, used for exception output
   * @param parentNode parent node, used for line number
   * @param strFileName used for association with the XML file
   * @throws XMLException
   */
  public static void checkExactlyOne(NodeList children, String strChildName, String strParentName, Element parentNode,
      String strFileName) {
    // A null list counts as zero occurrences and fails, just like an empty one.
    if ((children == null) || (children.getLength() != 1)) {
      Object lineObj = parentNode.getUserData("lineNumber");
      int iLineNumber = 0;
      if (lineObj instanceof String) {
        iLineNumber = Integer.parseInt((String) lineObj);
      }
      SAXParseException exception = new SAXParseException("Element '" + strParentName
          + "' must contain exactly one '" + strChildName + "' element", strFileName, strFileName, iLineNumber, 0);
      throw new XMLException(exception, strFileName);
    }
  }

  /**
   * Returns 0 when no "lineNumber" string is attached; the node must not be null.
   */
  public static int getLineNumber(Element node) {
    Object lineObj = node.getUserData("lineNumber");
    int iLineNumber = 0;
    if (lineObj instanceof String) {
      iLineNumber = Integer.parseInt((String) lineObj);
    }
    return iLineNumber;
  }

  public static void checkRegexes(String strRegexList, String strItemName, String strXMLFile, int iLineNumber) {
    // Splits on every comma, so a regex that itself contains a comma, e.g. "a{1,3}", is cut into
    // "a{1" and "3}" and rejected. Empty items between commas compile fine and pass.
    String[] regexArray = strRegexList.split(",");
    for (String strRegex : regexArray) {
      try {
        // Compiled only to validate; the Pattern is discarded.
        Pattern.compile(strRegex);
      } catch (PatternSyntaxException e) {
        SAXParseException exception = new SAXParseException("Attribute '" + strItemName
            + "' contains invalid regular expression '" + strRegex + "'!", strXMLFile, strXMLFile, iLineNumber, 0);
        throw new XMLException(exception, strXMLFile);
      }
    }
  }

  public static void checkTextPresent(Element xmlElem, String strXMLFile) {
    if (xmlElem == null) {
      return;
    }
    int iLineNumber = XMLValidator.getLineNumber(xmlElem);
    String strRegexes = xmlElem.getTextContent();
    String strItemName = xmlElem.getTagName();

    // For an Element, getTextContent returns a string (possibly empty), so this branch is
    // defensive; an empty text yields one empty regex, which passes.
    if (strRegexes == null) {
      SAXParseException exception = new SAXParseException("Element '" + strItemName + "' is null!", strXMLFile,
          strXMLFile, iLineNumber, 0);
      throw new XMLException(exception, strXMLFile);
    }
    XMLValidator.checkRegexes(strRegexes, strItemName, strXMLFile, iLineNumber);

  }

  public static void checkValueInSet(Element xmlElem, String strXMLFile, Set<String> stringSet) {
    if (xmlElem == null) {
      return;
    }
    // An element with no children, e.g. <x/>, is accepted without checking against the set.
    if (xmlElem.getFirstChild() == null) {
      return;
    }
    int iLineNumber = XMLValidator.getLineNumber(xmlElem);
    // The full text content is compared untrimmed, so surrounding whitespace or newlines make an
    // otherwise allowed value fail.
    String value = xmlElem.getTextContent();
    if ((value == null) || !stringSet.contains(value)) {
      SAXParseException exception = new SAXParseException("Element '" + xmlElem.getNodeName()
          + "' has invalid value '" + value + "'!", strXMLFile, strXMLFile, iLineNumber, 0);
      throw new XMLException(exception, strXMLFile);
    }
  }

  public static void checkPathResolved(String strResolvedPath, String strOriginalPath, String strXMLFile,
      int iLineNumber) {
    // A null resolved path is taken to mean that resolution failed; any non-null value, even
    // empty, passes.
    if (strResolvedPath == null) {
      SAXParseException exception = new SAXParseException("Path '" + strOriginalPath
          + "' contains unresolved environment variables!", strXMLFile, strXMLFile, iLineNumber, 0);
      throw new XMLException(exception, strXMLFile);
    }
  }

}
