/*
 * Maps exit codes to numeric ids; fromId scans every constant and returns null for an unknown id.
 */
package ro.evvono.dvt.specador;

public enum SpecadorExitCode {

	SUCCESS(0),
	INTERNAL_ERROR(1), 
	INVALID_ERROR(2),
	EXTERNAL_ERROR(3);

	private int id;
	
	private SpecadorExitCode(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public static SpecadorExitCode fromId(int id) {
		for(SpecadorExitCode x : values()) {
			if(x.id == id) { 
				return x;
			}
		}
		return null;
	}

}
