/*
 * Runs RootController end to end against a local HttpServer that serves a properties file, two zip
 * packages holding a tiny runnable jar, and an icon, and logs each requested path. A URL stream
 * handler factory sends every https URL to that server, so the addresses in the served properties
 * work unchanged. Each test wipes the home, serves version 10.8, sets up an earlier install or
 * none, loads the layout, and waits on the controller's private copyWorker through reflection. The
 * requested paths, the files on disk and the stored properties then show which package was chosen.
 * One last test gives unzip an archive with a parent-directory entry.
 */
package com.velviza.fxlauncher;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The worker runs as the program starts it: the layout is loaded as MainApp loads it, and
 * RootController.initialize starts the worker. Every https address it asks for is answered by
 * this test's server on 127.0.0.1. No shortcut bundle is in the tests' home, so the worker ends
 * with "Impossible de décompresser" after the launch, before its System.exit.
 */
class RootControllerTest {

    /**
     * FULL and MINIMAL are also written into the served properties as the url-soft and
     * url-soft-minimal addresses.
     */
    static final String SERVER_FILE = "/app/download/smit.properties";
    static final String FULL = "/app/download/10.8/application.zip";
    static final String MINIMAL = "/app/download/10.8/project-jfx.zip";
    static final File HOME = new File(RootController.PATH_PROPERTIES);
    static final File APP = new File(RootController.PATH_APPLICATION);
    static final File STARTED = new File(APP, "started.txt");

    /**
     * Maps a request path to its body and is read on the server's threads. The packages are put
     * once; SERVER_FILE is rewritten for each test.
     */
    static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Appended to on server threads and read by the test thread.
     */
    static final List<String> requested = new CopyOnWriteArrayList<>();
    static HttpServer server;
    /**
     * Volatile because the stream handler reads it on the worker's thread. One test points it at a
     * closed port.
     */
    static volatile int port;
    /**
     * Jar whose Main-Class is StartedApp, built once and used both inside the served packages and
     * as the installed copy.
     */
    static byte[] jar;

    /** The installed application: it notes in its working folder that it started. */
    public static class StartedApp {
        /**
         * The relative path resolves against the process's working folder. assertLaunched looks
         * for the file in APP, so it passes only if the jar is started there.
         */
        public static void main(String[] args) throws IOException {
            Files.writeString(Path.of("started.txt"), "started");
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // for instance after another test class started it. Either way the FX thread is up
            // afterwards.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Port 0 lets the system pick a free port; freshHome reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            byte[] body = served.get(path);
            // A length of -1 tells HttpServer there is no body, so an unknown path gets a 404 with
            // nothing to read.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The factory can be set only once per JVM, hence this BeforeAll. Returning null for other
        // protocols keeps their default handlers. An https URL keeps its path and query (getFile);
        // only the scheme, host and port change.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
            }
        });

        String main = StartedApp.class.getName();
        // Packs this class's compiled bytes under their package path. The manifest's last line
        // ends with a newline, which the manifest format needs before it will read the Main-Class
        // attribute.
        try (InputStream in = StartedApp.class.getResourceAsStream("/" + main.replace('.', '/') + ".class")) {
            jar = zip(Map.of("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\nMain-Class: " + main + "\n").getBytes(),
                    main.replace('.', '/') + ".class", in.readAllBytes()));
        }
        // Both packages hold the same jar, so tests tell them apart only by the paths requested.
        served.put(FULL, zip(Map.of(RootController.NAME_SOFT, jar)));
        served.put(MINIMAL, zip(Map.of(RootController.NAME_SOFT, jar)));
        served.put("/app/images/ico_app.ico", new byte[] { 0, 0, 1, 0, 0, 0 });
    }

    @BeforeEach
    void freshHome() throws IOException {
        Util.deleteDirectory(HOME);
        requested.clear();
        // Reset for each test because the unreachable-server test leaves it at a closed port.
        port = server.getAddress().getPort();
        serverVersion("10.8");
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
        return bytes.toByteArray();
    }

    static void serverVersion(String version) {
        // With a null version, the version-soft line is left out and both package addresses stay.
        // serverVersion("10.8") serves version-soft=10.8 followed by the url-soft and
        // url-soft-minimal lines.
        served.put(SERVER_FILE, ((version == null ? "" : "version-soft=" + version + "\n")
                + "url-soft=https://updates.example" + FULL + "\nurl-soft-minimal=https://updates.example" + MINIMAL + "\n").getBytes());
    }

    static void installed(String version) throws IOException {
        APP.mkdirs();
        Files.write(new File(APP, RootController.NAME_SOFT).toPath(), jar);
        // Writes only version-soft, the key the worker compares with the server's.
        Files.writeString(Path.of(RootController.COMPLETE_PATH_PROPERTIES), "version-soft=" + version + "\n");
    }

    /** The value the worker returned, or what it threw. */
    static Object workerEnd(RootController controller) throws Exception {
        Field worker = RootController.class.getDeclaredField("copyWorker");
        worker.setAccessible(true);
        try {
            // Waits at most 60 seconds, and a TimeoutException is passed on to the test. An
            // ExecutionException wraps what the worker threw, and that cause is returned so the
            // test can check its message.
            return ((Task<?>) worker.get(controller)).get(60, SECONDS);
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    static FXMLLoader load() throws IOException {
        // Same resource as MainApp, so the controller's initialize starts the worker just as it
        // does in the program.
        FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("Root.fxml"));
        loader.load();
        return loader;
    }

    static Object run() throws Exception {
        return workerEnd(load().getController());
    }

    static void assertLaunched(Object end) throws InterruptedException {
        assertTrue(((Exception) end).getMessage().startsWith("Impossible de décompresser"), String.valueOf(end));
        // Polls up to 200 times every 100 ms, about 20 seconds in all, because the started process
        // writes its file on its own schedule.
        for (int i = 0; i < 200 && !STARTED.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(STARTED.exists(), "the application did not start in " + APP);
    }

    static Properties recorded() {
        // Read through SmitProperties, the same class the launcher reads with.
        return new SmitProperties().loadProperties();
    }

    static void onFx(Runnable action) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            action.run();
            done.countDown();
        });
        // After 10 seconds it goes on even if the action has not run.
        done.await(10, SECONDS);
    }

    @Test
    void theLayoutWiresTheControlsAndTheButtonsStopAndRestartTheWorker() throws Exception {
        // With no version on the server, the worker starts no download.
        serverVersion(null);
        FXMLLoader loader = load();
        RootController controller = loader.getController();
        Parent root = loader.getRoot();
        workerEnd(controller);
        ProgressBar bar = (ProgressBar) root.lookup("#progressBar");
        Label label = (Label) root.lookup("#infoFileUploaded");
        Button start = (Button) root.lookup("#btnStart");
        Button stop = (Button) root.lookup("#btnStop");
        assertTrue(bar.getProgress() > 0);
        assertTrue(start.isDisabled());

        // Fired on the FX thread, where controls must be changed.
        onFx(stop::fire);
        assertEquals(0, bar.getProgress());
        assertEquals("cancelled", label.getText());
        assertFalse(start.isDisabled());
        assertTrue(stop.isDisabled());

        // Cleared so the next check sees only the restarted worker's requests.
        requested.clear();
        onFx(start::fire);
        workerEnd(controller);
        assertTrue(requested.contains(SERVER_FILE));
    }

    @Test
    void anotherMajorVersionInstallsTheFullPackageAndStartsIt() throws Exception {
        // The home is empty, so the recorded version is the default 1.0 (see SmitPropertiesTest).
        // Its major part differs from the 10 in 10.8, so the full package is fetched.
        Object end = run();
        assertTrue(requested.contains(FULL));
        assertTrue(new File(APP, RootController.NAME_SOFT).exists());
        assertEquals("10.8", recorded().getProperty("version-soft"));
        assertEquals("10.8", recorded().getProperty("version"));
        assertTrue(new File(HOME, RootController.NAME_ICON).exists());
        assertLaunched(end);
    }

    @Test
    void theSameMajorVersionFetchesTheMinimalPackage() throws Exception {
        // 10.7 shares the major part 10 with the served 10.8, so only the minimal package should
        // be requested.
        installed("10.7");
        Object end = run();
        assertTrue(requested.contains(MINIMAL));
        assertFalse(requested.contains(FULL));
        assertEquals("10.8", recorded().getProperty("version-soft"));
        assertLaunched(end);
    }

    @Test
    void upToDateDownloadsNothingAndStartsTheApplication() throws Exception {
        installed("10.8");
        Object end = run();
        assertFalse(requested.contains(FULL) || requested.contains(MINIMAL));
        assertLaunched(end);
    }

    @Test
    void anUnreachableServerStillStartsTheInstalledApplication() throws Exception {
        installed("10.7");
        // Binds a free port and closes it at once, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertLaunched(run());
    }

    @Test
    void aServerFileWithoutVersionStillStartsTheInstalledApplication() throws Exception {
        installed("10.7");
        serverVersion(null);
        assertLaunched(run());
        assertFalse(requested.contains(FULL) || requested.contains(MINIMAL));
    }

    @Test
    void unzipSkipsEntriesThatWouldLandOutsideTheDestination() throws Exception {
        File dir = new File("target/unzip");
        Util.deleteDirectory(dir);
        File dest = new File(dir, "dest");
        dest.mkdirs();
        File archive = new File(dir, "archive.zip");
        // Inside dest, the entry ../x would resolve to target/unzip/x, which the last assertion
        // checks.
        Files.write(archive.toPath(), zip(Map.of("../x", new byte[] { 1 }, "in/y", new byte[] { 2 })));
        new RootController().unzip(archive, dest);
        assertTrue(new File(dest, "in/y").exists());
        assertFalse(new File(dir, "x").exists());
    }
}
