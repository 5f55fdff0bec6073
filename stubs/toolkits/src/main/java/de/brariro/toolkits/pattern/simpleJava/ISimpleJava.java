// Stand-in for the toolkits' run-time Java compiler (de.brariro.toolkits), written from the project's callers;
// compiles in memory with the JDK's javax.tools.
package de.brariro.toolkits.pattern.simpleJava;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Java source compiled at run time.
 */
public interface ISimpleJava {

	/** The Java source an editor works on. */
	public interface Context {
	}

	public interface ContextProvider {
		Context getJavaContext();
	}

	/** The Java source held by a field of a cell. */
	public static class DefaultContext implements Context {

		public final Object cell;
		public final String field;

		public DefaultContext(Object cell, String field) {
			this.cell = cell;
			this.field = field;
		}
	}

	/**
	 * Compiles the source (one compilation unit) in memory and loads its first public top-level class, else its first
	 * class. All parts share one class path here, so the bundle only names the class loader.
	 * @param flags none defined, callers pass 0
	 * @param parent the loader the class's references resolve with, null for this one
	 * @throws IllegalArgumentException with the compiler's messages when the source does not compile
	 */
	static Class<?> compileJavaClass(String source, String bundle, int flags, ClassLoader parent) throws ClassNotFoundException {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		Map<String, ByteArrayOutputStream> classes = new LinkedHashMap<>();
		StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null);
		ForwardingJavaFileManager<StandardJavaFileManager> files = new ForwardingJavaFileManager<>(standard) {
			@Override
			public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
				return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
					@Override
					public OutputStream openOutputStream() {
						return classes.computeIfAbsent(className, k -> new ByteArrayOutputStream());
					}
				};
			}
		};
		JavaFileObject unit = new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}

			@Override
			public boolean isNameCompatible(String simpleName, Kind kind) {
				return true;
			}
		};
		List<String> options = List.of("-classpath", System.getProperty("java.class.path"), "-proc:none");
		if (!compiler.getTask(null, files, diagnostics, options, null, List.of(unit)).call())
			throw new IllegalArgumentException(diagnostics.getDiagnostics().toString());
		ClassLoader loader = new ClassLoader(bundle, parent != null ? parent : ISimpleJava.class.getClassLoader()) {
			@Override
			protected Class<?> findClass(String className) throws ClassNotFoundException {
				ByteArrayOutputStream bytes = classes.get(className);
				if (bytes == null)
					throw new ClassNotFoundException(className);
				return defineClass(className, bytes.toByteArray(), 0, bytes.size());
			}
		};
		Class<?> found = null;
		for (String className : classes.keySet())
			if (className.indexOf('$') < 0) {
				Class<?> loaded = loader.loadClass(className);
				if (found == null || !Modifier.isPublic(found.getModifiers()) && Modifier.isPublic(loaded.getModifiers()))
					found = loaded;
			}
		return found;
	}

}
