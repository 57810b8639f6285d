/*
 * Starts the updater: it creates the shared ErpProp, installs the Roboto font, registers "tema" as
 * a source of custom FlatLaf defaults and applies the dark theme. It then runs ErpConfig.init and
 * opens Atualizador on the Swing event thread with the command-line arguments. The three static
 * readers each load the classpath resource ".properties" through the context class loader and
 * return one key.
 */
package info.valnodor.valnodor.atualizador;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.fonts.roboto.FlatRobotoFont;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;

import info.valnodor.valnodor.atualizador.util.ErpConfig;
import info.valnodor.valnodor.atualizador.util.ErpProp;
import info.valnodor.valnodor.atualizador.views.Atualizador;

import java.awt.EventQueue;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

public class Principal {
    public static ErpProp EProp;
    public static void main(String... args) {
        EProp = new ErpProp();
        FlatRobotoFont.install();
        FlatLaf.registerCustomDefaultsSource("tema");
        FlatMacDarkLaf.setup();
        try {
            // A failure here only shows a message, and startup goes on to open the window anyway.
            ErpConfig.init();
        } catch (Exception ex){
            JOptionPane.showMessageDialog(null, "Problemas ao obter configurações iniciais");
        }
        
        // The window is built on the event dispatch thread, after the theme is set, so its
        // components take the dark look.
        EventQueue.invokeLater(()-> new Atualizador(args).setVisible(true));
    }
    public static String getVersao() {
        String versao;
        final Properties properties = new Properties();
        try {
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // A missing resource gives a null stream, so Properties.load throws and the catch
            // returns "0.0".
            try (InputStream entrada = loader.getResourceAsStream(".properties")) {
                properties.load(entrada);
            }
            versao = properties.getProperty("version");
        } catch (Exception ex){
            ex.printStackTrace();
            versao = "0.0";
        }
        
        // A missing key, or a value with no digits at all such as "dev", becomes "0.0", while
        // "1.2.3" is kept as it is.
        if (versao == null || versao.replaceAll("\\D", "").equals(""))
            versao = "0.0";
        
        return versao;
    }
    
    /**
     * Returns the value of a missing key as null, same as a failed read.
     */
    public static String getGithubToken(){
        String token;
        final Properties properties = new Properties();
        try {
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream entrada = loader.getResourceAsStream(".properties")) {
                properties.load(entrada);
            }
            token = properties.getProperty("github.token");
        } catch (Exception ex){
            token = null;
        }
        
        return token;
    }
    
    /**
     * This reads the "valnodor.secretKey" key in the same way and returns null on any failure or
     * when the key is missing.
     */
    public static String getValnoDorSecretKey(){
        String token;
        final Properties properties = new Properties();
        try {
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream entrada = loader.getResourceAsStream(".properties")) {
                properties.load(entrada);
            }
            token = properties.getProperty("valnodor.secretKey");
        } catch (Exception ex){
            token = null;
        }
        
        return token;
    }
}
