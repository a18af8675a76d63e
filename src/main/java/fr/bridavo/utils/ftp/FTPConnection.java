package fr.bridavo.utils.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A connection to an FTP server, sending binary files in passive mode.
 */
public class FTPConnection {

    private final FTPClient client = new FTPClient();

    /**
     * Connects to the server, on the FTP port unless the host names another one.
     * @param host the server's host name, or host:port
     * @throws IOException when the server cannot be reached or refuses the connection
     */
    public void connect(String host) throws IOException {
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            client.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        } else {
            client.connect(host);
        }
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException("FTP server refused connection: " + client.getReplyString());
        }
    }

    /**
     * Logs in, then checks that the directory, when one is given, can be entered. The working
     * directory stays the login's, so uploadFile takes relative paths from there.
     * @return true when the login succeeded and the directory can be entered
     */
    public boolean login(String username, String password, String directory) throws IOException {
        if (!client.login(username, password)) {
            return false;
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
        if (directory == null || directory.length() == 0) {
            return true;
        }
        String home = client.printWorkingDirectory();
        return client.changeWorkingDirectory(directory) && client.changeWorkingDirectory(home);
    }

    /**
     * Sends a local file to the server.
     * @param remoteFile the file's path on the server
     * @param localFile the local file's path
     * @return true when the server stored the file
     */
    public boolean uploadFile(String remoteFile, String localFile) throws IOException {
        InputStream in = new FileInputStream(localFile);
        try {
            return client.storeFile(remoteFile, in);
        } finally {
            in.close();
        }
    }

    /**
     * Logs out and closes the connection.
     */
    public void disconnect() throws IOException {
        if (client.isConnected()) {
            try {
                client.logout();
            } finally {
                client.disconnect();
            }
        }
    }
}
