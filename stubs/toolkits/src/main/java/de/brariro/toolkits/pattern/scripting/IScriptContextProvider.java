// Stand-in for the toolkits' script context provider (de.brariro.toolkits), written from the project's callers.
package de.brariro.toolkits.pattern.scripting;

/**
 * Provides the script, its language, the class loader and the declared symbols of a script context.
 */
public interface IScriptContextProvider {

	/**
	 * Collects what a script context offers. A symbol declared under a capitalised name stands for its
	 * (first) class itself; other declared symbols start as null until the scripted object sets them.
	 */
	public interface IScriptContextInterface {

		void addSymbol(String name, Class<?>... types);

		void setScript(String script, String language);

		void setLoader(ClassLoader loader);
	}

	void provideToScriptContext(IScriptContextInterface context);

}
