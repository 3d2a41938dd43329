/*
 * Stand-ins for the two servers that the app talks to and that can't be had here:
 *  - the school's web service at Const.APPLICATION_HOST_URL: a small working replacement written from the
 *    screens' requests alone. It answers each command that the screens send from school-data.json (beside
 *    this file), filtered by the request's ids, keeps what is sent to it (in memory, and printed), and
 *    answers in the form the screens parse: a JSON string whose text is the JSON array.
 *  - the FTP server at Util.FTPServerName[1], port 21: Apache FtpServer with Util's user, password and
 *    folder, storing uploads in a local folder. It takes logins and uploads over TLS only (explicit FTPS),
 *    with a self-signed certificate for that host that the JDK's keytool makes at the first start; a client
 *    trusts it through javax.net.ssl.trustStore = keystore (password KEYSTORE_PASSWORD).
 * Start both: mvn -q test-compile exec:java  (README); tests call start() and stop().
 */
package standin;

import com.soltarex.android.HPS.SchoolApp.Util;
import com.soltarex.android.HPS.SchoolApp.utils.Const;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandIns {
    private static final Map<String, List<JSONObject>> STORED = new HashMap<>();
    public static final String KEYSTORE_PASSWORD = "standin";
    private static File madeKeystore;

    /** The FTP server's key and certificate, which clients are to trust. */
    public final File keystore;

    private final JSONObject data;
    private final HttpServer http;
    private final FtpServer ftp;

    /** Starts the school service and the FTP server; uploads land in ftpRoot + Util.FTPURL[1]. */
    public static StandIns start(File ftpRoot) throws Exception {
        return new StandIns(ftpRoot);
    }

    private StandIns(File ftpRoot) throws Exception {
        try (InputStream in = StandIns.class.getResourceAsStream("/school-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        URL url = new URL(Const.APPLICATION_HOST_URL);
        String prefix = url.getPath();
        http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        http.createContext(prefix, exchange -> serve(exchange, exchange.getRequestURI().getPath().substring(prefix.length())));
        http.start();

        new File(ftpRoot, Util.FTPURL[1]).mkdirs();
        BaseUser user = new BaseUser();
        user.setName(Util.FTPUserName[1]);
        user.setPassword(Util.FTPPassword[1]);
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(Util.FTPServerName[1]);
        listener.setPort(21);
        keystore = keystore(Util.FTPServerName[1]);
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword(KEYSTORE_PASSWORD);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("tls only", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException {
                String command = request.getCommand();
                if (command.equals("USER") ? !session.isSecure()
                        : command.equals("STOR") && !session.getDataConnection().isSecure()) {
                    session.write(new DefaultFtpReply(534, "TLS (AUTH TLS, PROT P) is required"));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        })));
        factory.addListener("default", listener.createListener());
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        try {
            ftp.start();
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
    }

    private static synchronized File keystore(String host) throws Exception {
        if (madeKeystore == null) {
            File file = new File(Files.createTempDirectory("ftp-standin").toFile(), "keystore.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD,
                    "-alias", "ftp", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=" + host,
                    "-ext", "SAN=dns:" + host).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the FTP server's certificate");
            }
            madeKeystore = file;
        }
        return madeKeystore;
    }

    public void stop() {
        ftp.stop();
        http.stop(0);
    }

    /** What the service was sent by an insert command, oldest first: "circulars" or "diaries". */
    public static List<JSONObject> stored(String table) {
        synchronized (STORED) {
            return new ArrayList<>(STORED.getOrDefault(table, Collections.<JSONObject>emptyList()));
        }
    }

    private void serve(HttpExchange exchange, String path) throws IOException {
        String answer;
        int status = 200;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            answer = answer(path, new JSONObject(body.toString("UTF-8")));
            if (answer == null) {
                status = 404;
                answer = "unknown command";
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, JSONObject request) throws Exception {
        switch (path + " " + request.optString("Command")) {
            case "/Director/DirectorCircular GetPrincipalName":
                return select("principals", request, "SchoolID");
            case "/Director/DirectorCircular INSERT":
                return insert("circulars", request);
            case "/Homework/DigitalDairy GET_CLASSDIVISIONSUBJECT":
                return select("classDivisionSubjects", request, "SchoolID", "StaffID", "AcademicYear");
            case "/Homework/DigitalDairy GET_STUDENT":
                return select("students", request, "SchoolID", "ClassDivisionID");
            case "/Homework/DigitalDairy INSERT_DEGITALDIARY":
                return insert("diaries", request);
            default:
                return null;
        }
    }

    /** The rows of the table whose keys all equal the request's. */
    private String select(String table, JSONObject request, String... keys) throws Exception {
        JSONArray rows = data.getJSONArray(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = true;
            for (String key : keys) {
                match &= row.getString(key).equals(request.optString(key));
            }
            if (match) {
                found.put(row);
            }
        }
        return JSONObject.quote(found.length() == 0 ? "NO RECORD FOUND" : found.toString());
    }

    private String insert(String table, JSONObject request) throws Exception {
        synchronized (STORED) {
            STORED.computeIfAbsent(table, t -> new ArrayList<>()).add(request);
        }
        System.out.println("stored in " + table + ": " + request);
        return JSONObject.quote(new JSONArray().put(new JSONObject().put("ACK", "INSERTED")).toString());
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "target/ftp-root");
        StandIns servers = start(root);
        System.out.println("School service at " + Const.APPLICATION_HOST_URL + ", FTP at " + Util.FTPServerName[1]
                + ":21 (user " + Util.FTPUserName[1] + ") storing in " + new File(root, Util.FTPURL[1]).getAbsolutePath()
                + " over TLS, certificate in " + servers.keystore + ". Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
