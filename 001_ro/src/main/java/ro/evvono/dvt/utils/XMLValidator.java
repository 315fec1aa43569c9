package ro.evvono.dvt.utils;

import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class XMLValidator {
	
	
	/**
	 * Check that the immediate-children element names of a given element are
	 * members of the provided set. Throws XMLException on the first invalid child.
	 *
	 * @param parentElement the element whose direct children are checked (if null, nothing is checked)
	 * @param allowedChildNames set of legal child element names
	 * @param path path used in the error message (XML file path)
	 */
	public static void checkChildElements(Element parentElement, Set<String> allowedChildNames,
			String path) {
		
		// A null parent counts as an absent optional element, so there is nothing to validate.
		if(parentElement==null) return;
		
		NodeList childList=parentElement.getChildNodes();
		// Only element nodes are checked. Text, comment and processing-instruction children are
		// skipped, so whitespace between tags never fails validation.
		for(int i=0; i<childList.getLength(); i++) {
			if(childList.item(i) instanceof Element) {
				Element child=(Element)childList.item(i);
				if(!allowedChildNames.contains(child.getNodeName())) {			
					Object indObj = child.getUserData("lineNumber"); // we'll attempt to get the line number to add it to error msg
					// A non-numeric "lineNumber" string makes Integer.parseInt throw
					// NumberFormatException here. Any other type, or a missing value, reports line
					// 0.
					int line = indObj instanceof String ? Integer.parseInt((String)indObj) : 0;
					
					SAXParseException e=new SAXParseException("Element '"+parentElement.getNodeName()+"' contains invalid child '"+child.getNodeName()+"'", path, path, line, 0);
					throw new XMLException(e, path);
				}
			}
		}
	}
	
	
	/**
	 * Check that the attribute names of a given element are members of the
	 * provided set. Throws XMLException on the first invalid attribute.
	 * The reported line number is the one of the element (0 if unknown).
	 *
	 * @param element the element whose attributes are checked (if null, nothing is checked)
	 * @param allowedAttributeNames set of legal attribute names
	 * @param path path used in the error message (XML file path)
	 */
	public static void checkAttributes(Element element, Set<String> allowedAttributeNames, String path) {
		
		if(element==null) return;
		
		NamedNodeMap attributes=element.getAttributes();
		Object indObj = element.getUserData("lineNumber"); // we'll attempt to get the line number to add it to error msg
		// The line is read once before the loop because every attribute error reports the line of
		// its owning element.
		int line = indObj instanceof String ? Integer.parseInt((String)indObj) : 0;
		
		for(int i=0; i<attributes.getLength(); i++) {
			Node attr=attributes.item(i);
			if(!allowedAttributeNames.contains(attr.getNodeName())) {
				SAXParseException e=new SAXParseException("Element '"+element.getNodeName()+"' contains invalid attribute '"+attr.getNodeName()+"'", path, path, line, 0);
				throw new XMLException(e, path);
			}
		}
	}
	
	
	/**
	 * Get and validate a mandatory attribute value from an element.
	 * Throws XMLException if the attribute is missing or empty.
	 *
	 * @param element the element to read from
	 * @param name the attribute name
	 * @param path path used in the error message (XML file path)
	 * @return the trimmed, non-empty attribute value, or null if the element is null
	 */
	public static String getMandatoryAttribute(Element element, String name, String path) {
		
		if(element==null) return null;
		
		int line=getLineNumber(element);
		
		// DOM getAttribute returns an empty string for a missing attribute, so missing and blank
		// values both fall through to the same error.
		String value=element.getAttribute(name);
		if(value!=null) {
			// Surrounding whitespace is removed, so a value of only spaces counts as missing.
			// Callers always receive the trimmed form.
			value=value.trim();
			if(!value.isEmpty()) {
				return value;
			}
		}
		
		SAXParseException e=new SAXParseException("Element '"+element.getNodeName()+"' doesn't contain mandatory attribute '"+name+"'!", path, path, line, 0);
		throw new XMLException(e, path);
	}
	
	
	/**
	 * Fails when the list is null or empty. Any count of one or more passes; see
	 * forbidMultipleChildElements for the upper bound.
	 */
	public static void requireChildElement(
			NodeList children, String childName, 
			String parentName, Element ownerElement, 
			String path) {
		if(children==null || children.getLength()==0) {
			// ownerElement is dereferenced only on failure, so a null owner surfaces as a
			// NullPointerException rather than an XMLException.
			Object indObj = ownerElement.getUserData("lineNumber"); // we'll attempt to get the line number to add it to error msg
			int line = indObj instanceof String ? Integer.parseInt((String)indObj) : 0;
			SAXParseException e=new SAXParseException("Element '"+parentName+"' must contain at least one '"+childName+"' element", path, path, line, 0);
			throw new XMLException(e, path);
		}
	}
	
	
	public static void forbidMultipleChildElements(
			NodeList children, String childName, 
			String parentName, Element ownerElement, 
			String path) {
		// Null and a single occurrence both pass; only a count above one is rejected.
		if(children==null) {
			// the child is optional; only multiple occurrences are rejected
			return;
		}
		if(children.getLength()>1) {
			Object indObj = ownerElement.getUserData("lineNumber"); // we'll attempt to get the line number to add it to error msg
			int line = indObj instanceof String ? Integer.parseInt((String)indObj) : 0;
			SAXParseException e=new SAXParseException("Element '"+parentName+"' must not contain more than one '"+childName+"' element", path, path, line, 0);
			throw new XMLException(e, path);	
		}
	}
	
	
	/**
	 * Validate that a Document contains exactly one root element with the
	 * expected name.
	 *
	 * @param roots NodeList of root elements from the document (may be null or empty)
	 * @param expectedName the expected root element name
	 * @param path path used in the error message (XML file path)
	 * @throws XMLException if zero or more than one root
	 */
	public static void requireSingleRootElement(
			NodeList roots, String expectedName, 
			String path) {
		// Both branches throw the same message and line 0, since there is no single element whose
		// line could be reported.
		if(roots==null || roots.getLength()==0) {
			SAXParseException e=new SAXParseException("The XML file must contain exactly one '"+expectedName+"' root element", path, path, 0, 0);
			throw new XMLException(e, path);			
		}
		else if(roots.getLength()>1) {
			SAXParseException e=new SAXParseException("The XML file must contain exactly one '"+expectedName+"' root element", path, path, 0, 0);
			throw new XMLException(e, path);			
		}
		
	}
	
	
	public static void requireExactlyOneChildElement(
			NodeList children, String childName, 
			String parentName, Element ownerElement, 
			String path) {
		
		// Combines the two rules above: null, zero and two or more occurrences are all rejected.
		if(children==null || children.getLength()!=1) {
			Object indObj = ownerElement.getUserData("lineNumber"); // we'll attempt to get the line number to add it to error msg
			int line = indObj instanceof String ? Integer.parseInt((String)indObj) : 0;
			SAXParseException e=new SAXParseException("Element '"+parentName+"' must contain exactly one '"+childName+"' element", path, path, line, 0);
			throw new XMLException(e, path);
		}
	}

	
	/**
	 * The element must be non-null. Returns 0 when the parser recorded no line for it.
	 */
	public static int getLineNumber(Element element) {
		Object indObj = element.getUserData("lineNumber"); // we'll attempt to get the line number to add it to error msg
		return indObj instanceof String ? Integer.parseInt((String)indObj) : 0;
	}

	
	/**
	 * Validate that every comma-separated item in a string is a legal regex.
	 * Throws XMLException upon the first item that fails to compile.
	 *
	 * @param regexes comma-separated list of regex patterns (e.g. ".png,.svg")
	 * @param attrName the attribute name (used in the error message)
	 * @param path path used in the error message (XML file path)
	 * @param line line number of the offending attribute
	 */
	public static void checkRegexPatterns(String regexes, String attrName, String path, int line) {
		
		// String.split drops trailing empty strings, so "a,," yields only "a". A leading comma
		// yields an empty pattern, which compiles and passes. Items are not trimmed, so spaces
		// around commas become part of the pattern.
		String[] regexList=regexes.split(",");
		for(String regex:regexList) {
			try {
				// The compiled pattern is discarded; only the syntax check matters.
				Pattern.compile(regex);
			}
			catch(PatternSyntaxException e) {				
				SAXParseException sax = new SAXParseException(
						"Attribute '"+attrName+"' contains invalid regular expression '"+regex+"'!", path, path, line, 0);
				throw new XMLException(sax, path);
			}
		}
	}


	public static void checkTextNotNull(Element element, String path) {
		if(element==null) return;
		int line = getLineNumber(element);			
		// The element's text is treated as a comma-separated regex list. An empty text becomes one
		// empty pattern and passes.
		String text = element.getTextContent();
		String elmName = element.getTagName();
		if(text == null) {
			SAXParseException e=new SAXParseException("Element '"+elmName+"' is null!", path, path, line, 0);
			throw new XMLException(e, path);
		}
		checkRegexPatterns(text, elmName, path, line);
	}


	public static void checkTextInSet(Element element, String path, Set<String> allowedValues) {
		// An element with no child nodes is treated as absent, so an empty element skips the
		// check.
		if(element==null || element.getFirstChild() == null) return; // optional element - no check

		int line = getLineNumber(element);
		String text = element.getTextContent();
		// The match is exact: no trimming or case folding, so " a" does not match "a".
		if(text==null || allowedValues.contains(text) == false) {
			SAXParseException e=new SAXParseException("Element '"+element.getNodeName()+"' has invalid value '"+text+"'!", path, path, line, 0);
			throw new XMLException(e, path);			
		}
	}


	/**
	 * A null path signals that environment-variable resolution failed. parentName is the
	 * unresolved path text shown in the message.
	 */
	public static void checkPathResolved(String path, String parentName, String xmlPath, int line) {
		if(path == null) {
			SAXParseException e=new SAXParseException("Path '"+parentName
					+"' contains unresolved environment variables!", xmlPath, xmlPath, line, 0);
			throw new XMLException(e, xmlPath);					
		}		
	}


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

}
