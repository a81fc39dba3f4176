/*
 * Checks SmitProperties against its properties file in a home folder that is wiped before each
 * test. The cases are defaults created on first load, keys stored by lookups and by setkeyValue,
 * classpath defaults written when nothing was loaded, and UTF-8 reading of a given file. Results
 * are read back with a plain java.util.Properties, so what SmitProperties writes is checked apart
 * from how it reads.
 */
package com.velviza.fxlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmitPropertiesTest {

    private final File file = new File(SmitProperties.COMPLETE_PATH_PROPERTIES);

    @BeforeEach
    void freshHome() throws IOException {
        Util.deleteDirectory(new File(SmitProperties.PATH_PROPERTIES));
    }

    private Properties readFile() throws IOException {
        Properties p = new Properties();
        // Properties.load on a byte stream decodes ISO 8859-1, which is enough for the ASCII
        // values checked here.
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    @Test
    void firstRunCreatesTheDefaultsThenReadsTheFileBack() throws IOException {
        Properties loaded = new SmitProperties().loadProperties();
        assertEquals("1.0", loaded.getProperty("version-soft"));
        assertEquals("1.0", readFile().getProperty("version-soft"));
        assertEquals("https://downloads.example/app/download/smit.properties", readFile().getProperty("url-version"));
        // 30 December 2024 falls in week 1 of 2025, so a week-year pattern (YYYY) would print
        // 2025. The default pattern has to use the calendar year.
        Date lastWeekOfYear = new GregorianCalendar(2024, Calendar.DECEMBER, 30).getTime();
        assertEquals("2024-12-30", Util.fromDateToString(lastWeekOfYear, loaded.getProperty("date.time.pattern")));

        // A file holding one key shows that later loads read the file alone: url-version comes
        // back null instead of being refilled from the defaults.
        Files.writeString(file.toPath(), "version-soft=4.2\n");
        Properties again = new SmitProperties().loadProperties();
        assertEquals("4.2", again.getProperty("version-soft"));
        assertEquals(null, again.getProperty("url-version"));
    }

    @Test
    void missingKeysAreReturnedAndWrittenAndValuesPersist() throws IOException {
        SmitProperties props = new SmitProperties();
        props.loadProperties();
        // A missing key returns the given default, or the empty string when none is given, and is
        // written to the file, as the read that follows shows.
        assertEquals("bleu", props.getRessource("couleur", "bleu"));
        assertEquals("", props.getRessource("absente"));
        props.setkeyValue("style", "light");

        Properties written = readFile();
        assertEquals("bleu", written.getProperty("couleur"));
        assertEquals("", written.getProperty("absente"));
        assertEquals("light", new SmitProperties().loadProperties().getProperty("style"));
    }

    @Test
    void withNothingLoadedTheClasspathDefaultsAreWritten() throws IOException {
        // The folder exists but holds no file, and nothing has been loaded, so the classpath
        // defaults come from getInternPropertiesResource.
        new File(SmitProperties.PATH_PROPERTIES).mkdirs();
        SmitProperties props = new SmitProperties();
        assertEquals("https://downloads.example/app/images/ico_app.ico",
                props.getInternPropertiesResource().getProperty("url-icon"));

        // An instance that never loaded writes the classpath defaults along with the new key.
        new SmitProperties().setkeyValue("version", "2.0");
        Properties written = readFile();
        assertEquals("2.0", written.getProperty("version"));
        assertEquals("https://downloads.example/app/images/ico_app.ico", written.getProperty("url-icon"));
    }

    @Test
    void readsAUtf8File() throws IOException {
        File utf8 = new File("target/utf8.properties");
        Files.writeString(utf8.toPath(), "etape=Étape 1/3\n", StandardCharsets.UTF_8);
        // The file was written in UTF-8, and É survives only if this method decodes it that way.
        assertEquals("Étape 1/3", new SmitProperties().getPropertiesResourceFromFile(utf8).getProperty("etape"));
    }
}
