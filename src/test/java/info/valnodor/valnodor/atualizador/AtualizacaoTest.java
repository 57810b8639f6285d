package info.valnodor.valnodor.atualizador;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import info.valnodor.valnodor.atualizador.util.ErpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.Test;

import stubs.ServidorFtp;
import stubs.ServidorHttps;

/**
 * Uma atualização completa: o Principal numa JVM filha, na pasta de instalação, contra os
 * stand-ins dos servidores.
 */
class AtualizacaoTest {

    @Test
    void executaAsQuatroEtapasEAAutoAtualizacao() throws Exception {
        Path base = Files.createTempDirectory(new File(ErpUtil.PASTA_LOCAL_APP).toPath(), "atualizacao");
        Path servidor = Files.createDirectories(base.resolve("servidor/lib"));
        Files.writeString(servidor.resolve("comum.jar"), "comum");
        Files.writeString(servidor.resolve("nova.jar"), "nova do servidor");
        escreverZip(servidor.resolveSibling("ValnoDor-Plus.zip"), "ValnoDor.jar", "sistema");
        escreverZip(servidor.resolveSibling("Atualizador-2.0.zip"), "Atualizador-2.0.jar", "atualizador");

        Path instalacao = Files.createDirectories(base.resolve("instalacao/lib"));
        Files.writeString(instalacao.resolve("comum.jar"), "comum");
        Files.writeString(instalacao.resolve("antiga.jar"), "antiga");
        Files.writeString(instalacao.resolve("nova.tmp"), "parcial");

        HttpsServer https = ServidorHttps.iniciar(servidor.getParent().toFile());
        FtpServer ftp = ServidorFtp.iniciar(servidor.getParent().toFile());
        try {
            Process atualizador = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                    "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                    "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                    "-cp", System.getProperty("java.class.path"),
                    Principal.class.getName(), "ValnoDor-Plus.zip")
                    .directory(instalacao.getParent().toFile()).inheritIO().start();
            boolean terminou = atualizador.waitFor(90, TimeUnit.SECONDS);
            if (!terminou) {
                atualizador.destroyForcibly();
            }
            assertTrue(terminou, "o atualizador não terminou sozinho");
            assertEquals(0, atualizador.exitValue());
        } finally {
            https.stop(0);
            ftp.stop();
        }

        assertEquals("nova do servidor", Files.readString(instalacao.resolve("nova.jar")));
        assertTrue(Files.exists(instalacao.resolve("comum.jar")));
        assertFalse(Files.exists(instalacao.resolve("antiga.jar")));
        assertFalse(Files.exists(instalacao.resolve("nova.tmp")));
        Path pastaInstalacao = instalacao.getParent();
        assertEquals("sistema", Files.readString(pastaInstalacao.resolve("ValnoDor.jar")));
        assertFalse(Files.exists(pastaInstalacao.resolve("ValnoDor.jar.bpk")));
        assertTrue(Files.readString(pastaInstalacao.resolve("valnodor.properties")).contains("valnodor.updated = true"));
        assertArrayEquals(Files.readAllBytes(servidor.resolveSibling("Atualizador-2.0.zip")),
                Files.readAllBytes(pastaInstalacao.resolve("Atualizador-2.0.zip")));
    }

    private static void escreverZip(Path zip, String entrada, String conteudo) throws Exception {
        try (ZipOutputStream saida = new ZipOutputStream(Files.newOutputStream(zip))) {
            saida.putNextEntry(new ZipEntry(entrada));
            saida.write(conteudo.getBytes(StandardCharsets.UTF_8));
        }
    }
}
