/*
 * Builds the event layer for an "on event" statement, handing its module, struct layer, line info,
 * comment block and nested reparse elements to the superclass with the fixed code 74.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * represents the "on event" statement layer
 *
 */
public class RfOnEventLayer extends RfEventLayer {
	public RfOnEventLayer(RfModule _module, RfStructLayer _typeLayer, LineInfo line, CommentBlock layerContent, ReparseElement[] layer_inside_code) {
		super(_module, _typeLayer, 74, line, layerContent, layer_inside_code);
	}
}
