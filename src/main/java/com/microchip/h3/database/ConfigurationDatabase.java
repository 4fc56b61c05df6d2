package com.microchip.h3.database;

import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.component.catalog.ComponentCatalog;
import com.microchip.h3.database.dbinterface.IDataProvider;
import com.microchip.h3.database.peripheral.ATDFTree;
import com.microchip.h3.database.peripheral.InterruptState;
import com.microchip.h3.database.peripheral.PeripheralState;
import com.microchip.h3.database.peripheral.PinState;
import com.microchip.h3.database.peripheral.RegisterState;
import com.microchip.h3.database.scriptinterface.atdf.ATDFInterface;
import com.microchip.h3.database.scriptinterface.atdf.InterruptInterface;
import com.microchip.h3.database.scriptinterface.atdf.PeripheralInterface;
import com.microchip.h3.database.scriptinterface.atdf.PinInterface;
import com.microchip.h3.database.scriptinterface.atdf.RegisterInterface;
import com.microchip.h3.database.symbol.FileSymbol;
import com.microchip.h3.database.symbol.Symbol;
import com.microchip.mh3.utils.persistence.ComponentImporter;
import com.microchip.mh3.utils.persistence.ComponentNameValidator;
import com.microchip.mh3.utils.persistence.ComponentPersistor;
import com.microchip.utils.event.Event;
import com.microchip.utils.event.EventBus;
import com.microchip.utils.event.EventHandler;
import com.microchip.utils.odm.DataNode;
import com.microchip.utils.odm.OrderedDataModel;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * holds the module and component managers, the MCU state objects and the event bus; eventsEnabled
 * gates only raiseEvent, raiseEventLater and the events in notifySymbolValueChanged, while direct
 * bus calls (setDirty, the write*Message methods, parseFramework's reset event) are raised
 * regardless
 */
public class ConfigurationDatabase {

    ModuleManager moduleManager;
    ComponentManager componentManager;

    ATDFTree atdfTree;
    PeripheralState perState;
    InterruptState intState;
    PinState pinState;
    RegisterState regState;

    // stores data providers which are objects that implement IDataProvider and can save/restore their state
    private final Set<IDataProvider> dataProviders;
    private DatabaseEvents evts;

    /**
     * false while a framework is parsed, while state is loaded and after destroy; raiseEvent and
     * raiseEventLater silently drop events while it is false
     */
    private boolean eventsEnabled;
    private boolean dirty;
    /**
     * supplied by the caller and only handed back by the getters; this class never writes to them
     * itself
     */
    StringWriter stdOut;
    StringWriter stdErr;
    private String defaultHelpID;
    private boolean verbose;
    /**
     * true while a delayed RefreshUIEvent is queued; cleared by that event's callback once it has
     * been handled
     */
    private boolean pendingUIRefresh;

    EventBus bus;
    SymbolNotificationGraph notificationGraph;
    /**
     * true only inside the try blocks of the two load paths, and always reset in their finally
     * blocks
     */
    boolean loading;

    /**
     * null until parseFramework runs; getPackageName relativizes against it, so package lookups
     * need a parsed framework first
     */
    private Path frameworkPath;

    public Path getFrameworkPath() {
        return this.frameworkPath;
    }

    private final DatabaseEventLogger logger;
    private final SaveCommand saveCommand;
    private final ComponentPersistor componentPersistor;

    /**
     * add/remove/raise helpers tolerate a null bus, but setDirty, setDefaultHelpID,
     * raiseUIRefreshEvent, the write*Message methods and the logger call the bus directly
     */
    public ConfigurationDatabase(EventBus bus, StringWriter stdOut,
            StringWriter stdErr) {
        this.bus = bus;
        this.logger = new DatabaseEventLogger(bus);

        this.evts = new DatabaseEvents(this);

        this.dataProviders = new HashSet<>();
        this.moduleManager = new ModuleManager(this);
        this.componentManager = new ComponentManager(this);

        this.atdfTree = new ATDFTree();
        this.perState = new PeripheralState();
        this.intState = new InterruptState();
        this.pinState = new PinState();
        this.regState = new RegisterState();
        this.dirty = false;

        this.notificationGraph = new SymbolNotificationGraph(this);

        // the standard output and error streams, used for in-memory logging
        this.stdOut = stdOut;
        this.stdErr = stdErr;
        verbose = false;
        loading = false;
        this.eventsEnabled = true;
        // created after componentManager is assigned, since the command is handed that manager
        this.saveCommand = new SaveCommand(this, this.componentManager);
        this.componentPersistor = new ComponentPersistor(new ComponentNameValidator());
    }

    /**
     * events are disabled first so module and component teardown raises nothing through
     * raiseEvent; the null graph then makes notifySymbolValueChanged return early
     */
    public void destroy() {

        this.eventsEnabled = false;

        //**** Destroy ModuleManager, which will also destroy Modules ****//
        this.moduleManager.destroy();

        //**** Destroy Components ****//
        this.componentManager.destroy();

        this.notificationGraph = null;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * helper method which adds an event handler to the internal event bus
     * 
     * @param hdlr the event handler object
     */
    public void addEventHandler(EventHandler hdlr) {
        if (bus == null)
            return;
        bus.addHandler(hdlr);
    }

    /**
     * helper method which removes an event handler from the internal event bus
     * 
     * @param hdlr the event handler object
     */
    public void removeEventHandler(EventHandler hdlr) {
        if (bus == null)
            return;
        bus.removeHandler(hdlr);
    }

    /**
     * helper method which raises an event on the internal event bus, bypassing
     * change throttle
     * 
     * @param evt the event object
     */
    public void raiseEvent(Event evt) {
        if (bus == null || !this.eventsEnabled)
            return;
        bus.raiseEvent(evt);
    }

    /**
     * helper method which raises an event on the internal event bus, using change
     * throttle
     * 
     * @param evt the event object
     */
    public void raiseEventLater(Event evt) {
        if (bus == null || !this.eventsEnabled)
            return;
        bus.raiseEventLater(evt);
    }

    /**
     * raises a refresh UI event (event is delayed to aggregate multiple events)
     */
    public void raiseUIRefreshEvent() {
        // only one delayed refresh is in flight at a time; calls made before it is handled fold
        // into the queued one instead of queuing more
        if (this.pendingUIRefresh == false) {
            this.bus.raiseDelayedEvent(new DatabaseEvents.RefreshUIEvent(), 100, new EventBus.DelayedEventCallback() {

                @Override
                public void onDelayedEventHandled(Event evt) {
                    pendingUIRefresh = false;
                }

            });
            this.pendingUIRefresh = true;
        }
    }

    /**
     * gets the manager which raises events on behalf of the database
     * 
     * @return a DatabaseEvents object
     */
    public DatabaseEvents getEventManager() {
        return evts;
    }

    /**
     * gets the in-memory standard out stream
     * 
     * @return a in-memory StringWriter object
     */
    public StringWriter getStdOut() {
        return stdOut;
    }

    /**
     * gets the in-memory standard error stream
     * 
     * @return a in-memory StringWriter object
     */
    public StringWriter getStdErr() {
        return stdErr;
    }

    /**
     * provides access to our data providers (objects that implement IDataProvider
     * to aid in saving user's data in project files)
     * 
     * @return the data providers that make use of saving capabilities
     */
    public Set<IDataProvider> getDataProviders() {
        return dataProviders;
    }

    /**
     * adds a data provider to aid in saving its data when a project file is saved
     * to disk
     * 
     * @param provider the provider to add to our data providers set
     * @return true on success
     */
    public boolean addDataProvider(IDataProvider provider) {
        // null and duplicate providers are rejected with false; the contains check is what
        // produces the boolean result
        if (provider == null || dataProviders.contains(provider))
            return false;
        dataProviders.add(provider);
        return true;
    }

    /**
     * removes an existing data provider from our data providers set
     * 
     * @param provider the provider to remove
     * @return true on success
     */
    public boolean removeDataProvider(IDataProvider provider) {
        // returns false for a provider that is not registered, null included
        if (!dataProviders.contains(provider))
            return false;
        dataProviders.remove(provider);
        return true;
    }

    /**
     * gets the notification graph, which holds symbol-symbol dependencies
     * @return the notification graph
     */
    public SymbolNotificationGraph getNotificationGraph() {
        return notificationGraph;
    }

    /**
     * determines if there have been 1+ changes to the database since the dirty bit
     * was last cleared
     * @return true if the database is already dirty
     */
    public boolean getDirty() {
        return dirty;
    }

    /**
     * allows scripts to tag (or reset) the database's dirty bit
     * @param value the new value of the dirty bit
     */
    public void setDirty(boolean value) {
        // only an actual change raises DirtyEvent, so marking dirty on every symbol change raises
        // one event until the bit is cleared
        if (dirty == value)
            return;
        dirty = value;
        this.bus.raiseEventLater(new DatabaseEvents.DirtyEvent());
    }

    /**
     * determines if verbose mode is enabled
     * @return true if verbose
     */
    public boolean getVerbse() {
        return verbose;
    }

    /**
     * allows scripts to enable or disable verbose mode
     * @param value the new value (true / false) of verbose mode
     */
    public void setVerbose(boolean value) {
        if (verbose == value)
            return;
        verbose = value;
    }

    /**
     * lets user retrieve the ID associated with the current application's help tutorial
     * @return a string containing the help ID, or null on none
     */
    public String getDefaultHelpID() {
        return defaultHelpID;
    }

    /**
     * sets the ID of the help tutorial associated with this application
     * @param id the new ID of the help tutorial associated with this application
     */
    public void setDefaultHelpID(String id) {
        // a null id is always stored and always raises DefaultHelpIDChanged, even when the current
        // id is already null
        if (this.defaultHelpID != null && this.defaultHelpID.equals(id))
            return;
        this.defaultHelpID = id;
        this.bus.raiseEventLater(new DatabaseEvents.DefaultHelpIDChanged(id));
    }

    /**
     * gets the database's module manager
     * @return the ModuleManager object
     */
    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * gets the database's component manager
     * @return the ComponentManager object
     */
    public ComponentManager getComponentManager() {
        return componentManager;
    }

    /**
     * events are off while modules are parsed; MHC_PATH must be present in args. The framework
     * path is the parent of the canonical MHC path, e.g. MHC_PATH "/fw/mhc" gives "/fw"
     */
    public boolean parseFramework(Map<String, Object> args) throws Exception {
        this.eventsEnabled = false;

        boolean res;
        try {
            res = moduleManager.parseFramework(args);
            String mhcPath = (String) args.get("MHC_PATH");
            File mhcRoot = new File(mhcPath);
            this.frameworkPath = Paths.get(mhcRoot.getCanonicalPath()).getParent().normalize();
        } finally {
            this.eventsEnabled = true;
        }

        // need to tell UI a new framework has been parsed
        this.bus.raiseEvent(new DatabaseEvents.ComponentGlobalStateResetEvent());
        return res;
    }

    /**
     * component state goes in first, then a "UserData" category that every provider writes into
     */
    @Deprecated
    public OrderedDataModel saveState() throws Exception {
        //**** Create the main container and store the component state and user data into it ****//
        OrderedDataModel model = new OrderedDataModel("MHCState", null);
        componentManager.saveState(model);

        model.addCategory("UserData", true);
        this.dataProviders.forEach(provider -> provider.saveData(model.getCategory("UserData")));
        //**** Return this collection of nodes ****//

        return model;
    }

    public void saveState(Path configPath) throws IOException {
        this.saveCommand.saveState(configPath);
    }

    /**
     * unlike loadComponents, the selection is cleared here while events are still enabled
     */
    public boolean loadState(OrderedDataModel model) throws Exception {

        //**** Make sure the selection is cleared ****//
        this.componentManager.clearSelection();

        // stop event bus and load the state much like on startup
        this.eventsEnabled = false;
        this.loading = true;

        boolean res = false;
        Exception ex = null;

        // the exception is held so the flags are restored before it is rethrown; on failure the
        // loaded event, provider notification and dirty reset are all skipped
        try {
            //**** start with a reset of the ComponentManager ****//
            this.componentManager.reset();
            //**** Loads the state from the component manager ****//
            res = componentManager.loadState(model);
        } catch (Exception caught) {
            ex = caught;
        } finally {
            // re-enable event bus and let components know loading is done
            this.eventsEnabled = true;
            this.loading = false;
        }

        if (ex != null)
            throw ex;

        // raised after loading is false and events are back on, so handlers see isLoading() as
        // false
        this.bus.raiseEvent(new DatabaseEvents.ComponentGlobalStateLoadedEvent());

        // ask data providers to load any state they had retained from earlier
        this.dataProviders.forEach(provider -> provider.stateLoaded(model.getCategory("UserData")));

        // each selected component should know it has been selected
        Set<Component> selectedComponents = this.componentManager.getSelectedComponents();
        // selection events are queued with raiseEventLater so they follow the loaded event
        selectedComponents.forEach(comp -> this.bus.raiseEventLater(new DatabaseEvents.ComponentSelectedEvent(comp)));

        // components should be freshly loaded (not dirty)
        this.setDirty(false);

        return res;
    }

    /**
     * always returns true; failures surface only as exceptions from loadComponents
     */
    public boolean loadState(Path configPath) throws Exception {
        this.loadComponents(configPath);
        return true;
    }

    /**
     * loads state from a list of components in a project / folder.
     * @param configPath Path object pointing to the XML document or component folder
     * @throws Exception if the file is an invalid load-source 
     */
    private void loadComponents(Path configPath) throws Exception {
        // stop event bus and load the state much like on startup
        this.eventsEnabled = false;
        this.loading = true;

        Exception ex = null;
        Map<String, Object> map = new HashMap<>();
        try {
            //**** Make sure the selection is cleared ****//
            this.componentManager.clearSelection();
            map = readComponents(configPath);
            //**** Loads the state from the component manager ****//
            componentManager.loadState((ComponentCatalog) map.get("catalog"));
        } catch (Exception caught) {
            ex = caught;
        } finally {
            // re-enable event bus and let components know loading is done
            this.eventsEnabled = true;
            this.loading = false;
        }

        if (ex != null)
            throw ex;

        this.bus.raiseEvent(new DatabaseEvents.ComponentGlobalStateLoadedEvent());

        // ask data providers to load any state they had retained from earlier
        for (IDataProvider provider : this.dataProviders) {
           // every provider receives the same userData node, exactly as ComponentImporter returned
           // it
           provider.stateLoaded((DataNode) map.get("userData")); 
        } 
        // each selected component should know it has been selected
        Set<Component> selectedComponents = this.componentManager.getSelectedComponents();
        for (Component comp : selectedComponents) {
            this.bus.raiseEventLater(new DatabaseEvents.ComponentSelectedEvent(comp));
        } 

        // components should be freshly loaded (not dirty)
        this.setDirty(false);
    }

    /**
     * imports a set of components
     * @param pathList list containing the paths
     * @return true if successful
     */
    public boolean importComponents(List<Path> pathList) {
        if (pathList == null || pathList.isEmpty()) { return false; }
        ComponentCatalog compCatalog = new ComponentCatalog();
        DataNode userDataNode = new DataNode("UserData");
        try {
            writeInfoMessage("Importing selected components.");
            for (Path p : pathList) {
                if (Files.isDirectory(p)) {
                    Map catalogMap = readComponents(p);
                    ComponentCatalog catalog = (ComponentCatalog)catalogMap.get("catalog");
                    compCatalog.appendCatalog(catalog);
                    userDataNode.addChild((DataNode) catalogMap.get("userData"));
                } else {
                    compCatalog.appendCatalog(readComponent(p));
                }
            }
            //**** Loads the state from the component manager ****//
            if(!compCatalog.entries.isEmpty() || !compCatalog.groups.isEmpty()) {
                componentManager.loadState(compCatalog);
            }
        } catch (Exception e) {
            writeErrorMessage("Failed to import components ", e);
            return false;
        }
       return true;
    }

    /**
     * Reads the list of components from a project-xml or a folder-of-components
     * @param configPath Path object pointing to the XML document or component folder
     * @return A map holding the ComponentCatalog ("catalog") and the user data node ("userData")
     * @throws Exception if the file is an invalid load-source 
     */
    private Map<String, Object> readComponents(Path configPath) throws Exception {
        ComponentCatalog catalog = new ComponentCatalog();
        Map<String, Object> nodeMap = new ComponentImporter(componentPersistor).loadConfiguration(configPath);
        List<DataNode> nodeList = (List<DataNode>) nodeMap.get("catalog");
        DataNode userDataNode = (DataNode) nodeMap.get("userData");
        for (DataNode node : nodeList) {
            catalog.addCompCatalogEntry(node, componentManager);
        } 
        HashMap<String, Object> map = new HashMap<>();
        map.put("catalog", catalog);
        map.put("userData", userDataNode);

        return map;
    }

    /**
     * Reads a single component
     * @param path Path object pointing to the component
     * @return A ComponentCatalog that can be consumed by ComponentManager
     * @throws Exception if the file is an invalid load-source 
     */
    private ComponentCatalog readComponent(Path path) throws Exception {
        ComponentCatalog catalog = new ComponentCatalog();
        DataNode node = componentPersistor.readComponent(path);
        // a node with an empty name adds nothing, giving an empty catalog that importComponents
        // treats as nothing to load
        if (!node.getName().isEmpty()) {
            catalog.addCompCatalogEntry(node, componentManager);
        } 
        return catalog;
    }

    /* BEGIN GENERATE OPERATIONS */

    public static class GenerateWarning {
        public String type;
        public String source;
        public String message;
    }

    /**
     * get a list of generate warnings
     * @return a list of GenerateWarning objects that store warning information encountered during the pipeline
     * @throws Exception if the warnings cannot be collected
     */
    public List<GenerateWarning> getGenerateWarnings() throws Exception {
        return componentManager.getGenerateWarnings();
    }
    /**
     * gets the state of the database that is used for generation
     * @return a DatabaseGenerateState object populated by the module and component managers
     * @throws Exception if the state cannot be populated
     */
    public DatabaseGenerateState getGenerateState() throws Exception {
        DatabaseGenerateState state = new DatabaseGenerateState();
        
        //**** Add module specific info ****//
        moduleManager.populateState(state);

        //**** Add component specific info ****//
        componentManager.populateState(state);

        return state;
    }
    
    /* END GENERATE OPERATIONS */

    /**
     * gets the tree-structured register information contained in all relevant .atdf
     * files for the current MCU
     * 
     * @return the tree, a collection of interconnected ATDFTreeNode objects
     */
    public ATDFTree getATDFTree() {
        return this.atdfTree;
    }

    /**
     * gets the interface to retrieve register values (reads / writes)
     * 
     * @return a ATDFInterface object which allows low level manipulation of
     *         register data
     */
    public ATDFInterface getATDFInterface() {
        return new ATDFInterface(this.atdfTree);
    }

    /**
     * gets the peripheral state of the database which can be modified after parsing
     * a framework to store application-specific changes w.r.t peripheral
     * enable/disable
     * 
     * @return a PeripheralState object, storing changes the user makes to the MCU
     *         using this database instance
     */
    public PeripheralState getPeripheralState() {
        return perState;
    }

    /**
     * gets the interface to the MCU a user's custom application will target
     * 
     * @return a PeripheralInterface object
     */
    public PeripheralInterface getPeripheralInterface() {
        return new PeripheralInterface(this.perState);
    }

    /**
     * gets the interrupt state of the database which can be modified after parsing
     * a framework to store application-specific changes w.r.t interrupt-peripheral
     * interaction and enable flags / vector numbers
     * 
     * @return an InterruptState object
     */
    public InterruptState getInterruptState() {
        return intState;
    }

    /**
     * gets the interface to interact with the MCU's interrupt system
     * 
     * @return an InterruptInterface object to use when dealing with enabling
     *         interrupts / assigning handlers to interrupts
     */
    public InterruptInterface getInterruptInterface() {
        return new InterruptInterface(this.intState);
    }

    /**
     * gets the pin state of the database which can be modified after parsing a
     * framework to store application-specific changes w.r.t port pins and
     * peripheral connections
     * 
     * @return a PinState object, storing changes the user makes to port/pin<=>
     *         peripheral/function mappings
     */
    public PinState getPinState() {
        return pinState;
    }

    /**
     * gets the interface to the port for the MCU a user application will target
     * 
     * @return a PinInterface object
     */
    public PinInterface getPinInterface() {
        return new PinInterface(this.pinState);
    }

    /**
     * gets the register state of the database which can be modified after parsing a
     * framework to store application-specific changes w.r.t MCU registers
     * 
     * @return a RegisterState object, storing changes the user makes to MCU
     *         register values
     */
    public RegisterState getRegisterState() {
        return regState;
    }

    /**
     * gets the interface to interact with the register values of the chosen MCU
     * /peripheral
     * 
     * @return a RegisterInterface object to read/write peripheral values
     */
    public RegisterInterface getRegisterInterface() {
        return new RegisterInterface(this.regState);
    }

    /**
     * after destroy the graph is null and nothing happens. Graph propagation runs even while
     * events are disabled, e.g. during loading; only the bus event, UI refresh and dirty mark are
     * suppressed then
     */
    public void notifySymbolValueChanged(Symbol symbol) {
        
        if(this.notificationGraph == null) return;
        this.notificationGraph.symbolValueChanged(symbol);

        if(!this.eventsEnabled) return;

        this.bus.raiseEvent(new DatabaseEvents.SymbolValueChangedEvent(symbol));

        // create another event to refresh UI, this one uses a delay
        raiseUIRefreshEvent();

        // a changed value means we have unsaved changes
        setDirty(true);
    }

    /**
     * these are queued straight on the bus, so log messages still go out while eventsEnabled is
     * false
     */
    public void writeInfoMessage(String msg) {
        this.bus.raiseEventLater(new DatabaseEvents.LogInfoEvent(msg));
    }

    public void writeDebugMessage(String msg, boolean all) {
        this.bus.raiseEventLater(new DatabaseEvents.LogDebugEvent(msg, all));
    }

    public void writeWarningMessage(String msg) {
        this.bus.raiseEventLater(new DatabaseEvents.LogWarningEvent(msg));
    }

    public void writeErrorMessage(String msg, Exception ex) {
        this.bus.raiseEventLater(new DatabaseEvents.LogErrorEvent(msg, ex));
    }

    /**
     * writes module.xml, module.py and bsp.py into rootPath/name, creating each only when absent
     * before writing; a failed creation throws
     */
    public void generateBSP(String name) throws Exception {
        String rootPath = moduleManager.getRootPath();

        // e.g. rootPath "/r" and name "myBsp" give the folder "/r/myBsp"
        File file = new File(rootPath+File.separator+name);
        file.mkdirs();

        file = new File(rootPath+File.separator+name+File.separator+"module.xml");
        if(!file.exists()) {
            if(!file.createNewFile()) {
                throw(new Exception("Failed to create file: "+file.getAbsolutePath()));
            }
        }
        StringBuilder builder = new StringBuilder();
        // a new random id, upper-cased, on every call, so regenerating the same name yields a
        // different module id
        UUID uuid = UUID.randomUUID();
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
        builder.append(String.format("<Module name=\"BSP\" id=\"%s\" version=\"1.0.0\" type=\"bsp\">\n", uuid.toString().toUpperCase()));
        builder.append("    <ConfigRoot path=\"module.py\"/>\n");
        builder.append("</Module>\n");
        Utils.writeFile(file, builder.toString());


        //create module.py
        file = new File(rootPath+File.separator+name+File.separator+"module.py");
        if(!file.exists()) {
            if(!file.createNewFile()) {
                throw(new Exception("Failed to create file: "+file.getAbsolutePath()));
            }
        }
        builder = new StringBuilder();
        builder.append("def loadModule():\n");
        builder.append(String.format("    bsp = Module.CreateComponent(\"%s\", \"Custom BSP (%s)\", \"/Board Support Packages (BSPs)/\", \"bsp.py\")\n", name, name));

        Utils.writeFile(file, builder.toString());

        //create bsp.py
        file = new File(rootPath+File.separator+name+File.separator+"bsp.py");
        if(!file.exists()) {
            if(!file.createNewFile()) {
                throw(new Exception("Failed to create file: "+file.getAbsolutePath()));
            }
        }
        builder = new StringBuilder();
        builder.append("def instantiateComponent(bsp):\n");

        List<String> componentsToActivate = new ArrayList<>();
        for(FrameworkComponent comp : this.componentManager.getActiveFrameworkComponents()) {
            boolean ignore = false;

            if(comp == this.componentManager.getCoreComponent()) ignore = true;
            if(comp == this.componentManager.getActiveBSPComponent()) ignore = true;

            if(!ignore) componentsToActivate.add(comp.getTypeID());
        }

        builder.append(String.format("    Database.activateComponents([%s])\n", componentsToActivate.stream().map(id -> "\"" + id + "\"").collect(Collectors.joining(", "))));

        Utils.writeFile(file, builder.toString());

    }

    /**
     * only FrameworkComponents contribute; duplicates collapse in the set. Needs frameworkPath
     * from parseFramework
     */
    public Set<String> getUsedPackageNames(){
        Set<String> usedPackages = this.componentManager.getActiveComponents().stream() // get active components
            .filter(component -> component instanceof FrameworkComponent).map(component -> ((FrameworkComponent) component)) // cast active components to FrameworkComponents
            .flatMap(this::getUsedPackageNames) // retrieve package names
            .collect(Collectors.toSet());
        
        // core packages are always included
        usedPackages.add("mhc");
        usedPackages.add("dev_packs");
        return usedPackages;
    }

    /**
     * the module's own package is included even when the component has no file symbols
     */
    private Stream<String> getUsedPackageNames(FrameworkComponent component){
        Path modulePath = Paths.get(component.getModule().getPath());
        String currentPackage = getPackageName(modulePath);

        // get file symbol source file paths
        Stream<String> usedPackages = component.getChildren().stream().filter(symbol -> symbol instanceof FileSymbol) // keep only FileSymbols
            .map(symbol -> ((FileSymbol) symbol).getSourceFilePath()) // get source file path
            .map(sourceFile -> getPackageName(sourceFile)); // get package root from source file path
        
        return Stream.concat(Stream.of(currentPackage), usedPackages);
    }
    
    /**
     * relativize throws IllegalArgumentException for paths that cannot be related (e.g. one
     * absolute, one relative, or different roots); those are logged and counted as "mhc"
     */
    private String getPackageName(Path absolutePath){
        try {
            return this.frameworkPath.relativize(absolutePath).getName(0).toString();
        } catch (IllegalArgumentException e) {
            this.getLogger().log("Warning : Source Path is not valid. source path : " + absolutePath.toString());
            return "mhc";
        }
    }

    public DatabaseEventLogger getLogger() {
        return logger;
    }
}
