/*
 * Static helpers shared by the launcher and its tests: date formatting, operating-system checks on
 * the os.name property, recursive delete and copy of folders, and whole-file text reads and
 * writes. None keeps state, and the file helpers pass each IOException from java.nio.file to the
 * caller.
 */
package com.velviza.fxlauncher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

public class Util {

    public static String fromDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static boolean isWindows() {
        // The check is on the lower-cased prefix, so "Windows 10" counts; a missing property reads
        // as empty and gives false.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    /**
     * Supprime le fichier s'il existe; un dossier part avec tout ce qu'il contient.
     */
    public static void deleteFile(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            Files.deleteIfExists(file.toPath());
        }
    }

    /**
     * Supprime un dossier et tout ce qu'il contient; rien s'il n'existe pas.
     */
    public static void deleteDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            // Files.walk lists a folder before its contents, so the order is reversed: a/b/c comes
            // before a/b and a, and each folder is already empty when Files.delete reaches it.
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

    public static void copyDirectory(File from, File to) throws IOException {
        Path source = from.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Each path keeps its place relative to the source, so from/x/y becomes to/x/y;
                // since the walk meets a folder before its files, the folder exists before the
                // copies into it.
                Path target = to.toPath().resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void saveToFile(File file, String text, Charset charset) throws IOException {
        Files.writeString(file.toPath(), text, charset);
    }

    public static String readFile(File file) throws IOException {
        // Reads with the platform default charset, while saveToFile takes its charset as an
        // argument.
        return Files.readString(file.toPath(), Charset.defaultCharset());
    }
}
