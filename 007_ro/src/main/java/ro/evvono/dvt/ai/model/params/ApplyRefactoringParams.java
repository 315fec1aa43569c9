/*
 * Describes a refactoring as three lists of files to delete, add and edit, with each entry a
 * nested class that holds a path and text content. The constructor stores the lists by reference
 * without copying them, so later changes the caller makes to them show up in this object.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApplyRefactoringParams {

	public static class DeletedFile {
		@SerializedName("filePath")
		public String filePath;
		@SerializedName("content")
		public String content;
		@SerializedName("maxParentsToRemove")
		public int maxParentsToRemove;
	}

	public static class NewFile {
		@SerializedName("filePath")
		public String filePath;
		@SerializedName("content")
		public String content;
	}

	/**
	 * Keeps both the old and the new text of an edited file, unlike NewFile, which holds only its
	 * content.
	 */
	public static class EditedFile {
		@SerializedName("filePath")
		public String filePath;
		@SerializedName("newContent")
		public String newContent;
		@SerializedName("oldContent")
		public String oldContent;
	}

	@SerializedName("filesToDelete")
	public List<DeletedFile> filesToDelete;

	@SerializedName("filesToAdd")
	public List<NewFile> filesToAdd;
	
	@SerializedName("filesToEdit")
	public List<EditedFile> filesToEdit;

	public ApplyRefactoringParams(List<DeletedFile> filesToDelete, List<NewFile> filesToAdd, List<EditedFile> filesToEdit) {
		this.filesToDelete = filesToDelete;
		this.filesToAdd =filesToAdd;
		this.filesToEdit= filesToEdit;
	}

}
