/*
 * Gson adapter that writes and reads InspectViewMainContent as an object with a "__type" tag and a
 * "value" payload. Writing emits the tag, then turns the Either payload into a JSON tree with the
 * shared JSONConverter Gson. Reading collects both keys in any order, chooses the target class
 * from the tag, and rebuilds the payload by converting it to a JSON string and parsing that. read
 * and write only delegate to these two methods.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import ro.evvono.dvt.ls.JSONConverter;

/**
 * Custom class for Inspect View content having editor or SVG format.
 *
 */
public class InspectViewMainContentAdapter extends TypeAdapter<InspectViewMainContent> {

    public void writeContent(JsonWriter out, InspectViewMainContent mainContent) throws IOException {
        out.beginObject();

        out.name("__type");
        String contentType = mainContent.getContentType();
        if (contentType == null) {
            out.nullValue();
        } else {
            out.value(contentType);
        }

        out.name("value");
        // A null tag also writes a null payload, which matches the reader: it returns null when no
        // tag is present.
        if (contentType != null) {
            JsonElement element = JSONConverter.INSTANCE.getGson().toJsonTree(mainContent.getContent());

            JSONConverter.INSTANCE.getGson().toJson(element, out);
        } else {
            out.nullValue();
        }
        out.endObject();
    }

    public InspectViewMainContent readContent(JsonReader in) throws IOException {
        in.beginObject();

        String contentType = null;
        // The payload is held as a generic Object because "value" may arrive before "__type", when
        // the target class is not yet known.
        Object content = null;

        while (in.hasNext()) {
            switch (in.nextName()) {
                case "__type":
                    contentType = in.nextString();
                    break;
                case "value":
                    content = JSONConverter.INSTANCE.toModel(in, Object.class);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        if (contentType == null) {
            return null;
        }

        if ("editor".equals(contentType)) {

            InspectViewEditorContent editorContent =
                    JSONConverter.INSTANCE.toModel(JSONConverter.INSTANCE.getGson().toJson(content), InspectViewEditorContent.class);
            return new InspectViewMainContent(editorContent);
        } else {
            InspectViewSVGContent svgContent =
                    JSONConverter.INSTANCE.toModel(JSONConverter.INSTANCE.getGson().toJson(content), InspectViewSVGContent.class);
            return new InspectViewMainContent(svgContent);
        }
    }

    @Override
    public void write(JsonWriter out, InspectViewMainContent value) throws IOException {
        writeContent(out, value);
    }

    @Override
    public InspectViewMainContent read(JsonReader in) throws IOException {
        return readContent(in);
    }
}
