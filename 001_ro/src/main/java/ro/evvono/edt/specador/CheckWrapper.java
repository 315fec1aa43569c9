/*
 * Presents an assert, check-that or expect element to templates, deriving a display name, a kind
 * label, its expression and links. For expects, the name, literal and expression come from one
 * selected layer (see getExpectLayer), and an expect without such a layer gets an empty name.
 * Checks with no usable name report ANONYMOUS_NAME. Such checks link to their enclosing struct
 * when one was given to the constructor.
 */
package ro.evvono.edt.specador;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfAssert;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfExpect;
import ro.evvono.edt.base.model.reflection.RfExpectLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;

/**
 * Wrapper class for a check (assert, check that or expect)
 * 
 */
public class CheckWrapper extends Wrapper {
	/**
	 * Matches the leading run of word characters. Because it can also match the empty string,
	 * find() succeeds on any literal.
	 */
	private static final Pattern namePattern = Pattern.compile("\\w*");

	public static final String ANONYMOUS_NAME = "[anonymous]";

	private RfStruct enclosingStruct;

	public CheckWrapper(SpecadorModel model, RfNamedElement element) {
		super(model, element);
	}

	public CheckWrapper(SpecadorModel model, RfNamedElement element, RfStruct enclosingStruct) {
		this(model, element);
		this.enclosingStruct = enclosingStruct;
	}

	@Override
	public String getName() {
		IRfNamedElement e = getNamedElement();

		if (e == null)
			return "";

		RfDefElement layer = getExpectLayer();

		if ((e instanceof RfExpect) && (layer == null))
			return "";

		String literal = null;
		String name = null;

		if (e instanceof RfAssert) {
			literal = ((RfAssert) e).getLiteral();
		} else if (e instanceof RfCheckThat) {
			name = ((RfCheckThat) e).getName();
			if (name.equals(ANONYMOUS_NAME)) {
				name = null;
			}
			literal = ((RfCheckThat) e).getLiteral();
		} else if (e instanceof RfExpect && layer != null) {
			name = ((RfExpectLayer) layer).getName();
			if (((RfExpect) e).isAnonymous()) {
				name = null;
			}
			literal = ((RfExpectLayer) layer).getLiteral();
		}

		if (name == null || name.isEmpty()) {
			if (literal != null && !literal.isEmpty() && !literal.trim().equals("...")) {
				Matcher matcher = namePattern.matcher(literal);
				matcher.find();

				name = matcher.group();
			}

			if (name == null)
				name = ANONYMOUS_NAME;
		}

		return name;
	}

	/**
	 * Anonymous checks link to the enclosing struct if one was supplied. Otherwise the check links
	 * to its own element.
	 */
	public String getLinkToRef() {
		if (isAnonymous() && enclosingStruct != null)
			return getRefLink(enclosingStruct);

		return getRefLink(element);
	}

	public boolean isAnonymous() {
		// Recomputes the name on each call, so the answer follows the current layers and literal.
		return ANONYMOUS_NAME.equals(getName());
	}

	public String getType() {
		if (getNamedElement() instanceof RfAssert)
			return "assert";
		if (getNamedElement() instanceof RfCheckThat)
			return "check";
		if (getNamedElement() instanceof RfExpect)
			return "expect";

		return "";
	}

	/**
	 * Picks the first layer of kind 377 among the expect's layers, else the last of kind 378, else
	 * null. Elements that are not expects, and a null layer list, give null.
	 */
	private RfDefElement getExpectLayer() {
		if (!(getNamedElement() instanceof RfExpect))
			return null;

		List<RfDefElement> layers = ((RfExpect) getNamedElement()).getLayers();

		if (layers == null)
			return null;

		RfDefElement connectLayer = null;

		for (RfDefElement layer : layers)
			if (layer.getLayerKind() == 378)
				connectLayer = layer;
			else if (layer.getLayerKind() == 377)
				return layer;

		// No layer of kind 377 was found, so fall back to the last layer of kind 378
		return connectLayer;
	}

	public String getExpression() {
		// The empty default keeps the result non-null for element kinds with no expression and for
		// null expressions.
		String expression = "";
		IRfNamedElement e = getNamedElement();

		if (e instanceof RfAssert)
			expression = ((RfAssert) e).getExpression();
		if (e instanceof RfCheckThat)
			expression = ((RfCheckThat) e).getExpression();

		RfDefElement layer = getExpectLayer();

		if ((e instanceof RfExpect) && (layer != null))
			expression = ((RfExpectLayer) layer).getExpression();

		return expression != null ? expression : "";
	}

	/**
	 * This accessor and the two below return an empty string when the check was built without an
	 * enclosing struct.
	 */
	public String getEnclosingStruct() {
		if (enclosingStruct != null)
			return enclosingStruct.getName();

		return "";
	}

	public String getEnclosingPackage() {
		if (enclosingStruct != null)
			return enclosingStruct.getPackageName();

		return "";
	}

	public String getPackageLink() {
		if (enclosingStruct != null)
			return getRefLink(enclosingStruct.getRfProject().getPackage(enclosingStruct.getPackageName()));

		return "";
	}

}
