/*
 * Runs the example program twice on the same state folder, capturing standard output. It then
 * checks what was printed and which configuration files were left in the folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exampleSavesItsConfigurationTwice() throws Exception {
        Path folder = tmp.getRoot().toPath().resolve("state");
        // Standard output is swapped for a buffer and restored in the finally block, so a failing
        // run can't leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Example.main(new String[] { folder.toString() });
            // The second run reuses the folder that the first run wrote.
            Example.main(new String[] { folder.toString() });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("Active components: core console uart_0 uart_1"));
        assertTrue(printed.toString().contains("Symbols of core: {CPU_CLOCK_FREQUENCY=120000000}"));
        assertTrue(printed.toString().contains("Generate warnings: 0"));
        try (Stream<Path> files = Files.list(folder)) {
            // One file must remain per active component, plus UserData.xml. Comparing sets ignores
            // the order of the listing.
            assertEquals(Set.of("core.xml", "console.xml", "uart_0.xml", "uart_1.xml", "UserData.xml"),
                    files.map(file -> file.getFileName().toString()).collect(Collectors.toSet()));
        }
    }
}
