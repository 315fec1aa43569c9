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

}
