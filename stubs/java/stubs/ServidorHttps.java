package stubs;

import info.valnodor.valnodor.atualizador.Principal;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in dos servidores HTTPS crm-host.example e distribuicao.example (porta 443), que não
 * existem aqui: serve os arquivos de uma pasta. GET /sistema/&lt;nome&gt; devolve o arquivo com
 * Content-Length e Last-Modified; GET /api/v1/files-download?file=&lt;nome&gt; devolve o mesmo arquivo;
 * /sistema/.app-config é cifrado como a configuração remota (IV + AES/CBC, em Base64). O certificado
 * é o de stubs/certificado.p12, o mesmo que o programa usa como javax.net.ssl.trustStore.
 */
public class ServidorHttps {

    public static HttpsServer iniciar(File pasta) throws Exception {
        char[] senha = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        try (InputStream certificado = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            chaves.load(certificado, senha);
        }
        KeyManagerFactory gerenciador = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        gerenciador.init(chaves, senha);
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(gerenciador.getKeyManagers(), null, null);

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress(443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(contexto));
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            String nome = "";
            if (caminho.equals("/api/v1/files-download") && troca.getRequestURI().getQuery() != null) {
                nome = troca.getRequestURI().getQuery().replaceFirst("^file=", "");
            } else if (caminho.startsWith("/sistema/")) {
                nome = caminho.substring("/sistema/".length());
            }
            File arquivo = new File(pasta, nome);
            if (nome.isEmpty() || !arquivo.isFile()) {
                troca.sendResponseHeaders(404, -1);
                troca.close();
                return;
            }
            byte[] corpo = Files.readAllBytes(arquivo.toPath());
            if (nome.equals(".app-config")) {
                corpo = cifrar(corpo);
            }
            troca.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(arquivo.lastModified()).atOffset(ZoneOffset.UTC)));
            troca.sendResponseHeaders(200, corpo.length);
            troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
        return servidor;
    }

    private static byte[] cifrar(byte[] texto) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Principal.getValnoDorSecretKey().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] cifrado = cipher.doFinal(texto);
            byte[] conteudo = new byte[iv.length + cifrado.length];
            System.arraycopy(iv, 0, conteudo, 0, iv.length);
            System.arraycopy(cifrado, 0, conteudo, iv.length, cifrado.length);
            return Base64.getEncoder().encode(conteudo);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
