// Stand-in for the toolkits' registry descriptor (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.Scripting;

import java.util.Arrays;
import java.util.List;

/**
 * Describes a registered class: its annotation values, and the static members (supports,
 * getPropertyModel, ...) and constructors the registry calls reflectively.
 */
public interface IRegistryDescriptor<T> extends IRegistryObject, IGroupedInformation {

	Class<? extends T> getClazz();

	/** The groups the descriptor is listed in; null for the default group. */
	List<IInformationGroup> getGroups();

	/** The model of the properties of cell (an applicant, configuration or preference). */
	IPropertyModel getPropertyModel(ICell cell, Object context);

	/** The registered class's static supports(Object, Object); false without one. */
	default boolean supports(Object type, Object context) {
		return Boolean.TRUE.equals(invokeClassMethod("supports", new Class<?>[] { Object.class, Object.class }, new Object[] { type, context }, false));
	}

	/** A new instance, through the constructor of these parameter types. */
	default T newInstance(Class<?>[] types, Object[] args) {
		return Registry.construct(getClazz(), types, args);
	}

	default T newInstance() {
		return newInstance(new Class<?>[0], new Object[0]);
	}

	/** Calls a static method of the registered class; def when it has none. */
	default <R> R invokeClassMethod(String name, Class<?>[] types, Object[] args, Object def) {
		return Registry.invoke(getClazz(), name, types, args, def);
	}

	/**
	 * The model from the registered class's static getPropertyModel(descriptor, context), where
	 * the descriptor parameter is of the given type (or any the descriptor is) and context says
	 * whose properties: IRegistryObject.Applicant, .Configuration, .Preference class or null. The
	 * older forms (Class) and (), which only the older readers declare, come first: the newer form
	 * they inherit is their base's.
	 */
	default IPropertyModel getPropertyModel(ICell cell, Object context, Class<?> type) {
		Object kind = cell instanceof IRegistryObject.Applicant ? IRegistryObject.Applicant.class
				: cell instanceof IRegistryObject.Configuration ? IRegistryObject.Configuration.class
						: cell instanceof IRegistryObject.Preference ? IRegistryObject.Preference.class : null;
		Class<?>[] types = new Class<?>[] { type != null ? type : getClass(), Object.class };
		IPropertyModel model = invokeClassMethod("getPropertyModel", new Class<?>[] { Class.class }, new Object[] { getClazz() }, null);
		if (model == null)
			model = invokeClassMethod("getPropertyModel", new Class<?>[0], new Object[0], null);
		if (model == null)
			model = invokeClassMethod("getPropertyModel", types, new Object[] { this, kind }, null);
		return model;
	}

	public interface Preference<T> extends IRegistryDescriptor<T>, IRegistryObject.Preference {
	}

	public interface SingletonPreference<T> extends Preference<T> {
	}

	public interface MultitonPreference<T> extends Preference<T> {
	}

	public interface Configuration extends IRegistryObject.Configuration {
	}

	/**
	 * An object created by a descriptor that keeps what it was created from.
	 */
	public interface DescriptedObject {

		DescriptorSet getDescriptorSet();

		/** The properties table the object was made with. */
		default String[][] getProperties() {
			return getDescriptorSet() != null ? getDescriptorSet().attributes : null;
		}

		default String getProperty(String name) {
			return getDescriptorSet() != null ? getDescriptorSet().values.getVal(name) : null;
		}

		/** The property converted to the type; false or 0 for a property that has no value. */
		@SuppressWarnings("unchecked")
		default <T> T getTypedProperty(String name, Class<T> type) {
			return getDescriptorSet() != null ? getDescriptorSet().values.getTyped(name, type) : (T) Cell.convert(null, type);
		}

		default boolean isPropertyDefault(String name) {
			DescriptorSet set = getDescriptorSet();
			return set == null || Utils.equals(set.values.getVal(name), new PropertyModel().add(set.propertyModel).setTotal(null).getVal(name));
		}

		public static class DescriptorSet {
			final IRegistryDescriptor<?> descriptor;
			final String name;
			final String[][] attributes;
			final IPropertyModel propertyModel;
			final PropertyModel values;
			IScripting scripting;

			/** The values are those of the configuration of the name, if the descriptor has one, else the attributes. */
			public DescriptorSet(IRegistryDescriptor<?> descriptor, String name, String[][] attributes, IPropertyModel propertyModel) {
				this.descriptor = descriptor;
				this.name = name;
				this.attributes = attributes;
				this.propertyModel = propertyModel;
				IRegistryObject.Preference p = descriptor != null && name != null ? descriptor.getPreferences() : null;
				IRegistryObject.Configuration c = p != null ? p.getConfiguration(name) : null;
				this.values = new PropertyModel().add(propertyModel).setTotal(c != null ? c.getProperties() : attributes);
			}

			/**
			 * 0 when name and attributes are those the object was made with, -1 when not (the
			 * object must be made anew).
			 */
			public int update(String name, String[][] attributes) {
				return Utils.equals(this.name, name) && Arrays.deepEquals(this.attributes, attributes) ? 0 : -1;
			}
		}
	}

	/**
	 * An object run by a script.
	 */
	public interface ScriptedObject {

		/** Sets the object's symbols and handlers into its scripting. */
		void initScripting(IScripting.IScriptInitInterface init, boolean first);

		/**
		 * The scripting of this (described) object, made once from the script context of its
		 * descriptor.
		 */
		default IScripting assertScripting() {
			DescriptedObject.DescriptorSet set = ((DescriptedObject) this).getDescriptorSet();
			if (set.scripting == null)
				set.scripting = Scripting.create(set.descriptor instanceof IScriptContextProvider ? (IScriptContextProvider) set.descriptor : null,
						set.descriptor != null ? set.descriptor.getLabel() : null, i -> initScripting(i, true));
			return set.scripting;
		}

		/**
		 * The property model the script of a scripted preference declares for its configurations
		 * and applicants: null, as scripts declare none here, so callers use their generic
		 * properties.
		 */
		static IPropertyModel getScriptedPropertyModel(IRegistryObject descriptor, Object context) {
			return null;
		}
	}
}
