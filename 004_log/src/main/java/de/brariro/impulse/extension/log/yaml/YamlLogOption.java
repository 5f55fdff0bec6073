package de.brariro.impulse.extension.log.yaml;

import de.brariro.impulse.extension.log.json.JsonLogOption;
import de.brariro.toolkits.pattern.element.CellAnnotation;

/**
 * An option of a YAML log configuration: as the JSON option, on the records (YAML documents) whose
 * match key (dotted for nested mappings) holds a value matching the match pattern.
 */
@CellAnnotation(type = YamlLogOption.TYPE, dynamicChildOf = YamlLogConfiguration.TYPE)
public class YamlLogOption extends JsonLogOption {

	public static final String TYPE = YamlLogConfiguration.TYPE + ".option";

	public static class YamlLogOptionControlProvider extends JsonLogOptionControlProvider {

		@Override
		public String getHelpContext() {
			return "de.brariro.impulse.extension.log.yamllog_dialog";
		}
	}
}
