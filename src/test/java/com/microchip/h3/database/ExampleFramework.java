package com.microchip.h3.database;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.scriptinterface.database.DatabaseInterface;
import com.microchip.utils.event.Event;
import com.microchip.utils.event.EventBus;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

/**
 * Test helper: a database with example/framework (or a copy of it) parsed as a host parses it,
 * and the events its bus carried.
 */
class ExampleFramework {

    static final Path ROOT = Paths.get("example", "framework").toAbsolutePath();

    final EventBus bus = new EventBus();
    final List<Event> events = new CopyOnWriteArrayList<>();
    final StringWriter out = new StringWriter();
    final ConfigurationDatabase database = new ConfigurationDatabase(bus, out, new StringWriter());
    final ComponentManager manager = database.getComponentManager();

    ExampleFramework() throws Exception {
        this(ROOT);
    }

    ExampleFramework(Path root, String... packages) throws Exception {
        bus.addHandler(events::add);
        Map<String, Object> args = new HashMap<>();
        args.put("MHC_PATH", root.resolve("mhc").toString());
        args.put("USER_VARIABLES", new HashMap<String, String>());
        args.put("PROCESSOR", "ATSAMX1");
        args.put("DFPPath", root.resolve("dev_packs").toString());
        args.put("CMSISPath", root.resolve("dev_packs").toString());
        if (packages.length > 0)
            args.put("PackageFilter", Arrays.asList(packages));
        database.parseFramework(args);
    }

    /** copies example/framework into the folder */
    static Path copy(Path target) throws Exception {
        try (Stream<Path> files = Files.walk(ROOT)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = target.resolve(ROOT.relativize(file).toString());
                if (Files.isDirectory(file))
                    Files.createDirectories(to);
                else
                    Files.copy(file, to);
            }
        }
        return target;
    }

    /** evaluates Python in the interpreter of an active component's script */
    Object eval(String componentID, String code) {
        FrameworkComponent comp = (FrameworkComponent) manager.getActiveComponent(componentID);
        return comp.getInterpreter().eval(code).__tojava__(Object.class);
    }

    /** the Database object that the program handed to a component's script */
    DatabaseInterface scriptDatabase(String componentID) {
        FrameworkComponent comp = (FrameworkComponent) manager.getActiveComponent(componentID);
        return (DatabaseInterface) comp.getInterpreter().get("Database").__tojava__(DatabaseInterface.class);
    }

    /** waits until the bus has handled the events queued before */
    void flush() throws InterruptedException {
        CountDownLatch handled = new CountDownLatch(1);
        bus.raiseDelayedEvent(new Event() {
        }, 0, evt -> handled.countDown());
        handled.await();
    }

    /** the messages of the events of a class, in order, once the bus has handled them */
    List<String> messages(Class<? extends Event> type) throws InterruptedException {
        flush();
        List<String> res = new ArrayList<>();
        for (Event evt : events) {
            if (evt instanceof DatabaseEvents.LogWarningEvent && type.isInstance(evt))
                res.add(((DatabaseEvents.LogWarningEvent) evt).msg);
            else if (evt instanceof DatabaseEvents.LogErrorEvent && type.isInstance(evt))
                res.add(((DatabaseEvents.LogErrorEvent) evt).msg);
            else if (type.isInstance(evt))
                res.add(evt.getMessage());
        }
        return res;
    }
}
