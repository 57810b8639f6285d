/*
 * Keeps local settings in a properties file through a Commons Configuration file builder with
 * auto-save, so each setProperty on the returned configuration is written back to the file at
 * once. The constructor creates the file holding valnodor.updated=false when it is missing.
 */
package info.valnodor.valnodor.atualizador.util;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErpProp {

  private static final Logger log = LoggerFactory.getLogger(ErpProp.class);

  public static final String VALNODOR_DEV = "valnodor.dev";
  public static final String VALNODOR_UPDATED = "valnodor.updated";
  public static final String VALNODOR_TEMA = "valnodor.tema";

  private File propertiesFile;
  private Parameters params;
  private FileBasedConfigurationBuilder<FileBasedConfiguration> builder;

  public ErpProp() {

    // Relative path, so the file resolves against the process working directory.
    this.propertiesFile = new File("valnodor.properties");
    this.params = new Parameters();
    this.builder = new FileBasedConfigurationBuilder<FileBasedConfiguration>(
      PropertiesConfiguration.class)
      .configure(params.fileBased().setFile(propertiesFile));
    this.builder.setAutoSave(true);

    // Opening the stream creates an empty file that is closed right after; the property set
    // through the auto-saving builder then writes into it.
    if (!propertiesFile.exists()) {
      try {
        FileOutputStream fileOut = null;
        try {
          fileOut = new FileOutputStream(propertiesFile);
          Configuration config = builder.getConfiguration();
          config.setProperty(VALNODOR_UPDATED, "false");
        } finally {
          if (fileOut != null) {

            fileOut.close();

          }
        }
      } catch (Exception ex) {
        // Failures are only logged; the object is still built and later calls may hit the same
        // error.
        log.error("Erro ao recriar arquivos de propriedades, motivo:");
        log.error(ExceptionUtils.getStackTrace(ex));
      }
    }

  }

  /**
   * Gives null when loading fails, so callers must check before use.
   */
  public Configuration prop() {
    try {
      return builder.getConfiguration();
    } catch (ConfigurationException cex) {
      log.error("Erro ao setar propriedades, motivo:");
      log.error(ExceptionUtils.getStackTrace(cex));
      return null;
    }
  }

  /**
   * The change is saved by auto-save; a load failure is logged and the value is dropped.
   */
  public void setProp(String prop, String propValue) {
    try {
      Configuration config = builder.getConfiguration();
      config.setProperty(prop, propValue);
    } catch (ConfigurationException cex) {
      log.error("Erro ao setar propriedades, motivo:");
      log.error(ExceptionUtils.getStackTrace(cex));
    }
  }
}
