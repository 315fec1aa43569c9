/*
 * Exposes one register bit field to the templates, turning each numeric or boolean property into
 * text with String.valueOf. No reflection element stands behind it, so the base class is given
 * null.
 */
package ro.evvono.vlogdt.specador;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.specador.templates.IBitFieldWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class BitFieldWrapper extends Wrapper implements IBitFieldWrapper {

	BitField bitField;

	BitFieldWrapper(SpecadorModel project, BitField bit) {
		super(project, null);
		bitField = bit;
	}

	@Override
	public String getName() {
		// A field "f" with parent "reg" is named "reg.f"; an empty parent gives just "f".
		return bitField.getParent().isEmpty() ? bitField.getName() : bitField.getParent() + "." + bitField.getName();
	}

	@Override
	public String getBitfieldSize() {
		return String.valueOf(bitField.getSize());
	}

	@Override
	public String getBitfieldType() {
		return bitField.getType();
	}

	@Override
	public String getBitfieldPosition() {
		return String.valueOf(bitField.getPosition());
	}

	@Override
	public String getBitfieldAccess() {
		return bitField.getAccess();
	}

	@Override
	public String getBitfieldVolatile() {
		return String.valueOf(bitField.getVolatility());
	}

	@Override
	public String getBitfieldResetValue() {
		return String.valueOf(bitField.getReset());
	}

	@Override
	public String getBitfieldHasReset() {
		return String.valueOf(bitField.getHasReset());
	}

	@Override
	public String getBitfieldRandomized() {
		return String.valueOf(bitField.getRandomized());
	}

	@Override
	public String getBitfieldAccessible() {
		return String.valueOf(bitField.getAccessible());
	}
}
