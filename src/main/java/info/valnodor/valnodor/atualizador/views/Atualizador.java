/*
 * Runs a four-step update of the locally installed system inside an undecorated progress window.
 * The constructor reads the command-line arguments into the archive name and restart flag and
 * creates the worker. The worker starts when the window opens. On its background thread it syncs
 * the lib jars with the FTP server and downloads the system archive when the remote copy is newer
 * or a different size. It then unzips the archive with a backup of the executable, checks the
 * result, may launch the system, and checks whether the updater's own archive needs replacing. The
 * static labels and progress bar are the shared display: this worker and other code write to them
 * through static fields and setters, and done() ends the process with System.exit unless
 * relaunching the updater fails.
 */
package info.valnodor.valnodor.atualizador.views;

import info.valnodor.valnodor.atualizador.Principal;
import info.valnodor.valnodor.atualizador.components.EPanel;
import info.valnodor.valnodor.atualizador.exceptions.ExcecaoAtualizador;
import info.valnodor.valnodor.atualizador.services.CrmService;
import info.valnodor.valnodor.atualizador.util.ClienteFTP;
import info.valnodor.valnodor.atualizador.util.ErpProp;
import info.valnodor.valnodor.atualizador.util.ErpUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Atualizador extends JFrame {

    private static final Logger log = LoggerFactory.getLogger(Atualizador.class);
    /**
     * Shared drag anchor for the undecorated window: mousePressed stores the cursor offset inside
     * the frame and mouseDragged moves the frame by the difference from it.
     */
    private static final Point point = new Point();
    /**
     * Name of the system archive, chosen in the constructor; the same string is the URL suffix,
     * the FTP file name and the local file name under PASTA_LOCAL_APP.
     */
    private String ZIP = null;
    /**
     * Updater archive name, used for its URL, for the local file compared against it and as the
     * -zip argument handed to UnZip.jar.
     */
    private final String ATUALIZADOR_ZIP = "Atualizador-2.0.zip";
    /**
     * Set when any argument contains "restart"; only then does iniciarErpValnoDor start the system
     * jar.
     */
    private boolean RESTART = false;
    /**
     * Created once in the constructor, executed from formWindowOpened and cancelled from sair.
     */
    private SwingWorker worker = null;

    public Atualizador(String... args) {
        // Must run first, since it creates the static labels and the progress bar that the worker
        // writes to.
        initComponents();
        this.setTitle("ValnoDor - Atualizador " + Principal.getVersao());

        // Define o Favicon
        URL url = this.getClass().getResource("/images/icons8_update_left_rotation_90px.png");
        Image imagemTitulo = Toolkit.getDefaultToolkit().getImage(url);
        this.setIconImage(imagemTitulo);

        // The frame has no title bar, so these two listeners give it click-and-drag moving.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                point.x = e.getX();
                point.y = e.getY();
            }

        });

        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                // Example: frame at (100,100), press at (10,5), drag event at (30,15) gives a new
                // location of (100+30-10, 100+15-5) = (120,110).
                setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
            }
        });

        List<String> params = Arrays.asList(args);

        // The first argument containing "valnodor" in any case is used verbatim, prefix included,
        // as the archive name; with no such argument, or no arguments at all, the default name is
        // used.
        Optional<String> optZip = params.stream().filter(p -> p.toLowerCase().contains("valnodor")).findFirst();
        ZIP = optZip.isPresent() ? optZip.get() : "ValnoDor-Plus.zip";

        // A contains check, so any argument with "restart" anywhere in it, in any case, turns the
        // flag on.
        RESTART = params.stream().filter(p -> p.toLowerCase().contains("restart")).findFirst().isPresent();

        // The worker is only built here; it runs once the window has opened.
        worker = new ExecutaEtapas();
    }

    /**
     * Background sequence whose Boolean result tells done() what to do: true only when a new
     * updater archive was fetched and must be unpacked by UnZip.jar; false after extraction
     * failure or when the updater is current. Thrown exceptions reach done() through get().
     */
    class ExecutaEtapas extends SwingWorker<Boolean, Void> {

        @Override
        protected Boolean doInBackground() throws Exception {

            // Alteramos a propiedade 'valnodor.updated' antes de iniciar o atualizador de
            // jar principal
            Principal.EProp.setProp(ErpProp.VALNODOR_UPDATED, "true");

            // Clears any percentage text left from earlier steps.
            Atualizador.jlProgressoPorcentagem.setText("");

            // Resets the bar to zero and switches it to indeterminate mode.
            SwingUtilities.invokeLater(() -> {
                Atualizador.jpbProgress.setValue(0);
                Atualizador.jpbProgress.setIndeterminate(true);
            });

            /*
             * --------------------------------------------------------------
             * ETAPA 1 - Verifica alterações de bibliotecas na pasta /lib
             * --------------------------------------------------------------
             */
            ClienteFTP ftpServer = new ClienteFTP();
            // This connection serves only the lib step and is closed after the jar downloads; step
            // 2 reopens it.
            ftpServer.open();

            // PASTA_LOCAL_APP is joined to "lib" by plain concatenation, so the prefix must
            // already end with a separator.
            Path pastaLib = Paths.get(ErpUtil.PASTA_LOCAL_APP + "lib");

            // Se não existe diretório local, criamos a pasta lib
            if (!Files.exists(pastaLib)) {
                // The folder must exist before listarArquivosNaPasta runs, because File.listFiles
                // returns null for a missing directory and the loop there would throw.
                Files.createDirectories(pastaLib);
            }

            // Lista Arquivos JAR da pasta /lib FTP
            List<String> libs = ftpServer.listLibFolder();
            // A copy, because the full remote list is needed again after the downloads to decide
            // which local jars to delete.
            List<String> libsParaBaixar = new ArrayList<>(libs);

            // Holds bare file names, not paths, so they compare directly with the names from the
            // FTP listing.
            List<String> arquivos = new ArrayList<>();
            // Filtra arquivos locais da pasta ./lib
            Atualizador.listarArquivosNaPasta(".*\\.jar", pastaLib.toFile(), arquivos);

            // Lista clonada, para exluir após a manipulação
            List<String> arquivosParaExcluir = new ArrayList<>(arquivos);

            // Mantém apenas as bibliotecas que ainda não existem localmente
            libsParaBaixar.removeAll(arquivos);

            // Verifica se tem novas bibliotecas na pasta Lib
            Atualizador.jlProgressoMensagem.setText("Verificando bibliotecas do sistema, aguarde...");

            // Example: remote [a.jar, b.jar] and local [b.jar, c.jar] download only a.jar here;
            // c.jar is deleted further down.
            for (String arquivoJar : libsParaBaixar) {
                Path libParaBaixar = Paths.get(ErpUtil.PASTA_LOCAL_APP + "lib" + File.separator + arquivoJar);

                // File names from the server are joined into a path. A name such as "../x.jar", or
                // an empty name that resolves to lib itself, fails this check and is skipped with
                // a warning.
                if (!isDentroDaPasta(pastaLib, libParaBaixar)) {
                    Atualizador.log.warn("Biblioteca ignorada, caminho fora da pasta lib: {}", arquivoJar);
                    continue;
                }

                // Re-checks the disk, so a jar present locally but not listed by the regex filter
                // is not fetched again.
                if (!Files.exists(libParaBaixar)) {
                    ftpServer.downloadFile(arquivoJar, libParaBaixar.toFile());
                }
            }

            ftpServer.disconnect();

            // What remains are local jars the server no longer lists; with an empty remote
            // listing, every local jar would be deleted.
            arquivosParaExcluir.removeAll(libs);

            // Exclui lib .jar antiga e arquivos .tmp
            arquivosParaExcluir.forEach(file -> {
                // deleteQuietly ignores failures, so a jar that cannot be removed stays in place
                // and the step continues.
                FileUtils.deleteQuietly(new File(ErpUtil.PASTA_LOCAL_APP + "lib" + File.separator + file));
            });

            List<String> arquivosTmp = new ArrayList<>();
            // Listed only after the downloads finish, so any .tmp file in lib at that point is
            // removed.
            Atualizador.listarArquivosNaPasta(".*\\.tmp", pastaLib.toFile(), arquivosTmp);

            arquivosTmp.forEach(file -> {
                FileUtils.deleteQuietly(new File(ErpUtil.PASTA_LOCAL_APP + "lib" + File.separator + file));
            });

            /*
             * -------------------------------------------------------
             * ETAPA 2 - Baixar Aquivo de atualização do ValnoDor
             * -------------------------------------------------------
             */
            Atualizador.jlEtapa.setText("Etapa 2/4");
            Atualizador.log.info("Verificando arquivos de atualização");

            // This connection is used only to read the Last-Modified and Content-Length headers;
            // the archive itself is downloaded over FTP.
            URL url = new URL("https://distribuicao.example/sistema/" + ZIP);
            URLConnection arquivoZip = url.openConnection();

            // getLastModified returns 0 when the header is absent. The date then falls at the
            // epoch and never counts as newer, so only the size comparison can trigger a download.
            long lastModified = arquivoZip.getLastModified();
            Instant instant = Instant.ofEpochMilli(lastModified);
            // The timestamp is moved into the São Paulo zone so its wall-clock time can be
            // compared with the local file's time in that same zone.
            ZonedDateTime localDateTime = ZonedDateTime.ofInstant(instant, ErpUtil.UTC)
                    .withZoneSameInstant(ErpUtil.AMERICA_SAO_PAULO);

            ftpServer.open();
            // getContentLength is an int and is -1 when unknown. Any size mismatch, that one
            // included, forces a download.
            if (isPrecisaBaixarArquivoZipFTP(localDateTime, arquivoZip.getContentLength())) {
                Atualizador.log.info("Necessário baixar atualizações novamente.");

                // Arquivo Zip local do FTP
                File arquivoZipLocal = new File(ErpUtil.PASTA_LOCAL_APP + ZIP);
                // Saved to the same path that isPrecisaBaixarArquivoZipFTP inspects on the next
                // run.
                ftpServer.downloadFile(ZIP, arquivoZipLocal.getPath());
            }
            ftpServer.disconnect();

            /*
             * ----------------------------------------
             * ETAPA 3 - Descompactar aquivos ValnoDor
             * ----------------------------------------
             */
            Atualizador.jlEtapa.setText("Etapa 3/4");

            Atualizador.log.info("Descompactando arquivos de atualização");
            Atualizador.jlProgressoPorcentagem.setText("");
            Atualizador.jpbProgress.setValue(0);
            // Extraction has no measurable progress, so the bar goes back to indeterminate.
            Atualizador.jpbProgress.setIndeterminate(true);
            Atualizador.jlProgressoMensagem.setText("Descompactando arquivos de instalação, aguarde...");
            try {
                // The executable is backed up before unzipping so restauraArquivoExe can put it
                // back if extraction fails. The backup is removed only after a successful unzip.
                ErpUtil.backupArquivoExe();
                ErpUtil.unZipFolder(Paths.get(ErpUtil.PASTA_LOCAL_APP + ZIP));
                Atualizador.jlProgressoMensagem.setText("Arquivos descompactados com sucesso.");
                ErpUtil.removeExeBpk();
            } catch (Exception ex) {
                // On any extraction error the old executable is restored and the user is shown the
                // stack trace. Returning false makes done() exit the process without touching the
                // updater.
                ErpUtil.restauraArquivoExe();
                JOptionPane.showMessageDialog(null,
                        "Problemas ao extrair arquivos do sistema, motivo:\n" + ExceptionUtils.getStackTrace(ex));
                return false;
            }

            /*
             * --------------------------------------------------
             * ETAPA 4 - Verificando arquivos pós atualização
             * --------------------------------------------------
             */
            Atualizador.log.info("Verificação de arquivos pós extração");
            Atualizador.jlProgressoMensagem.setText("Validando arquivos, aguarde...");

            Atualizador.jlEtapa.setText("Etapa 4/4");
            // The archive must have produced the system executable; a missing file raises
            // ExcecaoAtualizador, which done() reports through its generic error dialog.
            Path arquivoExe = Paths.get(ErpUtil.PASTA_LOCAL_APP + ErpUtil.ERP_EXE);
            if (!Files.exists(arquivoExe)) {
                throw new ExcecaoAtualizador("Executavel do sistema não encontrado!", new Exception(""));
            }

            // Integer division truncates to whole megabytes, e.g. 52,428,800 bytes becomes 50 MB.
            // Sizes under 1 MB, and an unknown length of -1, become 0.
            long tamanhoZipMegabytes = (arquivoZip.getContentLength() / 1024) / 1024; // Convertendo bytes para
                                                                                      // megabytes
            long tamanhoExeMegabytes = ((Files.size(arquivoExe) / 1024) / 1024); // Convertendo bytes para megabytes

            // Example: a 50 MB archive with a 48 MB executable throws, while an executable of 50
            // MB or more passes.
            if (tamanhoZipMegabytes > tamanhoExeMegabytes) {
                throw new ExcecaoAtualizador("Executavel do sistema corrompido!", new Exception(""));
            }

            Atualizador.jlProgressoMensagem.setText("Abrindo ValnoDor, finalizando operações...");
            // Starts the system only when RESTART is set; the updater check below runs either way.
            iniciarErpValnoDor();

            URL urlAtualizador = new URL("https://distribuicao.example/sistema/" + ATUALIZADOR_ZIP);
            URLConnection atualizadorZip = urlAtualizador.openConnection();

            // As in step 2, a missing Last-Modified header yields the epoch.
            long atualizadorZipLastModified = atualizadorZip.getLastModified();
            Instant instantAtualizadorZip = Instant.ofEpochMilli(atualizadorZipLastModified);
            // The updater timestamp is placed directly in the São Paulo zone, and
            // withZoneSameLocal to that same zone leaves it unchanged.
            ZonedDateTime localDateTimeAtualizadorZip = ZonedDateTime
                    .ofInstant(instantAtualizadorZip, ErpUtil.AMERICA_SAO_PAULO)
                    .withZoneSameLocal(ErpUtil.AMERICA_SAO_PAULO);

            // True when the local updater archive is missing, when the dates differ in any way or
            // when the sizes differ.
            if (isPrecisaBaixarAtualizadorFTP(localDateTimeAtualizadorZip, atualizadorZip.getContentLength())) {

                log.info("Necessário baixar Atualizador-2.0");
                Atualizador.jlProgressoMensagem.setText("Obtendo nova versão do atualizador, aguarde...");

                // Inicia serviço de download do atualizador
                CrmService crmService = new CrmService();
                // After the download, returning true makes done() hand control to UnZip.jar.
                crmService.downloadAtualizador();

                return true;
            }

            // Nothing left to do; done() will simply exit the process.
            return false;
        }

        /**
         * Runs on the event thread after doInBackground ends. Every successful path ends the JVM,
         * so the window stays open only after an error dialog or a cancellation.
         */
        @Override
        protected void done() {
            try {
                // get() rethrows a background failure wrapped in ExecutionException, or throws
                // CancellationException when sair cancelled the worker.
                boolean isDecompactarAtualizador = get();

                if (isDecompactarAtualizador) {
                    try {
                        // Uses the java binary of the running JVM, so UnZip.jar starts under the
                        // same Java installation.
                        String javaBin = System.getProperty("java.home")
                                + File.separator + "bin"
                                + File.separator + "java";

                        ArrayList<String> command = new ArrayList<>();
                        command.add(javaBin);
                        command.add("-jar");
                        // UnZip.jar is expected to sit directly in the application folder.
                        command.add(ErpUtil.PASTA_LOCAL_APP + "UnZip.jar");

                        // Parâmetros
                        command.add("-zip=\"./" + ATUALIZADOR_ZIP + "\"");
                        command.add("-r"); // Reiniciar

                        ProcessBuilder builder = new ProcessBuilder(command);
                        // start() does not wait for the child process; this JVM exits right away
                        // so its files can be replaced.
                        builder.start();

                        System.exit(0);
                    } catch (Exception ex) {
                        log.error("Erro ao iniciar UnZip.jar");
                        log.error(ExceptionUtils.getStackTrace(ex));

                        // If the launch fails, the error is shown and the updater window stays
                        // open.
                        JOptionPane.showMessageDialog(null,
                                "Erro ao descompactar atualizador, motivo:\n" + ex.getMessage(), "Erro ao reiniciar",
                                JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    System.exit(0);
                }
            } catch (CancellationException ex) {
                Atualizador.log.warn("Ações canceladas pelo usuário");
            } catch (Exception ex) {
                log.error("Problemas com o atualizador, contate o suporte");
                log.error(ExceptionUtils.getStackTrace(ex));

                JOptionPane.showMessageDialog(null,
                        "Problemas com o atualizador, contate o suporte!\n" + ExceptionUtils.getMessage(ex));
            }
        }
    }

    /**
     * Realiza o filtro de arquivos a partir de expressão regular
     * 
     * @param regexPadrao
     * @param pasta
     * @param lista
     */
    public static void listarArquivosNaPasta(String regexPadrao, File pasta, List<String> lista) {

        // String.matches must match the whole file name, so ".*\\.jar" accepts "a.jar" but not
        // "a.jar.tmp". listFiles returns null when the folder is absent or not a directory, which
        // would throw here.
        for (File f : pasta.listFiles()) {
            if (f.isFile() && f.getName().matches(regexPadrao)) {
                lista.add(f.getName());
            }
        }
    }

    /**
     * Both paths are made absolute and normalized, so ".." segments are resolved before comparing.
     * Path.startsWith compares whole name elements, so "lib2/x.jar" is not inside "lib", and the
     * folder itself counts as outside.
     */
    private static boolean isDentroDaPasta(Path pasta, Path arquivo) {
        Path base = pasta.toAbsolutePath().normalize();
        Path alvo = arquivo.toAbsolutePath().normalize();
        return alvo.startsWith(base) && !alvo.equals(base);
    }

    /**
     * Reports that the system archive must be fetched when the local copy is missing, when the
     * remote time is strictly later, or when the sizes differ.
     */
    private boolean isPrecisaBaixarArquivoZipFTP(ZonedDateTime dataModificacaoUrl, long tamanhoArquivoUrl)
            throws Exception {

        Path file = Paths.get(ErpUtil.PASTA_LOCAL_APP + ZIP);

        if (Files.exists(file)) {
            BasicFileAttributes arquivoLocalAtributos = Files.readAttributes(file, BasicFileAttributes.class);
            // The local modification time is expressed in the same zone as the remote time passed
            // in by the caller.
            ZonedDateTime dataMoficacaoLocal = ZonedDateTime.ofInstant(arquivoLocalAtributos.lastModifiedTime().toInstant(),
                    ErpUtil.AMERICA_SAO_PAULO);

            // withSecond(0) zeroes only the seconds field; any sub-second part remains and still
            // takes part in the comparison.
            LocalDateTime comparaDataUrl = dataModificacaoUrl.toLocalDateTime().withSecond(0);
            LocalDateTime comparaDataLocal = dataMoficacaoLocal.toLocalDateTime().withSecond(0);

            // Example: remote 10:15:40.000 and local 10:15:05.000 both become 10:15:00.000, so the
            // dates do not trigger a download; equal sizes then give false.
            return (comparaDataUrl.isAfter(comparaDataLocal) || (arquivoLocalAtributos.size() != tamanhoArquivoUrl));
        }

        return true;
    }

    /**
     * Unlike the archive check, this one requires exact equality. A remote date that is older, not
     * just newer, also reports that the updater must be downloaded.
     */
    private boolean isPrecisaBaixarAtualizadorFTP(ZonedDateTime dataModificacaoUrl, long tamanhoArquivoUrl)
            throws Exception {

        Path file = Paths.get(ErpUtil.PASTA_LOCAL_APP + ATUALIZADOR_ZIP);

        if (Files.exists(file)) {
            BasicFileAttributes arquivoLocalAtributos = Files.readAttributes(file, BasicFileAttributes.class);

            // Compared against the remote Content-Length, which is -1 when the server omits it.
            boolean isTamanhoIgual = (arquivoLocalAtributos.size() == tamanhoArquivoUrl);

            ZonedDateTime dataMoficacaoLocal = ZonedDateTime.ofInstant(arquivoLocalAtributos.lastModifiedTime().toInstant(),
                    ErpUtil.AMERICA_SAO_PAULO);

            LocalDateTime comparaDataUrl = dataModificacaoUrl.toLocalDateTime().withSecond(0);
            LocalDateTime comparaDataLocal = dataMoficacaoLocal.toLocalDateTime().withSecond(0);

            // Uses the same seconds zeroing as the archive check, with any sub-second part kept.
            boolean isDataModificacaoIgual = comparaDataUrl.isEqual(comparaDataLocal);

            // These diagnostics go to standard output, not to the logger.
            System.out.println(String.format("Data modif. Local %s - Data modif. URL %s", comparaDataLocal, comparaDataUrl));
            System.out.println("isDataModificacaoIgual: " + isDataModificacaoIgual);

            System.out.println(String.format("Tamanho Local %s - Tamanho URL %s", arquivoLocalAtributos.size(), tamanhoArquivoUrl));
            System.out.println("isTamanhoIgual: " + isTamanhoIgual);

            // Example: same minute but local 1,200 bytes against remote 1,250 gives true.
            boolean isPrecisaAtualizar = !isDataModificacaoIgual || !isTamanhoIgual;

            System.out.println("Precisa atualizar: " + isPrecisaAtualizar);

            return isPrecisaAtualizar;
        }

        return true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        jLabel6 = new JLabel();
        jbMinimizar = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel8 = new JLabel();
        jlVersaoInfo = new JLabel();
        jLabel5 = new JLabel();
        jbFechar = new JButton();
        jPanel1 = new JPanel();
        jlProgressoMensagem = new JLabel();
        jpbProgress = new JProgressBar();
        jlProgressoPorcentagem = new JLabel();
        ePanel1 = new EPanel();
        jlEtapa = new JLabel();

        // EXIT_ON_CLOSE ends the JVM if the window is closed by the system; the custom close
        // button goes through sair instead.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setBackground(new Color(34, 38, 47));
        setMaximumSize(new Dimension(555, 250));
        setMinimumSize(new Dimension(555, 250));
        // The undecorated frame has no native title bar, which is why dragging, minimizing and
        // closing are supplied by this class.
        setUndecorated(true);
        setPreferredSize(new Dimension(555, 250));
        // Opening the window is what starts the worker.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // CardLayout holds the single card that fills the frame.
        getContentPane().setLayout(new CardLayout());

        jPanel3.setBackground(new Color(34, 38, 47));
        jPanel3.setBorder(BorderFactory.createLineBorder(new Color(128, 135, 151)));
        jPanel3.setMinimumSize(new Dimension(0, 0));
        jPanel3.setLayout(new BorderLayout());

        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
        jPanel2.setMinimumSize(new Dimension(0, 0));
        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(145, 145));
        jPanel2.setLayout(new AbsoluteLayout());

        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/images/icons8_update_left_rotation_90px.png"))); // NOI18N
        // AbsoluteLayout places each component at fixed x, y, width and height values; -1 keeps
        // the preferred size.
        jPanel2.add(jLabel6, new AbsoluteConstraints(60, 50, 90, 80));

        jbMinimizar.setBackground(new Color(34, 38, 47));
        jbMinimizar.setFont(new Font("Arial Rounded MT Bold", 0, 18)); // NOI18N
        jbMinimizar.setForeground(new Color(255, 255, 255));
        jbMinimizar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_subtract_15px_1.png"))); // NOI18N
        jbMinimizar.setBorder(null);
        jbMinimizar.setBorderPainted(false);
        jbMinimizar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbMinimizar.setFocusPainted(false);
        jbMinimizar.setFocusable(false);
        jbMinimizar.setPreferredSize(new Dimension(40, 40));
        jbMinimizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbMinimizarActionPerformed(evt);
            }
        });
        jPanel2.add(jbMinimizar, new AbsoluteConstraints(470, 0, 40, 40));

        jLabel1.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        jPanel2.add(jLabel1, new AbsoluteConstraints(0, 0, 30, 30));

        jLabel2.setFont(new Font("Segoe UI Symbol", 0, 14)); // NOI18N
        jLabel2.setForeground(new Color(255, 255, 255));
        jLabel2.setText("<html>Enquanto o atualizador estiver em execução não o feche ou tente abrir o sistema.");
        jPanel2.add(jLabel2, new AbsoluteConstraints(160, 80, 360, 40));

        jLabel8.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        jLabel8.setForeground(new Color(255, 255, 255));
        jLabel8.setText("Executando atualizações");
        jPanel2.add(jLabel8, new AbsoluteConstraints(160, 50, 230, -1));

        jlVersaoInfo.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jlVersaoInfo.setForeground(new Color(255, 255, 255));
        jlVersaoInfo.setText("ValnoDor - Atualizador");
        jPanel2.add(jlVersaoInfo, new AbsoluteConstraints(30, 0, 240, 30));

        jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel5.setIcon(new ImageIcon(getClass().getResource("/images/splash-loading-background.png"))); // NOI18N
        jLabel5.setVerticalAlignment(SwingConstants.TOP);
        jPanel2.add(jLabel5, new AbsoluteConstraints(0, 0, 530, 150));

        jbFechar.setBackground(new Color(34, 38, 47));
        jbFechar.setFont(new Font("Arial Rounded MT Bold", 0, 18)); // NOI18N
        jbFechar.setForeground(new Color(255, 255, 255));
        jbFechar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_close_15px_2.png"))); // NOI18N
        jbFechar.setBorder(null);
        jbFechar.setBorderPainted(false);
        jbFechar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbFechar.setFocusPainted(false);
        jbFechar.setFocusable(false);
        jbFechar.setPreferredSize(new Dimension(40, 40));
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel2.add(jbFechar, new AbsoluteConstraints(510, 0, 40, 40));

        jPanel3.add(jPanel2, BorderLayout.PAGE_START);

        jPanel1.setBackground(new Color(15, 19, 28));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(25, 15, 15, 15));
        jPanel1.setForeground(new Color(34, 38, 47));
        jPanel1.setLayout(new AbsoluteLayout());

        jlProgressoMensagem.setForeground(new Color(210, 214, 218));
        jlProgressoMensagem.setText("Verificando arquivos para instalação, aguarde...");
        jPanel1.add(jlProgressoMensagem, new AbsoluteConstraints(21, 31, 445, -1));

        // The bar starts indeterminate until a step reports measurable progress.
        jpbProgress.setIndeterminate(true);
        jpbProgress.setPreferredSize(new Dimension(146, 10));
        jPanel1.add(jpbProgress, new AbsoluteConstraints(21, 53, 507, -1));

        jlProgressoPorcentagem.setForeground(new Color(255, 255, 255));
        jlProgressoPorcentagem.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.add(jlProgressoPorcentagem, new AbsoluteConstraints(472, 31, 56, 20));

        ePanel1.setBackground(new Color(54, 60, 72));
        ePanel1.setForeground(new Color(34, 38, 47));

        jlEtapa.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jlEtapa.setForeground(new Color(255, 255, 255));
        jlEtapa.setHorizontalAlignment(SwingConstants.CENTER);
        jlEtapa.setText("Etapa 1/4");

        GroupLayout ePanel1Layout = new GroupLayout(ePanel1);
        ePanel1.setLayout(ePanel1Layout);
        ePanel1Layout.setHorizontalGroup(ePanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(ePanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jlEtapa, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
                        .addContainerGap()));
        ePanel1Layout
                .setVerticalGroup(ePanel1Layout.createParallelGroup(Alignment.LEADING).addComponent(jlEtapa, Alignment.TRAILING,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // Holds the step label at the bottom right, below the progress bar.
        jPanel1.add(ePanel1, new AbsoluteConstraints(430, 70, -1, 20));

        jPanel3.add(jPanel1, BorderLayout.CENTER);

        getContentPane().add(jPanel3, "card2");

        // pack sizes the frame to the fixed 555x250 preferred size before it is centered on the
        // screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void jbMinimizarActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jbMinimizarActionPerformed
        // Minimizes the frame; the worker keeps running.
        this.setState(JFrame.ICONIFIED);
    }// GEN-LAST:event_jbMinimizarActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jbFecharActionPerformed
        // Closing always asks for confirmation first.
        sair();
    }// GEN-LAST:event_jbFecharActionPerformed

    private void formWindowOpened(WindowEvent evt) {// GEN-FIRST:event_formWindowOpened
        // A SwingWorker can run only once, so only the first windowOpened event starts work.
        worker.execute();
    }// GEN-LAST:event_formWindowOpened

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private EPanel ePanel1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JButton jbFechar;
    private JButton jbMinimizar;
    /**
     * These components are public and static so the worker and other classes can update them. Each
     * new frame instance reassigns them in initComponents.
     */
    public static JLabel jlEtapa;
    public static JLabel jlProgressoMensagem;
    public static JLabel jlProgressoPorcentagem;
    private JLabel jlVersaoInfo;
    public static JProgressBar jpbProgress;

    // End of variables declaration//GEN-END:variables

    public static void setMensagem(String txt) {
        // Lets code without a frame reference change the status text. It requires a frame to have
        // been built first, or the static field is still null.
        jlProgressoMensagem.setText(txt);
    }

    public static void setPorcentagem(String txt) {
        jlProgressoPorcentagem.setText(txt);
    }

    /**
     * Example: 2 shows "Etapa 2/4". The value is not range-checked.
     */
    public static void setEtapa(int etapa) {
        jlEtapa.setText("Etapa " + etapa + "/4");
    }

    /**
     * Does nothing unless RESTART is set. The child process is not awaited, and a launch error is
     * only shown in a dialog while the update flow continues.
     */
    private void iniciarErpValnoDor() {
        // Inicia o arquivo .jar principal do sistema
        if (RESTART) {
            // Inicializa através do comando do sistema
            try {
                String javaBin = System.getProperty("java.home")
                        + File.separator + "bin"
                        + File.separator + "java";

                ArrayList<String> command = new ArrayList<>();
                command.add(javaBin);
                command.add("-jar");
                command.add(ErpUtil.PASTA_LOCAL_APP + ErpUtil.ERP_EXE);

                ProcessBuilder builder = new ProcessBuilder(command);
                builder.start();

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Erro ao reiniciar sistema, motivo:\n" + ex.getMessage(),
                        "Erro ao reiniciar", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    //
    // Fecha o aplicativo se o usuário confirmar
    //
    private void sair() {
        // The dialog is modal on the event thread, while the worker keeps running until the user
        // answers.
        int reply = JOptionPane.showConfirmDialog(this, "Deseja realmente fechar o atualizador?", "Aviso!",
                JOptionPane.YES_NO_OPTION);
        if (reply == JOptionPane.YES_OPTION) {

            // cancel(true) interrupts the background thread if it is still running. The JVM then
            // exits regardless of the worker's state.
            if (worker != null && !worker.isCancelled() && !worker.isDone()) {
                worker.cancel(true);
            }

            System.exit(0);
        }
    }
}
