/*
 * Stand-in for the outside library org.jibble.simpleftp, which no package registry serves:
 * a small working replacement with only the members that the app calls, talking FTP through
 * Apache commons-net. Login and files go over TLS (explicit FTPS: AUTH TLS, then PROT P), checked
 * against the device's trusted certificates and the server's name. Every failure is an IOException,
 * as the app's callers expect.
 */
package org.jibble.simpleftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimpleFTP {
    private final FTPSClient client = new FTPSClient();

    public synchronized void connect(String host, int port, String user, String pass) throws IOException {
        client.setTrustManager(null);
        client.setEndpointCheckingEnabled(true);
        client.connect(host, port);
        if (!client.login(user, pass)) {
            String reply = client.getReplyString();
            disconnect();
            throw new IOException("FTP login refused: " + reply);
        }
        client.execPBSZ(0);
        client.execPROT("P");
        client.enterLocalPassiveMode();
    }

    public synchronized boolean bin() throws IOException {
        return client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public synchronized boolean cwd(String dir) throws IOException {
        return client.changeWorkingDirectory(dir);
    }

    public synchronized void stor(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            if (!client.storeFile(file.getName(), in)) {
                throw new IOException("FTP upload refused: " + client.getReplyString());
            }
        }
    }

    public synchronized void disconnect() throws IOException {
        try {
            if (client.isConnected()) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }
}
