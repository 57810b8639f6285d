/*
 * Checks that ErpConfig.init gives the built-in defaults when no remote configuration is served:
 * localhost, port 2121 and user valnodor. With the HTTPS server serving an encrypted .app-config,
 * init must load the remote values instead.
 */
package info.valnodor.valnodor.atualizador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import stubs.ServidorHttps;

class ErpConfigTest {

    @Test
    void configuracaoRemotaCifradaOuPadraoEmbutida() throws Exception {
        ErpConfig.init();
        assertEquals("localhost", ErpConfig.getProperty(ErpConfig.FTP_NAME));
        assertEquals("2121", ErpConfig.getProperty(ErpConfig.FTP_PORT));
        assertEquals("valnodor", ErpConfig.getProperty(ErpConfig.FTP_USER));

        File pasta = Files.createTempDirectory(new File(ErpUtil.PASTA_LOCAL_APP).toPath(), "config").toFile();
        // The password contains '=', so only the first '=' may split the line, and "segredo=1"
        // must stay whole.
        Files.writeString(new File(pasta, ".app-config").toPath(),
                "ftp.name=localhost\nftp.port=2122\nftp.user=remoto\nftp.password=segredo=1\n");
        HttpsServer servidor = ServidorHttps.iniciar(pasta);
        try {
            // init runs while the server is up. The values are read after the server stops, so
            // they were kept from this call.
            ErpConfig.init();
        } finally {
            servidor.stop(0);
        }
        assertEquals("2122", ErpConfig.getProperty(ErpConfig.FTP_PORT));
        assertEquals("remoto", ErpConfig.getProperty(ErpConfig.FTP_USER));
        assertEquals("segredo=1", ErpConfig.getProperty(ErpConfig.FTP_PASSWORD));
    }
}
