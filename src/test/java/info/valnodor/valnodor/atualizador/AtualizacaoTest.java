/*
 * Runs a full update end to end. It builds a served folder and an install folder under one temp
 * dir, then starts local HTTPS and FTP servers over the served folder. Principal runs three times
 * in a child JVM, from a jar packed out of the compiled classes. The runs check three things: an
 * unchanged zip is not fetched again, a newer zip of the same size is noticed and extracted, and
 * the final state is correct. The final checks come after the servers stop: lib synced with the
 * server, the .bpk gone, valnodor.updated written and the updater zip copied exactly.
 */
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
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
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
        // Everything lives under one temp dir inside the working folder. The servidor tree is what
        // both servers serve, and instalacao is the child JVM's working directory.
        Path base = Files.createTempDirectory(new File(ErpUtil.PASTA_LOCAL_APP).toPath(), "atualizacao");
        Path servidor = Files.createDirectories(base.resolve("servidor/lib"));
        Files.writeString(servidor.resolve("comum.jar"), "comum");
        Files.writeString(servidor.resolve("nova.jar"), "nova do servidor");
        // resolveSibling puts the zips at the root of the served folder, one level above lib.
        escreverZip(servidor.resolveSibling("ValnoDor-Plus.zip"), "ValnoDor.jar", "sistema");
        escreverZip(servidor.resolveSibling("Atualizador-2.0.zip"), "Atualizador-2.0.jar", "atualizador");

        // The install starts with three files in lib: a jar equal to the server's, a jar the
        // server lacks, and a leftover .tmp. The final checks expect the first kept, the other two
        // gone, and nova.jar added.
        Path instalacao = Files.createDirectories(base.resolve("instalacao/lib"));
        Files.writeString(instalacao.resolve("comum.jar"), "comum");
        Files.writeString(instalacao.resolve("antiga.jar"), "antiga");
        Files.writeString(instalacao.resolve("nova.tmp"), "parcial");

        HttpsServer https = ServidorHttps.iniciar(servidor.getParent().toFile());
        FtpServer ftp = ServidorFtp.iniciar(servidor.getParent().toFile());
        // O programa roda de um jar, como instalado
        Path classes = Paths.get(Principal.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // replace works on the path string, so it needs the classes directory to appear verbatim
        // in java.class.path.
        String classpath = System.getProperty("java.class.path").replace(classes.toString(),
                empacotar(classes, base.resolve("atualizador.jar")).toString());
        Path pastaInstalacao = instalacao.getParent();
        try {
            // The first run starts from the bare install folder. Here it is only required to exit
            // with 0 within 90 seconds.
            executar(classpath, pastaInstalacao);
            // Sem mudança no servidor, o zip não é baixado de novo
            String log = executar(classpath, pastaInstalacao);
            // The check is on the child's output text, so it depends on that exact log message.
            assertFalse(log.contains("Necessário baixar atualizações novamente"), log);
            assertEquals("sistema", Files.readString(pastaInstalacao.resolve("ValnoDor.jar")));

            // Zip mais novo no servidor, do mesmo tamanho que a cópia local de uma hora antes
            long tamanho = Files.size(servidor.resolveSibling("ValnoDor-Plus.zip"));
            // Swapping "sistema" for "SISTEMA" keeps the entry length, and the next assert
            // confirms that the zip size is unchanged. Only the date can reveal the change.
            escreverZip(servidor.resolveSibling("ValnoDor-Plus.zip"), "ValnoDor.jar", "SISTEMA");
            assertEquals(tamanho, Files.size(servidor.resolveSibling("ValnoDor-Plus.zip")));
            // Backdating the local copy by one hour makes the served Last-Modified the newer one,
            // so the date differs while the size does not.
            Files.setLastModifiedTime(pastaInstalacao.resolve("ValnoDor-Plus.zip"),
                    FileTime.from(Instant.now().minus(1, ChronoUnit.HOURS)));
            executar(classpath, pastaInstalacao);
            assertEquals("SISTEMA", Files.readString(pastaInstalacao.resolve("ValnoDor.jar")));
        } finally {
            // stop(0) closes the HTTPS server without waiting for open exchanges.
            https.stop(0);
            ftp.stop();
        }

        // These checks look at the state left by all three runs.
        assertEquals("nova do servidor", Files.readString(instalacao.resolve("nova.jar")));
        assertTrue(Files.exists(instalacao.resolve("comum.jar")));
        assertFalse(Files.exists(instalacao.resolve("antiga.jar")));
        assertFalse(Files.exists(instalacao.resolve("nova.tmp")));
        assertFalse(Files.exists(pastaInstalacao.resolve("ValnoDor.jar.bpk")));
        // The properties file must hold this exact text, spaces around the equals sign included.
        assertTrue(Files.readString(pastaInstalacao.resolve("valnodor.properties")).contains("valnodor.updated = true"));
        // The updater zip must arrive byte for byte as served.
        assertArrayEquals(Files.readAllBytes(servidor.resolveSibling("Atualizador-2.0.zip")),
                Files.readAllBytes(pastaInstalacao.resolve("Atualizador-2.0.zip")));
    }

    /** O Principal numa JVM filha, na pasta de instalação; devolve a saída. */
    private static String executar(String classpath, Path pastaInstalacao) throws Exception {
        // Each run logs to its own file in the temp dir, outside the install folder the child
        // works in.
        Path log = Files.createTempFile(pastaInstalacao.getParent(), "atualizador", ".log");
        // The child gets this JVM's hosts-file and trust-store settings, so it resolves host names
        // and trusts certificates the same way.
        Process atualizador = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-cp", classpath,
                Principal.class.getName(), "ValnoDor-Plus.zip")
                .directory(pastaInstalacao.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Waits at most 90 seconds and kills a hung child. The log is read before the asserts, so
        // a failure message shows the child's output.
        boolean terminou = atualizador.waitFor(90, TimeUnit.SECONDS);
        if (!terminou) {
            atualizador.destroyForcibly();
        }
        String saida = Files.readString(log);
        assertTrue(terminou, "o atualizador não terminou sozinho\n" + saida);
        assertEquals(0, atualizador.exitValue(), saida);
        return saida;
    }

    /**
     * Packs every regular file under classes, with paths relative to it and '/' separators. The
     * result is a jar without a manifest, which is enough because the child starts with -cp and a
     * main class name.
     */
    private static Path empacotar(Path classes, Path jar) throws Exception {
        try (ZipOutputStream saida = new ZipOutputStream(Files.newOutputStream(jar));
                Stream<Path> arquivos = Files.walk(classes)) {
            for (Path arquivo : (Iterable<Path>) arquivos.filter(Files::isRegularFile)::iterator) {
                saida.putNextEntry(new ZipEntry(classes.relativize(arquivo).toString().replace(File.separatorChar, '/')));
                Files.copy(arquivo, saida);
            }
        }
        return jar;
    }

    /**
     * Writes a zip with a single entry. Files.newOutputStream truncates an existing file, which is
     * how the test replaces the served zip.
     */
    private static void escreverZip(Path zip, String entrada, String conteudo) throws Exception {
        try (ZipOutputStream saida = new ZipOutputStream(Files.newOutputStream(zip))) {
            saida.putNextEntry(new ZipEntry(entrada));
            saida.write(conteudo.getBytes(StandardCharsets.UTF_8));
        }
    }
}
