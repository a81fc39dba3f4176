/*
 * Tests RootController.createShortCut on files in the tests' home and in a Desktop folder under
 * user.home. The cases are: a zipped app bundle unpacked onto the desktop with its launcher
 * placeholder filled in, a failure when the bundle is missing, a flag file that skips the step,
 * and the Windows branch, which writes shortcut.vbs into the home.
 */
package com.velviza.fxlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bundle zip, the flag and ~/Desktop are removed after each test: left in the tests' home,
 * they would let a worker started by another test reach System.exit.
 */
class ShortcutTest {

    static final File HOME = new File(RootController.PATH_PROPERTIES);
    static final File DESKTOP = new File(System.getProperty("user.home"), "Desktop");
    /**
     * The script inside the bundle once it has been copied to the desktop.
     */
    static final File SCRIPT = new File(DESKTOP, "ExampleApp.app/Contents/Resources/script");

    @BeforeEach
    @AfterEach
    void clean() throws IOException {
        Util.deleteDirectory(HOME);
        Util.deleteDirectory(DESKTOP);
    }

    void bundle() throws IOException {
        HOME.mkdirs();
        DESKTOP.mkdirs();
        // The script holds the PATH_OFYS_LAUNCHER placeholder, and the __MACOSX entry is archive
        // metadata that the step must not leave behind.
        Files.write(new File(HOME, "ExampleApp.app.zip").toPath(), RootControllerTest.zip(Map.of(
                "ExampleApp.app/Contents/Resources/script", "java -jar PATH_OFYS_LAUNCHER".getBytes(),
                "__MACOSX/ExampleApp.app/._script", new byte[] { 0 })));
    }

    @Test
    void theBundleIsCopiedToTheDesktopNamingTheLauncher() throws Exception {
        bundle();
        new RootController().createShortCut();
        // The placeholder is replaced by COMPLETE_PATH_LAUNCHER.
        assertEquals("java -jar " + RootController.COMPLETE_PATH_LAUNCHER, Util.readFile(SCRIPT));
        // The copies unpacked in the home are gone once the bundle is on the desktop.
        assertFalse(new File(HOME, "ExampleApp.app").exists());
        assertFalse(new File(HOME, "__MACOSX").exists());
    }

    @Test
    void withoutTheBundleItCannotUnpack() {
        HOME.mkdirs();
        DESKTOP.mkdirs();
        Exception e = assertThrows(Exception.class, () -> new RootController().createShortCut());
        // RootControllerTest waits for this same message at the end of each worker run.
        assertTrue(e.getMessage().startsWith("Impossible de décompresser"));
    }

    @Test
    void theFlagTurnsTheStepOff() throws Exception {
        bundle();
        // The file's presence alone turns the step off; it stays empty.
        new File(HOME, "no-shortcut.flag").createNewFile();
        new RootController().createShortCut();
        assertFalse(SCRIPT.exists());
    }

    @Test
    void onWindowsAScriptMakesTheLink() throws Exception {
        // the JDK reads os.name once, when it first starts a process: start one on this system first
        Runtime.getRuntime().exec(new String[] { "true" }).waitFor();
        String os = System.getProperty("os.name");
        // Changed only around the call and restored in finally. Util.isWindows reads the property
        // on each call, so any check made through it sees "Windows 10".
        System.setProperty("os.name", "Windows 10");
        try {
            HOME.mkdirs();
            new RootController().createShortCut();
        } finally {
            System.setProperty("os.name", os);
        }
        String vbs = Util.readFile(new File(HOME, "shortcut.vbs"));
        assertTrue(vbs.contains(RootController.COMPLETE_PATH_LAUNCHER));
        // The icon is named by PATH_PROPERTIES and NAME_ICON joined as strings.
        assertTrue(vbs.contains(RootController.PATH_PROPERTIES + RootController.NAME_ICON));
    }
}
