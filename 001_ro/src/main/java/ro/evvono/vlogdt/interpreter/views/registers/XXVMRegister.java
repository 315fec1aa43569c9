/*
 * Models one register as a leaf of the register-block tree in the register view. It holds the
 * register's dotted full name as interned parts, its access rights, its sequencer, its source
 * elements and a short comment. The address comes from the parameter value's number and is
 * formatted on first use into a sized hex or decimal literal, which is then cached. serialize
 * writes the register as a single self-closing xvm-register XML element, and every attribute value
 * passes through escapeForXML.
 */
package ro.evvono.vlogdt.interpreter.views.registers;

import static ro.evvono.vlogdt.interpreter.view.XXVMBuilder.appendToSBUtils;
import static ro.evvono.vlogdt.interpreter.view.XXVMBuilder.escapeForXML;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfField;

public class XXVMRegister extends XXVMRegBlock {

	private final IELParamValue paramValue;

	private final String[] nameParts;

	private final String rights, sequencer;

	/**
	 * Both strings stay null until their getter first runs; from then on the first computed text
	 * is returned.
	 */
	private String hexAddress, decimalAddress;

	public XXVMRegister(final String name, final String fullName, final IELParamValue paramValue,
			final String rights, final String sequencer, final IXXVMRegBlock parent,
			final IRfNamedElement namedElement, final XNamedElement namedElementClass) {
		super(name, parent);

		// A null or empty full name gives zero parts, which getFullName turns into an empty
		// string.
		if ((fullName == null) || fullName.isEmpty()) {
			this.nameParts = new String[] {};
		} else {

			// split and intern name parts
			final String[] auxNameParts = DVTStringUtil.splitLiteral(".", fullName);
			// Each dotted segment is interned before it is stored, so "blk.reg" is kept as the two
			// parts "blk" and "reg".
			this.nameParts = new String[auxNameParts.length];
			for (int i = 0; i < auxNameParts.length; i++) {
				this.nameParts[i] = DVTStringUtil.intern(auxNameParts[i]);
			}
		}

		this.paramValue = paramValue;
		this.rights = rights;
		this.sequencer = sequencer;
		this.namedElement = namedElement;
		// Only the named element wrapped by the class holder is kept, or null when no holder is
		// given.
		this.namedElementClass = namedElementClass == null ? null : namedElementClass.getNamedElement();

		// The comment is the field's source comment cut down to 100 characters; any other kind of
		// element, including null, gets an empty comment.
		if (this.namedElement instanceof RfField) {
			this.comment = ViewsUtils.abbreviateText(((RfField) this.namedElement).getComment(), 100, true);
		} else {
			this.comment = "";
		}
	}

	/**
	 * Unlike the first constructor, this one stores the comment and the class element exactly as
	 * given, without abbreviating or unwrapping them.
	 */
	public XXVMRegister(final String name, final String fullName, final IELParamValue paramValue,
			final String rights, final String sequencer, final String comment,
			final IXXVMRegBlock parent, final IRfNamedElement namedElement,
			final IRfNamedElement namedElementClass) {
		super(name, parent);

		if ((fullName == null) || fullName.isEmpty()) {
			this.nameParts = new String[] {};
		} else {

			// split and intern name parts
			final String[] auxNameParts = DVTStringUtil.splitLiteral(".", fullName);
			this.nameParts = new String[auxNameParts.length];
			for (int i = 0; i < auxNameParts.length; i++) {
				this.nameParts[i] = DVTStringUtil.intern(auxNameParts[i]);
			}
		}

		this.paramValue = paramValue;
		this.rights = rights;
		this.sequencer = sequencer;
		this.comment = comment;
		this.namedElement = namedElement;
		this.namedElementClass = namedElementClass;

	}

	/* 'decimal address */

	@Override
	public String getDecimalAddress() {
		// Builds the literal once as the number's bit width, then 'd, then its base-10 digits; a
		// 32-bit address gives text starting with 32'd. paramValue must be non-null when this
		// runs.
		if (this.decimalAddress == null) {
			final DVTNumber addrNumber = this.paramValue.getNumber();

			// 'd
			final String aux = addrNumber.formatSized(10, true, -1, false, false);
			this.decimalAddress = new StringBuilder(String.valueOf(addrNumber.getWidth())).append("'d")
					.append(aux).toString();
		}

		return this.decimalAddress;
	}

	/* 'hex address */

	@Override
	public String getHexAddress() {
		// Same scheme as getDecimalAddress but in base 16, so a 16-bit address gives text starting
		// with 16'h.
		if (this.hexAddress == null) {
			final DVTNumber addrNumber = this.paramValue.getNumber();

			// 'h
			final String aux = addrNumber.formatSized(16, true, -1, false, false);
			this.hexAddress = new StringBuilder(String.valueOf(addrNumber.getWidth())).append("'h").append(aux)
					.toString();
		}

		return this.hexAddress;
	}

	/* register type */

	@Override
	public IRfNamedElement getRegisterType() {
		return this.namedElementClass;
	}

	/* rights */

	@Override
	public String getRights() {
		return this.rights;
	}

	/* sequencer */

	@Override
	public String getSequencer() {
		return this.sequencer;
	}

	/* full-name */

	@Override
	public String getFullName() {
		if ((this.nameParts == null) || (this.nameParts.length == 0)) {
			return "";
		}
		return DVTStringUtil.join(this.nameParts, ".");
	}

	/* serializer */

	@Override
	public void serialize(final StringBuilder sb, final String tab) {
		appendToSBUtils(sb, "\n", tab, "<", "xvm-register");

		// name
		appendToSBUtils(sb, " ", "name", "=", "'", escapeForXML(this.name), "'");

		// full-name
		appendToSBUtils(sb, " ", "full-name", "=", "'",
				escapeForXML(DVTStringUtil.join(this.nameParts, ".")), "'");

		// Only the hex form of the address is written, and calling getHexAddress here also fills
		// its cache.
		appendToSBUtils(sb, " ", "address", "=", "'", escapeForXML(getHexAddress()), "'");

		// rights
		appendToSBUtils(sb, " ", "rights", "=", "'", escapeForXML(this.rights), "'");

		// sequencer
		appendToSBUtils(sb, " ", "sequencer", "=", "'", escapeForXML(this.sequencer), "'");

		// create-call
		appendToSBUtils(sb, " ", "create-call", "=", "'", escapeForXML(serializeGoTo()), "'");

		// named-element
		appendToSBUtils(sb, " ", "named-element", "=", "'",
				escapeForXML(RfElementPath.path(this.namedElement).toString()), "'");

		// named-element-class
		appendToSBUtils(sb, " ", "named-element-class", "=", "'",
				escapeForXML(RfElementPath.path(this.namedElementClass).toString()), "'");

		// comment
		appendToSBUtils(sb, " ", "comment", "=", "'", escapeForXML(this.comment), "'");

		// The element is closed as empty, so a register never has nested elements in this output.
		appendToSBUtils(sb, "/", ">");
	}

	@Override
	public boolean isBlock() {
		return false;
	}

	@Override
	public RegisterKind getKind() {
		return IXXVMRegBlock.RegisterKind.REGISTER;
	}

}
