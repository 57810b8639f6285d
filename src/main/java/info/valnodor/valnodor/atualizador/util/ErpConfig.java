/*
 * Loads the program's key/value settings into a static Properties table that getProperty serves to
 * other classes. init fetches an encrypted text from a fixed remote address, decrypts it with
 * AesCipher using the key supplied by Principal, and parses it. Any exception on that path falls
 * back to a default file bundled on the classpath, parsed with the same line format. init must
 * complete before classes such as ClienteFTP read their settings.
 */
package info.valnodor.valnodor.atualizador.util;

import info.valnodor.valnodor.atualizador.Principal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ErpConfig {

    public static final String HOST_NAME = "crm-host.example";

    // HOST CRM
    public static final String  HOST_CRM_NAME = "host.crm.name";
    public static final String  HOST_CRM_PORT = "host.crm.port";
    public static final String  HOST_CRM_DATABASE = "host.crm.database";
    public static final String  HOST_CRM_USER = "host.crm.user";
    public static final String  HOST_CRM_PASSWORD = "host.crm.password";

    // HOST EMAIL
    public static final String  HOST_MAIL_NAME = "host.mail.name";
    public static final String  HOST_MAIL_PORT_SMTP = "host.mail.port.smtp";
    public static final String HOST_MAIL_USER = "host.mail.user";
    public static final String HOST_MAIL_PASSWORD = "host.mail.password";
    public static final String HOST_MAIL_FROM_NAME = "host.mail.from.name";
    public static final String HOST_MAIL_FROM = "host.mail.from";

    // HOST FTP
    public static final String FTP_NAME = "ftp.name";
    public static final String FTP_PORT = "ftp.port";
    public static final String FTP_USER = "ftp.user";
    public static final String FTP_PASSWORD = "ftp.password";

    // HOST STORAGE FTP
    public static final String FTP_STORAGE_DOWNLOAD = "ftp.storage.download";
    public static final String FTP_STORAGE_DIR = "ftp.storage.dir";
    public static final String FTP_STORAGE_USER = "ftp.storage.user";
    public static final String FTP_STORAGE_PASSWORD = "ftp.storage.password";

    // HOST BKP FTP
    public static final String FTP_BKP_DIR = "ftp.bkp.dir";
    public static final String FTP_BKP_USER = "ftp.bkp.user";
    public static final String FTP_BKP_PASSWORD = "ftp.bkp.password";

    // HOST WPP FTP
    public static final String FTP_WPP_PASSWORD = "ftp.wpp.password";

    /**
     * init never clears this table, so entries added from the remote text before a failure stay,
     * and the default file overwrites only the keys it also defines.
     */
    private static Properties properties = new Properties();

    public static void init() throws Exception {
        try {
            String conteudo = readURLToString("https://crm-host.example/sistema/.app-config");
            AesCipher cipher = AesCipher.decrypt(Principal.getValnoDorSecretKey(), StringUtils.trim(conteudo));
            // Lines are split on \n alone; a trailing \r from CRLF text is removed by the trim
            // below.
            List<String> linhas = Arrays.asList(cipher.getData().split("\\n"));
            linhas.stream()
                    .filter(StringUtils::isNotBlank)
                    .forEach(linha -> {
                        // Limit 2 splits at the first "=" only, so "a=b=c" stores key a with value
                        // "b=c"; a non-blank line without "=" has no second column and throws,
                        // which here sends control to the fallback.
                        String[] colunas = linha.split("=", 2);
                        final String parametro = StringUtils.trim(colunas[0]);
                        final String valor = StringUtils.trim(colunas[1]);
                        properties.put(parametro, valor);
                    });
        } catch (Exception ex) {
            ClassLoader classLoader = ErpConfig.class.getClassLoader();
            URL resource = classLoader.getResource(".valnodor-config-default");
            if (resource == null) {
                // Reached only when the remote path failed and no bundled default exists, so init
                // ends without loading those settings.
                throw new IllegalArgumentException("file not found! ");
            } else {
                List<String> linhas = Arrays.asList(IOUtils.toString(resource, StandardCharsets.UTF_8).split("\\n"));
                linhas.stream()
                        .filter(StringUtils::isNotBlank)
                        .forEach(linha -> {
                            // Same parsing as above, but here a line without "=" throws out of
                            // init.
                            String[] colunas = linha.split("=", 2);
                            final String parametro = StringUtils.trim(colunas[0]);
                            final String valor = StringUtils.trim(colunas[1]);
                            properties.put(parametro, valor);
                        });
            }
        }
    }

    public static String getProperty(String name) {
        return getProperty(name, null);
    }

    public static String getProperty(String name, String defaultValue) {
        // Gives defaultValue, which is null in the one-argument form, when the key is missing or
        // init has not loaded it.
        return properties.getProperty(name, defaultValue);
    }

    private static String readURLToString(String url) throws IOException {
        // Leitura do conteúdo do arquivo
        try (InputStream inputStream = new URL(url).openStream()) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        }
    }


}
