/*
 * Extends Batik's SVG generator with two custom elements: a text element stretched to fit a box,
 * and a rectangle that can carry an href and an id. drawText records each font name in
 * fontFamilies. writeSvg turns that set into CSS, either embedded in the document or sent to a
 * separate writer, so it belongs after all drawing. stream moves the root into a fragment for
 * writing, then puts it back where it was if it had a parent.
 */
package ro.evvono.dvt.draw.render.svg;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGFontDescriptor;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import ro.evvono.dvt.draw.utils.FontFactory;

public class DSVGGraphics2D extends SVGGraphics2D {
	/**
	 * Font names gathered by drawText, with duplicates collapsing; writeSvg reads this set to
	 * produce the font CSS.
	 */
	private final Set<String> fontFamilies;

	/**
	 * Each instance gets its own new document with an svg root, so no two graphics objects share a
	 * DOM.
	 */
	private static SVGGeneratorContext createDefaultContext() {
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
		Document document = domImpl.createDocument(null, "svg", null);

		SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);
		ctx.setComment("Generated using Example Tools");
		return ctx;
	}

	public DSVGGraphics2D() {
		// The false argument keeps text as text elements rather than having Batik draw glyphs as
		// shapes.
		super(createDefaultContext(), false);
		this.fontFamilies = new HashSet<>();
	}

	private final String rectIdAttribute = "rectid";

	public void drawText(String text, int x, int y, int w, int h, Font font, String id) {
		this.fontFamilies.add(font.getName());
		Element svgText = this.getDOMFactory().createElementNS(
				"http://www.w3.org/2000/svg", SVG_TEXT_TAG);
		svgText.setAttributeNS(null, SVG_X_ATTRIBUTE,
				this.generatorCtx.doubleString(x));
		svgText.setAttributeNS(null, SVG_Y_ATTRIBUTE,
				this.generatorCtx.doubleString(y));
		// The font size is one less than the box height, so h=15 gives 14px. textLength with
		// spacingAndGlyphs then stretches or squeezes the text to exactly w pixels.
		svgText.setAttributeNS(null, SVG_FONT_SIZE_ATTRIBUTE, String.valueOf(h - 1) + "px");
		svgText.setAttributeNS(null, "textLength", String.valueOf(w) + "px");
		svgText.setAttributeNS(null, "lengthAdjust", "spacingAndGlyphs");
		if (id != null) {
			svgText.setAttributeNS(null, rectIdAttribute, id);
		}

		// Batik's font converter supplies the family, weight and style attributes. Its font-size
		// entry is skipped so that the size derived from h above is kept.
		SVGFontDescriptor svgFont = domTreeManager.getGraphicContextConverter().getFontConverter().toSVG(font, gc.getFontRenderContext());
		Map<String, String> fontAttrs = svgFont.getAttributeMap(null);
		Iterator iterator = fontAttrs.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = (Entry<String, String>) iterator.next();
			if (SVG_FONT_SIZE_ATTRIBUTE.equals(entry.getKey())) {
				continue;
			}
			svgText.setAttributeNS(null, entry.getKey(), entry.getValue());
		}
		// Keeps runs of spaces in the text as drawn instead of letting SVG collapse them.
		svgText.setAttributeNS("http://www.w3.org/XML/1998/namespace",
				"xml:space",
				"preserve");

		Text textElem = this.getDOMFactory().createTextNode(text);
		svgText.appendChild(textElem);
		this.domGroupManager.addElement(svgText, (short) 16);
	}

	/**
	 * With a null src this yields a plain rectangle; with a null id no id attribute is added.
	 */
	public void drawRectangle(int x, int y, int w, int h, String src, String id) {
		Rectangle rect = new Rectangle(x, y, w, h);
		Element svgRect = shapeConverter.toSVG(rect);
		if (src != null)
			svgRect.setAttributeNS(XLINK_NAMESPACE_URI, "href", src);
		if (id != null) {
			svgRect.setAttributeNS(XLINK_NAMESPACE_URI, "id", id);
		}
		this.domGroupManager.addElement(svgRect, (short) 16);
	}

	public void writeSvg(Writer output, Writer font) throws IOException {
		Element svgRoot = this.getRoot();

		// A null font writer means fonts are inlined into a defs/style block inside the document
		// itself.
		if (font == null) {
			Element defs = this.getDOMFactory().createElementNS(
					"http://www.w3.org/2000/svg", SVG_DEFS_TAG);
			defs.setAttributeNS(null, "type", "fontDefs");
			Element style = getDOMFactory().createElementNS("http://www.w3.org/2000/svg", SVG_STYLE_TAG);
			style.setAttributeNS(null, "type", "text/css");
			style.appendChild(this.getDOMFactory().createCDATASection(FontFactory.getInstance().concatCssContents(this.fontFamilies)));
			defs.appendChild(style);
			svgRoot.appendChild(defs);
		} else {
			font.append(FontFactory.getInstance().concatCssContents(this.fontFamilies));
		}
		this.stream(svgRoot, output);
	}

	@Override
	public void stream(Element svgRoot, Writer writer) throws SVGGraphics2DIOException {
		// Parent and next sibling are saved first because appending the root to the fragment
		// removes it from its parent; the finally block uses them to reinsert it at the same
		// position.
		Node parent = svgRoot.getParentNode();
		Node nextSib = svgRoot.getNextSibling();

		try {
			// Append the svg element to new document fragment

			svgRoot.setAttributeNS("http://www.w3.org/2000/xmlns/",
					"xmlns", "http://www.w3.org/2000/svg");
			svgRoot.setAttributeNS("http://www.w3.org/2000/xmlns/",
					"xmlns:xlink", "http://www.w3.org/1999/xlink");

			DocumentFragment svgDocFrag = svgRoot.getOwnerDocument().createDocumentFragment();
			svgDocFrag.appendChild(svgRoot);
			DXmlWriter.write(svgDocFrag, writer, false);
			writer.flush();
		} catch (SVGGraphics2DIOException io) {
			generatorCtx.getErrorHandler().handleError(io);
		} catch (IOException io) {
			generatorCtx.getErrorHandler().handleError(new SVGGraphics2DIOException(io));
		} finally {
			if (parent != null) {
				if (nextSib == null) {
					parent.appendChild(svgRoot);
				} else {
					parent.insertBefore(svgRoot, nextSib);
				}
			}
		}
	}
}
