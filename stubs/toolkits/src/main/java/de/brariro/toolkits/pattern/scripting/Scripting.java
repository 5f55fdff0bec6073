// Stand-in for the toolkits' script host (de.brariro.toolkits), written from the project's callers; runs
// JavaScript with Nashorn (org.openjdk.nashorn:nashorn-core), other languages through javax.script.
package de.brariro.toolkits.pattern.scripting;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.JSObject;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import de.brariro.toolkits.pattern.threading.IProgress;
import jdk.dynalink.beans.StaticClass;

/**
 * A script of an {@link IScriptContextProvider} with its symbols. The engine is made on the first run, with the
 * loader and the symbols known by then.
 */
public class Scripting implements IScripting, IScripting.IScriptInitInterface, IScriptContextProvider.IScriptContextInterface {

	private static final NashornScriptEngineFactory NASHORN = new NashornScriptEngineFactory();

	private final String name;
	private final Map<String, Class<?>[]> declared = new LinkedHashMap<>();
	private final Map<String, Object> symbols = new LinkedHashMap<>();
	private String script;
	private String language;
	private ClassLoader loader;
	private int logging = 1;
	private Consumer<Throwable> onException;
	private Consumer<Throwable> onThreadDeath;
	private ScriptEngine engine;

	private Scripting(String name) {
		this.name = name;
	}

	/**
	 * Collects the script context of the provider, then lets init set symbols, loader and handlers.
	 * @param name the script's name in error messages
	 */
	public static IScripting create(IScriptContextProvider provider, String name, IScriptInit init) {
		Scripting scripting = new Scripting(name);
		if (provider != null)
			provider.provideToScriptContext(scripting);
		if (init != null)
			init.init(scripting);
		return scripting;
	}

	/** The text of a resource next to the class, or null when there is none. */
	public static String loadScriptFromResources(Class<?> clazz, String resource) {
		try (InputStream in = clazz.getResourceAsStream(resource)) {
			return in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void addSymbol(String name, Class<?>... types) {
		declared.put(name, types);
	}

	@Override
	public void setScript(String script, String language) {
		this.script = script;
		this.language = language;
	}

	@Override
	public void setLoader(ClassLoader loader) {
		this.loader = loader;
	}

	@Override
	public void setSymbol(String name, Object value) {
		symbols.put(name, value);
		if (engine != null)
			engine.put(name, value);
	}

	@Override
	public void setLogging(int logging) {
		this.logging = logging;
	}

	@Override
	public void onException(Consumer<Throwable> handler) {
		onException = handler;
	}

	@Override
	public void onThreadDeath(Consumer<Throwable> handler) {
		onThreadDeath = handler;
	}

	@Override
	public void run(IProgress progress) {
		call(() -> {
			ScriptEngine engine = engine();
			engine.put("progress", progress);
			return script != null ? engine.eval(script) : null;
		});
	}

	@Override
	public void invoke(String function, Object... args) {
		call(() -> ((Invocable) engine()).invokeFunction(function, args));
	}

	@Override
	public boolean hasFunction(String function) {
		Object value = engine != null ? engine.get(function) : null;
		return value instanceof JSObject && ((JSObject) value).isFunction();
	}

	private ScriptEngine engine() throws ScriptException {
		if (engine != null)
			return engine;
		boolean js = language == null || language.isEmpty() || NASHORN.getNames().contains(language);
		ScriptEngine created = js ? (loader != null ? NASHORN.getScriptEngine(loader) : NASHORN.getScriptEngine())
				: new ScriptEngineManager(loader).getEngineByName(language);
		if (created == null)
			throw new ScriptException("No script engine for " + language);
		created.put(ScriptEngine.FILENAME, name);
		if (logging <= 0)
			created.getContext().setWriter(Writer.nullWriter());
		declared.forEach((symbol, types) -> created.put(symbol, Character.isUpperCase(symbol.charAt(0)) && types.length > 0
				? (js ? StaticClass.forClass(types[0]) : types[0]) : null));
		symbols.forEach(created::put);
		return engine = created;
	}

	private void call(Callable<Object> call) {
		try {
			call.call();
		} catch (ThreadDeath e) {
			if (onThreadDeath == null)
				throw e;
			onThreadDeath.accept(e);
		} catch (Exception e) {
			if (onException == null)
				throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
			onException.accept(e);
		}
	}

}
