/*
 * Wraps an Apache Commons Net FTP session for the updater. A constructor takes host and port, and
 * optionally the login, from ErpConfig; open connects and logs in, listLibFolder and downloadFile
 * use the session, and disconnect closes it. The connected flag is set only by a successful login
 * and gates the later calls, which otherwise return an empty list or false. Downloads land in a
 * .tmp file beside the target, which is then copied over the target with the remote timestamp,
 * while a copy-stream listener drives the static progress widgets of Atualizador.
 */
package info.valnodor.valnodor.atualizador.util;

import info.valnodor.valnodor.atualizador.exceptions.ExcecaoAtualizador;
import info.valnodor.valnodor.atualizador.views.Atualizador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.text.DecimalFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClienteFTP {

    private static final Logger log = LoggerFactory.getLogger(ClienteFTP.class);

    public FTPClient ftp;
    private String host;
    private String user;
    private String password;
    private String fileName;
    private int port;
    private int fileSize;
    private boolean connected = false;
    DecimalFormat df = new DecimalFormat("#,##0.00");

    /**
     * ErpConfig.init must have run first; an absent port property makes Integer.parseInt throw
     * here.
     */
    public ClienteFTP() {
        this.host = ErpConfig.getProperty(ErpConfig.FTP_NAME);
        this.user = ErpConfig.getProperty(ErpConfig.FTP_USER);
        this.port = Integer.parseInt(ErpConfig.getProperty(ErpConfig.FTP_PORT));
        this.password = ErpConfig.getProperty(ErpConfig.FTP_PASSWORD);

    }

    public ClienteFTP(String username, String password) {
        this.host = ErpConfig.getProperty(ErpConfig.FTP_NAME);
        this.user = username;
        this.port = Integer.parseInt(ErpConfig.getProperty(ErpConfig.FTP_PORT));
        this.password = password;
    }

    public void open() throws Exception {
        try {
            ftp = new FTPClient();
            ftp.connect(host, port);

            int reply = ftp.getReplyCode();

            // A non-positive greeting aborts before login, and the socket is closed before the
            // error is wrapped into ExcecaoAtualizador.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                throw new IOException("Conexão recusada pelo FTP: " + reply);
            }

            connected = ftp.login(user, password);
            if (!connected) {
                ftp.disconnect();
                throw new IOException("Login recusado pelo FTP: " + user);
            }
            // Binary type keeps jar and zip bytes free of line-ending translation, and passive
            // mode has the client open the data connection. The listener is attached here, so
            // progress is reported only for transfers on a session opened by this method.
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            ftp.setCopyStreamListener(streamListener);
            ftp.setBufferSize(8192);
        } catch (Exception ex) {
            throw new ExcecaoAtualizador("Problemas ao iniciar a conexão com o FTP", ex);
        }
    }

    public List<String> listLibFolder() throws Exception {
        try {
            if (connected) {
                // Changes the session's working directory, so relative paths in later calls
                // resolve under /lib.
                ftp.changeWorkingDirectory("/lib");
                FTPFile[] listFiles = ftp.listFiles(".", ftpFile -> ftpFile.isFile() && ftpFile.getName().endsWith(".jar"));
                List<FTPFile> files = Arrays.asList(listFiles);


                return files.stream().map(file -> file.getName()).collect(Collectors.toList());
            }
        } catch (Exception ex) {
            throw new ExcecaoAtualizador("Problemas ao listar arquivos", ex);
        }

        return new ArrayList<String>();
    }

    public boolean downloadFile(String remoteFilePath, String localFilePath) throws Exception {
        return downloadFile(remoteFilePath, new File(localFilePath));
    }

    public boolean downloadFile(String remoteFilePath, File localFilePath) throws Exception {
        boolean baixado = false;
        if (connected) {
            try {
                // Target /app/lib/core.jar gives temp /app/lib/core.tmp, so a transfer that fails
                // never writes into the target path itself.
                File tempFile = new File(localFilePath.getParent() + File.separator + FilenameUtils.getBaseName(localFilePath.getPath()) + ".tmp");

                FTPFile[] files = ftp.listFiles(remoteFilePath);

                SwingUtilities.invokeLater(() -> {
                    Atualizador.jpbProgress.setIndeterminate(false);
                    Atualizador.jpbProgress.setValue(0);
                });

                long lastModified = 0;
                // A single file path lists one entry; fileSize and fileName are fields because the
                // stream listener, not this loop, reads them for progress.
                for (FTPFile file : files) {

                    this.fileSize = (int) file.getSize();
                    this.fileName = localFilePath.getName();

                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        if (!ftp.retrieveFile(remoteFilePath, fos)) {
                            throw new IOException("Transferência recusada pelo FTP: " + ftp.getReplyString());
                        }
                    }

                    // With an empty listing nothing is retrieved and the temp file never exists,
                    // so setting its time below throws and the call ends in ExcecaoAtualizador.
                    lastModified = file.getTimestamp().getTimeInMillis();
                }

                Instant instant = Instant.ofEpochMilli(lastModified);
                Files.setLastModifiedTime(tempFile.toPath(), FileTime.from(instant));
                // The true argument preserves the date, so the target keeps the remote timestamp
                // just set on the temp file.
                FileUtils.copyFile(tempFile, localFilePath, true);

                SwingUtilities.invokeLater(() -> {
                    Atualizador.jpbProgress.setIndeterminate(false);
                });

                FileUtils.deleteQuietly(tempFile);
                baixado = true;
            } catch (Exception ex) {
                throw new ExcecaoAtualizador("Problemas ao baixar arquivos", ex);
            }
        } else {
            log.info("FTP não conectado!");
        }

        return baixado;

    }

    CopyStreamAdapter streamListener = new CopyStreamAdapter() {

        @Override
        public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
            // this method will be called everytime some bytes are transferred
            double rec = (int) totalBytesTransferred / 1048576.0;
            // Both sides are in megabytes, so the ratio equals the byte ratio: 1048576 of 4194304
            // bytes gives 1.0 of 4.0, then 100.00/4 = 25.00 and "25%"; a fileSize of 0 yields 0.
            double finalLengthFile = fileSize / 1048576.0;
            BigDecimal porcentagem = CalcUtil.getPorcentagemBigDecimal(new BigDecimal(rec), new BigDecimal(finalLengthFile));
            final String porcentagemFormatada = new DecimalFormat("#,##0").format(porcentagem) + "%";

            SwingUtilities.invokeLater(() -> {
                Atualizador.jpbProgress.setValue(porcentagem.intValue());
                Atualizador.jlProgressoMensagem.setText("Baixando " + fileName + ", aguarde...");
                Atualizador.jlProgressoPorcentagem.setText(porcentagemFormatada);
            });
        }
    };

    public void disconnect() {
        // An IOException from logout or disconnect is swallowed; the connected flag and the ftp
        // field keep their values.
        if (connected) {
            try {
                ftp.logout();
                ftp.disconnect();
            } catch (IOException f) {
                // falhas ao encerrar a conexão são ignoradas
            }
        }
    }
}
