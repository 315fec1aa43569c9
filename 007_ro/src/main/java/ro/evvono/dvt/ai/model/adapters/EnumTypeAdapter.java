package ro.evvono.dvt.ai.model.adapters;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Writes an enum as the text its getValue gives and reads it back from that text. A text that no
 * constant has, like a JSON null, reads as null.
 */
public class EnumTypeAdapter<E extends Enum<E> & IStringRepresentableEnum> extends TypeAdapter<E> {

	private final Class<E> enumClass;

	public EnumTypeAdapter(Class<E> enumClass) {
		this.enumClass = enumClass;
	}

	@Override
	public void write(JsonWriter out, E value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}
		out.value(value.getValue());
	}

	@Override
	public E read(JsonReader in) throws IOException {
		// A JSON null must be consumed here, or the reader stays on it.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String text = in.nextString();
		// Texts must match exactly, case included, so "File" does not read as FILE.
		for (E constant : enumClass.getEnumConstants()) {
			if (constant.getValue().equals(text)) {
				return constant;
			}
		}
		// An unknown text reads as null rather than failing the whole read.
		return null;
	}
}
