/*
 * Instancer that ties the default instancing behaviour to the YAML log configuration cell by
 * returning its TYPE constant.
 */
package de.brariro.impulse.extension.log.yaml;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

/**
 * The Class YamlLogConfigurationInstancer.
 */
public class YamlLogConfigurationInstancer extends AbstractDefaultInstancer {
	
  public String getCellType() {
    return YamlLogConfiguration.TYPE;
  }

}
