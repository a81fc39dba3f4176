// Stand-in for the application that the launcher installs (project-jfx.jar): it writes a file in
// its working folder saying that it started.
import java.nio.file.Files;
import java.nio.file.Path;

public class ProjectJfx {
    public static void main(String[] args) throws Exception {
        Files.writeString(Path.of("started.txt"), "project-jfx démarré le " + java.time.LocalDateTime.now() + "\n");
    }
}
