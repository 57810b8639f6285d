package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * Stand-in do servidor FTP da configuração, que não existe aqui: Apache FtpServer na porta ftp.port,
 * com um usuário ftp.user / ftp.password cuja pasta é a pasta servida (lib/*.jar e o zip na raiz).
 * Os valores vêm do .app-config da pasta, quando há um, senão de .valnodor-config-default. As ftplets
 * dadas (por um teste) entram no servidor.
 */
public class ServidorFtp {

    public static FtpServer iniciar(File pasta, Ftplet... ftplets) throws Exception {
        Properties config = new Properties();
        File configRemota = new File(pasta, ".app-config");
        try (InputStream conteudo = configRemota.isFile() ? new FileInputStream(configRemota)
                : ServidorFtp.class.getClassLoader().getResourceAsStream(".valnodor-config-default")) {
            config.load(conteudo);
        }

        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory ouvinte = new ListenerFactory();
        ouvinte.setPort(Integer.parseInt(config.getProperty("ftp.port")));
        fabrica.addListener("default", ouvinte.createListener());

        BaseUser usuario = new BaseUser();
        usuario.setName(config.getProperty("ftp.user"));
        usuario.setPassword(config.getProperty("ftp.password"));
        usuario.setHomeDirectory(pasta.getAbsolutePath());
        fabrica.getUserManager().save(usuario);
        for (Ftplet ftplet : ftplets) {
            fabrica.getFtplets().put(ftplet.getClass().getName(), ftplet);
        }

        FtpServer servidor = fabrica.createServer();
        servidor.start();
        return servidor;
    }
}
