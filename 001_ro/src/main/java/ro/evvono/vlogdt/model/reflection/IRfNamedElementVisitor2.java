package ro.evvono.vlogdt.model.reflection;

/**
 * Adds start and end callbacks around each element and a switch for descending into children.
 */
public interface IRfNamedElementVisitor2 extends IRfNamedElementVisitor {

  void endElement(RfNamedElement namedElement) throws Exception;
  
  void startElement(RfNamedElement namedElement)  throws Exception ;
  
  boolean shouldVisitChildren();
}
