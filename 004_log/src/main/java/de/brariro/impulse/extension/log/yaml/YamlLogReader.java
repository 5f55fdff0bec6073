package de.brariro.impulse.extension.log.yaml;

import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.json.JsonLogReader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.InputStream;

/**
 * Reads YAML logs as the JSON log reader reads JSON: the records are the documents of the input
 * (or the elements of its sequence).
 */
public class YamlLogReader extends JsonLogReader {

	public YamlLogReader() {
	}

	public YamlLogReader(String id, InputStream in) {
		super(id, in);
	}

	@Override
	protected ObjectMapper mapper() {
		return new YAMLMapper();
	}

	@Override
	protected Class<? extends AbstractLogConfiguration> configurationClass() {
		return YamlLogConfiguration.class;
	}
}
