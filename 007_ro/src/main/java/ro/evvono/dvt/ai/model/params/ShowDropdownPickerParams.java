package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Items offered in a picker with its title; several may be picked when canPickMany is set.
 */
public class ShowDropdownPickerParams {

	@SerializedName("title")
	public String title;

	@SerializedName("items")
	public List<String> items;

	@SerializedName("canPickMany")
	public boolean canPickMany;

	public ShowDropdownPickerParams(String title, List<String> items, boolean canPickMany) {
		this.title = title;
		// The list is kept, not copied, so later changes by the caller show through getItems.
		this.items = items;
		this.canPickMany = canPickMany;
	}

	public List<String> getItems() {
		return items;
	}

}
