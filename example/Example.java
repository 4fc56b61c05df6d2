/*
 * Builds a configuration from the framework under example/framework, prints what generation reads,
 * and saves it to the folder named by the first argument. Log events raised on the bus are printed
 * by one handler. The order matters: parse the framework, activate components, connect
 * attachments, set symbol values, then read the generate state and save. The last step waits on
 * the bus so queued log output appears before main returns.
 */
import com.microchip.h3.database.ComponentManager;
import com.microchip.h3.database.ConfigurationDatabase;
import com.microchip.h3.database.ConfigurationDatabase.GenerateWarning;
import com.microchip.h3.database.DatabaseEvents;
import com.microchip.h3.database.DatabaseGenerateState;
import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.FileSymbol;
import com.microchip.utils.event.EventBus;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

/**
 * The library's example: parses example/framework, builds a small configuration, prints what
 * generation reads and saves the state to the folder given as the first argument.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The path is resolved against the working directory, so the program must start in the
        // folder that contains example.
        Path framework = Paths.get("example", "framework").toAbsolutePath();

        EventBus bus = new EventBus();
        // Events other than the three log types are ignored; error lines also print the attached
        // exception.
        bus.addHandler(evt -> {
            if (evt instanceof DatabaseEvents.LogInfoEvent)
                System.out.println("[info] " + ((DatabaseEvents.LogInfoEvent) evt).msg);
            else if (evt instanceof DatabaseEvents.LogWarningEvent)
                System.out.println("[warning] " + ((DatabaseEvents.LogWarningEvent) evt).msg);
            else if (evt instanceof DatabaseEvents.LogErrorEvent)
                System.out.println("[error] " + ((DatabaseEvents.LogErrorEvent) evt).msg + " " + ((DatabaseEvents.LogErrorEvent) evt).ex);
        });
        ConfigurationDatabase database = new ConfigurationDatabase(bus, null, null);

        Map<String, Object> parseArgs = new HashMap<>();
        parseArgs.put("MHC_PATH", framework.resolve("mhc").toString());
        parseArgs.put("USER_VARIABLES", new HashMap<String, String>());
        // DFPPath and CMSISPath below both point at the same dev_packs folder.
        parseArgs.put("PROCESSOR", "ATSAMX1");
        parseArgs.put("DFPPath", framework.resolve("dev_packs").toString());
        parseArgs.put("CMSISPath", framework.resolve("dev_packs").toString());
        database.parseFramework(parseArgs);

        ComponentManager manager = database.getComponentManager();
        // If uart is a generator, the two IDs become instances uart_0 and uart_1 (first free n),
        // which is why the next line can name uart_1.
        manager.activateComponents(new String[] { "console", "uart", "uart" }, null, false);
        // The connection is made only if one side is a dependency and the other a capability of
        // the same type; otherwise it is skipped and false is returned.
        manager.connectAttachments(List.of(List.of("console", "UART_dep", "uart_1", "UART")), false);
        ((ConfigSymbol) manager.getSymbolByID(null, "core", "CPU_CLOCK_FREQUENCY")).setDynamicValue("example", 120000000L);

        System.out.print("Active components:");
        for (Component comp : manager.getActiveComponents())
            System.out.print(" " + comp.getID());
        System.out.println();

        DatabaseGenerateState state = database.getGenerateState();
        // Each entry maps a component ID to its config symbol IDs and values.
        state.symbolValues.forEach((comp, values) -> System.out.println("Symbols of " + comp + ": " + values));
        for (FileSymbol file : state.files)
            System.out.println("File " + file.getComponent().getID() + "." + file.getID() + ": " + file.getSourceFilePath());
        List<GenerateWarning> warnings = database.getGenerateWarnings();
        System.out.println("Generate warnings: " + warnings.size());
        for (GenerateWarning warning : warnings)
            System.out.println("  " + warning.source + ": " + warning.message);
        // A TreeSet sorts the names so the printed order is stable.
        System.out.println("Used packages: " + new TreeSet<>(database.getUsedPackageNames()));

        // With no argument, args[0] throws ArrayIndexOutOfBoundsException.
        Path folder = Paths.get(args[0]).toAbsolutePath();
        database.saveState(folder);
        System.out.println("Saved the state to " + folder);

        // the log events are queued on the bus; wait until it has handled them
        CountDownLatch handled = new CountDownLatch(1);
        bus.raiseDelayedEvent(new DatabaseEvents.RefreshUIEvent(), 0, evt -> handled.countDown());
        // await has no timeout, so main blocks until the callback has counted down.
        handled.await();
    }
}
