/*
 * Delegates record parsing to a user script configured through the reader's properties. parse
 * obtains the scripting instance, runs the script and then calls the script's parse function, if
 * one is defined, with the progress and the input stream. After each step it throws the inherited
 * parseException if that is set. The static provideToScriptContext declares the symbols scripts
 * can use, and initScripting binds thiz to the running reader.
 */
package de.brariro.impulse.serializer.base;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.scripting.DefaultScriptContextProvider;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.ScriptProperties;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.InputStream;

public class ScriptedRecordReader extends AbstractSingleDomainRecordReader {

    public ScriptedRecordReader() {
    }

    public ScriptedRecordReader(ISerializerDescriptor descriptor, String id, String name, String pattern, String defaultNamePattern, String[][] sampleFormat, InputStream inputStream) {
	super(descriptor, defaultNamePattern, sampleFormat, getPropertyModel(descriptor, null), inputStream);
    }

    public static IPropertyModel getPropertyModel(IRegistryObject elementDescriptor, Object object) {

	PropertyModel model = new PropertyModel();

	// Configuration and applicant requests, as well as null, get the scripted property model or,
	// when none exists, four placeholder entries.
	if (object == IRegistryObject.Configuration.class || object == IRegistryObject.Applicant.class || object == null) {
	    IPropertyModel tmodel = IRegistryDescriptor.ScriptedObject.getScriptedPropertyModel(elementDescriptor,object);
	    if (tmodel != null)
		model.add(tmodel);
	    else
		model.add("", "", null, null, new String[] { "" }).
		add("", "", null, null, new String[] { "" }).
		add("", "", null, null, new String[] { "" }).
		add("", "", null, null, new String[] { "" });
	}

	// Preference requests and null also get the script properties, so null yields both groups.
	if (object == IRegistryObject.Preference.class || object == null)
	    model.add(ScriptProperties.getPropertyModel());

	return model;
    }

    public int isApplicable(String name, String mimeType, String info, ICellSerializer.IInputRequest peer) {
	return scriptedIsApplicable(name, mimeType, info, peer);
    }

    public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface isci) {
	DefaultScriptContextProvider.provideDefaultScriptContext(isci, true, true, false, true, false, true, false);
	AbstractSingleDomainRecordReader.provideToScriptContext(isci);
	// Only the type of thiz is declared here; the value is supplied per instance in initScripting.
	isci.addSymbol("thiz", ScriptedRecordReader.class);
	isci.setLoader(ImpulseBase.getClassLoader());
    }

    @Override
    public void initScripting(IScripting.IScriptInitInterface isii, boolean force) {
	super.initScripting(isii, force);
	isii.setSymbol("thiz", this);
    }

    @Override
    protected void parse(IProgress progress, InputStream inputStream) throws ParseException {
	IScripting scripting = assertScripting();
	// When assertScripting returns null, the method returns without parsing anything.
	if (scripting != null) {
	    scripting.run(progress);
	    // A parseException set while the script runs stops parsing before the script's parse
	    // function is invoked.
	    if (parseException != null)
		throw parseException;
	    if (scripting.hasFunction("parse")) {
		scripting.invoke("parse", progress, inputStream);
		if (parseException != null)
		    throw parseException;
	    }
	}
    }

}
