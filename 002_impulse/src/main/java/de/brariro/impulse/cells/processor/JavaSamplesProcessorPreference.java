/*
 * Preference cell for a processor whose implementation is Java source kept in impl. getClazz
 * compiles that source on demand through ISimpleJava, using the class bundle named by javaBundle,
 * and caches the class under the source's hash code. With no source, or with a failed compile, it
 * yields NoneProcessor. The Instancer seeds new cells with a template and a default bundle, the
 * Controls add certificate, bundle and implementation editors, and the nested annotation classes
 * supply the texts and the Java configuration child type.
 */
package de.brariro.impulse.cells.processor;

import de.brariro.impulse.cells.preferences.ImpulseLicenses;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.base.NoneProcessor;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.pattern.simpleJava.ISimpleJava;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.utils.text.MultilineText;

/**
 * Registers the cell as a dynamic child of "processors" and names the Java configuration type as
 * its dynamic child, the same type listed in Annotation.additional.
 */
@CellAnnotation(annotation=JavaSamplesProcessorPreference.Annotation.class,dynamicChildOf="processors",dynamicChildren=JavaSamplesProcessorPreference.JavaSamplesProducerConfiguration.TYPE)
public class JavaSamplesProcessorPreference extends AbstractMultitonProcessorPreference {

	// ---------------------------------------------------------------------------
	// constants
	
	public static final String TYPE = "processor.java";

	// ---------------------------------------------------------------------------
	// fields
	
	@FieldAnnotation(annotation = impl.class, affects="properties")
	public String impl;
	
	@FieldAnnotation(annotation=certificate.class)
	public String certificate;
	
	@FieldAnnotation(annotation=javaBundle.class)
	public String javaBundle;
	
	// ---------------------------------------------------------------------------
	// constructor

	public JavaSamplesProcessorPreference() {
		super();
	}

	// ---------------------------------------------------------------------------
	// methods
	
	/* (non-Javadoc)
	 * @see de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor#getClazz()
	 */
	public Class<? extends ISamplesProcessor> getClazz() {
		return getJavaClass();
	}
	
	/**
	 * Cached compiled class. It is transient, so Java serialization leaves it out, and the first
	 * getJavaClass after a restore compiles again.
	 */
	transient Class javaClass;
	/**
	 * Hash code of the impl text that javaClass was built from; it is compared on each call to
	 * detect edits.
	 */
	public int javaHash;
	public byte[] byteCode;
	
	@SuppressWarnings("unchecked")
	protected Class<? extends ISamplesProcessor> getJavaClass()  {
		// A cache hit needs all three: a class, a source and a matching hash. Editing impl changes
		// its hash code, so the next call compiles the new text.
		if(this.javaClass!=null && impl!=null && impl.hashCode()==javaHash)
			return this.javaClass;
		// With no source, skip the compiler and fall back to the no-op
		// processor.
		if(impl==null)
			return NoneProcessor.class;
		// Cleared first so that a throwing compile leaves null, which the check below turns into
		// NoneProcessor.
		this.javaClass = null;
		try {
			// The source is converted with MultilineText.toAscii before compiling, and the bundle
			// named in javaBundle is passed along.
			this.javaClass = ISimpleJava.compileJavaClass(MultilineText.toAscii(impl),this.javaBundle,0,null);
		} catch (Throwable e) {
			// Any Throwable from compiling is logged and not rethrown, so callers get a class
			// instead of an exception.
			SystemLog.error(e);
		}
		if(this.javaClass==null) {
			this.javaClass = NoneProcessor.class;
		}
		// The hash is stored after a failure too. A broken source therefore yields the cached
		// NoneProcessor on later calls, without recompiling, until impl changes.
		javaHash = impl.hashCode();
		return this.javaClass!=null?this.javaClass:NoneProcessor.class;
	}
	
	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.simpleJava.ISimpleJava.ContextProvider#getJavaContext()
	 */
	public ISimpleJava.Context getJavaContext() {
		// The simple-Java context works on this cell's "impl" field.
		return new ISimpleJava.DefaultContext(this, "impl");
	}
	
	public void provideToScriptContext(IScriptContextProvider.IScriptContextInterface info) {
		getValueAsPropertyModel("properties");
		// Hands the impl text to the script context with the language fixed to "java".
		info.setScript(impl,"java");
	}

	public static ITlkControlProvider getControls() {
		return new Controls(JavaSamplesProcessorPreference.class);
	}
	
	// ---------------------------------------------------------------------------
	// structure
	
	@CellAnnotation(annotation=JavaSamplesProducerConfiguration.Annotation.class)
	public static class JavaSamplesProducerConfiguration extends AbstractMultitonProcessorConfiguration {
		
		/** Cell type string. */
		public static final String TYPE = "processor.configuration.java";
		
		@RegistryAnnotation(annotation=Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {
			
			/** Static Annotation class. */
			static class Annotation {
				public static final String id = "de.brariro.instancer.processor.configuration.java";
				public static final String cellType = TYPE;
			}
		}
		
		/** Static Annotation class. */
		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.SamplesProcessor_JavaConfiguration;
			public static final String description = I18n.SamplesProcessor_JavaConfiguration_Description;
			public static final String iconId = I18n.SamplesProcessor_JavaConfiguration_IconId;
			@SuppressWarnings("unchecked")
			public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
		}

	}
	
	static class Controls extends AbstractMultitonProcessorPreference.Controls {


		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}
		
		@Override
		protected void fillSection1() {
			super.fillSection1();

			// Certificate selector bound to the certificate field, with its choices coming from
			// ImpulseLicenses.certProvider.
			fillCertificate(container(), fieldSource("certificate"), cols(), 0, ImpulseLicenses.certProvider);
			
		}
		
		@Override
		protected void fillSection2() {
			super.fillSection2();
			
			// Single text field for javaBundle, the bundle that getJavaClass passes when compiling
			// impl.
			tlk().addText(container(), new TextController(editor(), field("javaBundle")), tlk().ld(cols(), 524288, 0), 1048577);
			
		}
		
		
		/**
		 * Unlike sections 1 and 2, no inherited section content is added first; only the
		 * implementation editor for impl is shown, in "java" mode.
		 */
		protected void fillSection5() {
			fillImplementationControls(container(), field("impl"), tlk().ld(cols(), 4, 0, 524288, 0), 8388608,"java",null);
		}
		
	}
	
	static class javaBundle {
		public static final String label = I18n.General_JavaClassBundle;
		public static final String description = I18n.General_JavaClassBundle_Description;
		public static final String helpURL = I18n.General_JavaClassBundle_Help;
	}
	
	static class certificate {
		public static final String label = I18n.License_Certificate;
		public static final String description = I18n.License_Certificate_Description;
	}
	
	static class impl {
		public static final String label = I18n.General_JavaClass;
		public static final String description = I18n.General_JavaClass_Description;
		public static final String helpURL = I18n.General_JavaClass_Help;
	}
	
	@RegistryAnnotation(annotation=Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String typeId, ICell cell, ICell parent) {
			// Base initialisation runs first; the impl and javaBundle values are then set on the
			// new cell.
			super.initOne(typeId, cell, parent);
			 
			// New cells get the bundled javaProducer.txt template as their impl.
			cell.setValue("impl",Scripting.loadScriptFromResources(JavaSamplesProcessorPreference.class,"javaProducer.txt"));
			// Default bundle for new cells; getJavaClass passes it to the compiler.
			cell.setValue("javaBundle","de.brariro.impulse.base");
		}
		
		/** Static Annotation class. */
		static class Annotation {
			public static final String id = "de.brariro.instancer.processor.java";
			public static final String cellType = TYPE;
		}
		
	}
	
	/** Static Annotation class. */
	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.SamplesProcessor_Java;
		public static final String description = I18n.SamplesProcessor_Java_Description;
		public static final String iconId = I18n.SamplesProcessor_Java_IconId;
		public static final String helpURL = I18n.SamplesProcessor_Java_HelpURL;
		@SuppressWarnings("unchecked")
		public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell>[] additional = new Class[] {JavaSamplesProducerConfiguration.class};
	}
	

}
