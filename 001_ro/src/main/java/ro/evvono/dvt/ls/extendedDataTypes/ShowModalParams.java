package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.eclipse.lsp4j.MessageType;

public class ShowModalParams {

    @SerializedName("type")
    private MessageType type;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * Sent as a JSON array, keeping the list order.
     */
    @SerializedName("options")
    private List<String> options;

    /**
     * Stored independently of options; nothing here checks that it is one of them.
     */
    @SerializedName("defaultOption")
    private String defaultOption;

    public ShowModalParams(MessageType type, String title, String message, List<String> options, String defaultOption) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.options = options;
        this.defaultOption = defaultOption;
    }
}
