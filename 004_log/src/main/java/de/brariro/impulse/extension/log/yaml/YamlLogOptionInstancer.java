/*
 * Instancer reporting the YAML log option cell type as a literal that adds an option suffix to the
 * configuration TYPE string.
 */
package de.brariro.impulse.extension.log.yaml;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

/**
 * The Class YamlLogOptionInstancer.
 */
public class YamlLogOptionInstancer extends AbstractDefaultInstancer {
	
  public String getCellType() {
    return "impulse.serializer.configuration.log.yaml.option";
  }

}
