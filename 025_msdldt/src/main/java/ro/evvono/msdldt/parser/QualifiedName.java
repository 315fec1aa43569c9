/*
 * Holds a reflection scope, an EAST value and a text string together.
 */
package ro.evvono.msdldt.parser;

import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class QualifiedName
{
    RfNamedElement scope;
    EAST id;
    String text;
}
