/*
 * Callback interface whose single method, preCompile, receives the compiler instance.
 */
package ro.evvono.dvt.main;

public interface ILanguageCompilerListener {
	
	public void preCompile(AbstractLanguageCompiler compiler);
	
}
