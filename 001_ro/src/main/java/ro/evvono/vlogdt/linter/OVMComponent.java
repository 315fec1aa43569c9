/*
 * Holds a name and a comment, set once by the constructor and exposed only through getters.
 */
package ro.evvono.vlogdt.linter;

public class OVMComponent {

	private String fComment;
	private String fName;

	public OVMComponent(String name, String comment) {
		this.fComment = comment;
		this.fName = name;
	}

	public String getComment() {
		return fComment;
	}

	public String getName() {
		return fName;
	}

}
