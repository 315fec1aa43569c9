package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Items the user picked, empty when none was.
 */
public class ShowDropdownPickerResponse {

	@SerializedName("selectedItems")
	public List<String> selectedItems;

	/**
	 * The list is stored as given, not copied, so later changes show through.
	 */
	public ShowDropdownPickerResponse(List<String> selectedItems) {
		this.selectedItems = selectedItems;
	}

}
