/*
 * Manages the system jar in the install folder (the working directory) around an update. The jar
 * is copied to a .bpk and the update zip is extracted over the folder. After that, the copy is
 * deleted on success or moved back over the jar on failure. Every path is built from
 * PASTA_LOCAL_APP, which is read once from user.dir when the class loads. A restore has something
 * to move only if backupArquivoExe ran earlier and removeExeBpk has not run since.
 */
package info.valnodor.valnodor.atualizador.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.ZoneId;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErpUtil {

    private static final Logger log = LoggerFactory.getLogger(ErpUtil.class);

    // Pasta do atualizador, onde ficam o sistema, a pasta lib e os arquivos baixados
    public static final String PASTA_LOCAL_APP = System.getProperty("user.dir") + File.separator;
    public static final String ERP_EXE = "ValnoDor.jar";

    public static final ZoneId UTC = ZoneId.of("UTC");
    public static final ZoneId AMERICA_SAO_PAULO = ZoneId.of("America/Sao_Paulo");

    /**
     * The backup sits next to the jar in the same folder, as ValnoDor.jar.bpk.
     */
    private static final String EXE_BPK = ERP_EXE + ".bpk";

    /**
     * Copia o executável do sistema antes da extração; na primeira instalação não há o que copiar.
     */
    public static void backupArquivoExe() throws IOException {
        File exe = new File(PASTA_LOCAL_APP + ERP_EXE);
        if (exe.exists()) {
            // copyFile overwrites any .bpk left by an earlier run.
            FileUtils.copyFile(exe, new File(PASTA_LOCAL_APP + EXE_BPK));
        }
    }

    /**
     * Extrai todas as entradas do zip na pasta do atualizador, substituindo os arquivos existentes.
     */
    public static void unZipFolder(Path zip) throws IOException {
        Path pasta = Paths.get(PASTA_LOCAL_APP);
        try (ZipFile arquivoZip = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entradas = arquivoZip.entries();
            while (entradas.hasMoreElements()) {
                ZipEntry entrada = entradas.nextElement();
                Path destino = pasta.resolve(entrada.getName());
                if (entrada.isDirectory()) {
                    Files.createDirectories(destino);
                } else {
                    // Parent folders are created even when the zip has no directory entry for
                    // them. For example, config/sistema.txt is written without a config/ entry.
                    Files.createDirectories(destino.getParent());
                    try (InputStream conteudo = arquivoZip.getInputStream(entrada)) {
                        // REPLACE_EXISTING lets the new jar overwrite the old one. A damaged zip
                        // throws IOException, possibly after some entries were already replaced,
                        // and restauraArquivoExe then recovers the jar from the .bpk.
                        Files.copy(conteudo, destino, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    public static void removeExeBpk() {
        // deleteQuietly returns without error when there is no .bpk, as on a first install.
        FileUtils.deleteQuietly(new File(PASTA_LOCAL_APP + EXE_BPK));
    }

    /**
     * Devolve a cópia do executável quando a extração falhou.
     */
    public static void restauraArquivoExe() {
        File bpk = new File(PASTA_LOCAL_APP + EXE_BPK);
        if (bpk.exists()) {
            try {
                // The move uses up the backup, so a second restore finds nothing. A failed move is
                // only logged, and the jar stays as it was.
                Files.move(bpk.toPath(), Paths.get(PASTA_LOCAL_APP + ERP_EXE), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                log.error("Erro ao restaurar o executável do sistema, motivo:");
                log.error(ExceptionUtils.getStackTrace(ex));
            }
        }
    }
}
