/*
 * Describes a pick list as a list of items and one options object. Both nested classes use boxed
 * types, so a field that is never set stays null instead of taking a primitive default.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowQuickPickParams {

	public static class QuickPickItem {
		@SerializedName("label")
		public String label;
		@SerializedName("group")
		public String group;
		@SerializedName("kind")
		public Integer kind;
		@SerializedName("description")
		public String description;
		@SerializedName("detail")
		public String detail;
		/**
		 * As a Boolean rather than a boolean, picked can be null when it was never set, instead of
		 * being forced to false.
		 */
		@SerializedName("picked")
		public Boolean picked;		
		@SerializedName("alwaysShow")
		public Boolean alwaysShow;	
	}

	public static class QuickPickOptions {
		@SerializedName("title")
		public String title;
		@SerializedName("ignoreFocusOut")
		public Boolean ignoreFocusOut;
		@SerializedName("canPickMany")
		public Boolean canPickMany;
		@SerializedName("placeHolder")
		public String placeHolder;
	}

	@SerializedName("items")
	public List<QuickPickItem> items;

	@SerializedName("options")
	public QuickPickOptions options;
}
