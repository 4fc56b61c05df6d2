package com.microchip.h3.database;

import com.microchip.h3.database.module.CSPModule;
import com.microchip.h3.database.module.FrameworkModule;
import com.microchip.h3.database.module.Module;
import com.microchip.h3.database.parser.ModuleXML;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.filter.MapFilter;

/**
 * Class responsible for locating and loading the framework modules of the
 * configuration database.
 */
public class ModuleManager {

    private final ConfigurationDatabase database;

    private String CSPID;
    private String CoreID;
    private String jarPath;
    private String rootPath;
    private String bspPath;
    private String dfpPath;
    private String cmsisPath;

    private CSPModule cspModule;
    private FrameworkModule coreModule;

    private final Map<String, String> variables;
    /**
     * Kept sorted by ID, with one module per ID.
     */
    private final Map<String, Module> modules;
    private final Map<String, String> globalVariables;

    /**
     * Constructor
     * 
     * @param database parent database
     */
    ModuleManager(ConfigurationDatabase database) {
        this.database = database;

        this.variables = new TreeMap<String, String>();
        this.globalVariables = new HashMap<String, String>();
        this.modules = new TreeMap<String, Module>();
    }

    private void parseManifest (String utilsDir)
            throws Exception {

        // Save the canonical path of the utilities directory.
        jarPath = new File(utilsDir).getCanonicalPath();

        // Check if the manifest file exists
        File manifestFile = new File(jarPath + File.separator + "manifest.db");

        if (!manifestFile.exists()) {
            throw new Exception(
                    (String.format("Unable to read database manifest file at: %s",
                            manifestFile.getAbsolutePath())));
        }

        // Read the file.
        String data = Utils.ReadFile(manifestFile);
        // Accepts both LF and CRLF line endings.
        String lines[] = data.split("\\r?\\n");

        // Parse the data line by line and extract the tokens we are interested in.
        for (String line : lines) {
            // Continue to the next line if the current line doesn't contain a valid token
            if (!line.contains(":")) {
                continue;
            }

            // Splits on every colon. A value that holds one, such as a drive-letter path, yields
            // more than two tokens and the line is dropped. "csp:" yields a single token and is
            // also dropped. Tokens are not trimmed, so "csp : x" matches no key.
            String tokens[] = line.trim().split(":");

            if (tokens.length == 2) {
                // CSP token
                if (tokens[0].equals("csp")) {
                    CSPID = tokens[1];
                } else if (tokens[0].equals("core")) {
                    CoreID = tokens[1];
                } // framework paths, converted to canonical paths
                else if (tokens[0].equals("root")) {
                    // The root is taken relative to the utilities directory and canonicalized, so
                    // utils "/t/mhc" with "root:../fw" gives "/t/fw".
                    rootPath = new File(utilsDir + File.separator + tokens[1]).getCanonicalPath();
                } else if (tokens[0].equals("bsp")) {
                    // Resolved against rootPath, so the root line must come earlier in the
                    // manifest than the bsp, dfp and cmsis lines. A repeated key overwrites the
                    // earlier value.
                    bspPath = new File(rootPath + File.separator + tokens[1]).getCanonicalPath();
                } else if (tokens[0].equals("dfp")) {
                    dfpPath = new File(rootPath + File.separator + tokens[1]).getCanonicalPath();
                } else if (tokens[0].equals("cmsis")) {
                    cmsisPath = new File(rootPath + File.separator + tokens[1]).getCanonicalPath();
                }
            }
        }

        // Check if we had all the tokens.
        if (CSPID == null) {
            // All six tokens are required; the first missing one aborts with its own message.
            throw new Exception(
                    (String.format("Unable to read CSP ID token from database manifest file at: %s",
                            manifestFile.getAbsolutePath())));
        }

        if (CoreID == null) {
            throw new Exception(
                    (String.format("Unable to read Core ID token from database manifest file at: %s",
                            manifestFile.getAbsolutePath())));
        }

        if (rootPath == null) {
            throw new Exception((String.format("Unable to read root framework path from database manifest file at: %s",
                    manifestFile.getAbsolutePath())));
        }

        if (bspPath == null) {
            throw new Exception((String.format("Unable to read BSP framework path from database manifest file at: %s",
                    manifestFile.getAbsolutePath())));
        }

        if (dfpPath == null) {
            throw new Exception(
                    (String.format("Unable to read dfpPath framework path from database manifest file at: %s",
                            manifestFile.getAbsolutePath())));
        }

        if (cmsisPath == null) {
            throw new Exception(
                    (String.format("Unable to read cmsis framework path from database manifest file at: %s",
                            manifestFile.getAbsolutePath())));
        }

    }

    private String findFile(File dir, final String name)
            throws Exception {

        if (!dir.exists()) {
            return null;
        }

        // Check if the directory contains the requested file.
        File files[] = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().equals(name);
            }
        });

        // Depth-first, and the first match wins. Sibling folders are visited in the order
        // listFiles returns, which is not fixed, and hidden folders are skipped.
        if (files.length == 1) {
            return files[0].getCanonicalPath();
        }

        // Retrieve the directories
        files = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() &&
                        !pathname.getName().startsWith(".");
            }
        });

        // Go through each directory
        for (File recDir : files) {
            String res = findFile(recDir, name);

            if (res == null) {
                continue;
            }

            return res;
        }

        return null;
    }

    /**
     * Returns the root framework path.
     */
    public String getRootPath () {
        return this.rootPath;
    }
    
    /**
     * Loads the manifest, the CSP module, the core module and then the other packages, in that
     * order. User variables are copied in first, so the built-in "__" keys set below overwrite any
     * user entry of the same name; a missing USER_VARIABLES entry makes putAll throw. The manifest
     * must be parsed before the CSP search, which needs its CSP ID and root path.
     */
    boolean parseFramework(Map<String, Object> args)
            throws Exception {

        // Initialize the variables table that will be passed to all the modules.
        // Copy the input variables to the table.
        this.variables.putAll((Map<String, String>) args.get("USER_VARIABLES"));

        // Parse the manifest file. This file contains the CSP and core IDs and
        // the framework paths.
        parseManifest((String) args.get("MHC_PATH"));

        // Try locating the CSP module based on the manifest file info.
        String cspPath = findModule(new File(rootPath), CSPID);

        // If there was no valid CSP module found, return an error.
        if (cspPath == null) {
            throw new Exception(String.format("Unable to locate CSP module with ID \"%s\" under framework path \"%s\"",
                    CSPID, rootPath));
        }

        // Copy the parameters from the input hashmap in to our internal ones
        variables.put("__BSP_DIR", bspPath);
        variables.put("__CSP_DIR", cspPath);
        variables.put("__FRAMEWORK_DIR", rootPath);
        variables.put("__FRAMEWORK_ROOT", rootPath);

        variables.put("__PROCESSOR", (String) args.get("PROCESSOR"));
        // The pack directories come from the arguments, not from the dfp and cmsis paths read from
        // the manifest.
        variables.put("__DFP_PACK_DIR", (String) args.get("DFPPath"));
        variables.put("__CMSIS_PACK_DIR", (String) args.get("CMSISPath"));
        variables.put("__TRUSTZONE_ENABLED", (String) args.get("TRUSTZONE_ENABLED"));

        // Project related - passed as part of the properties.
        variables.put("__CONFIGURATION_NAME", (String) args.get("CONFIGURATION_NAME"));
        variables.put("__PROJECT_FIRMWARE_PATH", (String) args.get("PROJECT_FIRMWARE_PATH"));
        variables.put("__PROJECT_SRC_PATH", (String) args.get("PROJECT_SRC_PATH"));
        variables.put("__CONFIGURATION_ROOT_PATH", (String) args.get("CONFIGURATION_ROOT_PATH"));
        variables.put("__PROJECT_FOLDER_NAME", (String) args.get("PROJECT_FOLDER_NAME"));

        // Add secure & non-secure combination project settings for TZ enabled parts.
        if (args.get("SECURE_CONFIGURATION_NAME") != null) {
            // Add the current secure project settings.
            variables.put("__SECURE_CONFIGURATION_NAME", (String) args.get("SECURE_CONFIGURATION_NAME"));
            // The secure and non-secure keys are added only when a secure configuration name is
            // given; absent entries are stored as null values.
            variables.put("__SECURE_PROJECT_FIRMWARE_PATH", (String) args.get("SECURE_PROJECT_FIRMWARE_PATH"));
            variables.put("__SECURE_PROJECT_SRC_PATH", (String) args.get("SECURE_PROJECT_SRC_PATH"));
            variables.put("__SECURE_CONFIGURATION_ROOT_PATH", (String) args.get("SECURE_CONFIGURATION_ROOT_PATH"));
            variables.put("__SECURE_PROJECT_FOLDER_NAME", (String) args.get("SECURE_PROJECT_FOLDER_NAME"));
            
            // Add the matching NON-secure settings.
            variables.put("__NON_SECURE_CONFIGURATION_NAME", (String) args.get("NON_SECURE_CONFIGURATION_NAME"));
            variables.put("__NON_SECURE_PROJECT_FIRMWARE_PATH", (String) args.get("NON_SECURE_PROJECT_FIRMWARE_PATH"));
            variables.put("__NON_SECURE_PROJECT_SRC_PATH", (String) args.get("NON_SECURE_PROJECT_SRC_PATH"));
            variables.put("__NON_SECURE_CONFIGURATION_ROOT_PATH", (String) args.get("NON_SECURE_CONFIGURATION_ROOT_PATH"));
            variables.put("__NON_SECURE_PROJECT_FOLDER_NAME", (String) args.get("NON_SECURE_PROJECT_FOLDER_NAME"));
        }

        // ==============================================================================
        // Parse the CSP file
        // ==============================================================================
        // Write a debug message
        database.writeDebugMessage(String.format("Reading chip support package: %s",
                args.get("PROCESSOR")), true);

        // Try parsing the module
        this.cspModule = CSPModule.Parse(database, variables);

        // Add the module to the table
        modules.put(cspModule.getID(), cspModule);

        // Nothing in this method sets __CORE_DIR, so from here the table must already hold it,
        // from the arguments or the CSP parse; the core is loaded from it. The global snapshot
        // taken next includes the CSP's additions but nothing added later, and populateState hands
        // out that snapshot.
        database.writeDebugMessage("Success", true);

        // ==============================================================================
        // Parse the Core file
        // ==============================================================================

        // Copy all of the variables to the global ones.
        globalVariables.putAll(variables);

        // Write a debug message
        database.writeDebugMessage(
                String.format("Loading core module: %s", new File(variables
                        .get("__CORE_DIR")).getAbsolutePath()), true);

        // Try parsing the module
        this.coreModule = (FrameworkModule) Module.ParseModule(database, variables, variables.get("__CORE_DIR"));

        // Add the module to the table
        modules.put(coreModule.getID(), coreModule);

        // The core component is activated after the core module is registered and before any other
        // package is parsed. It is selected only once all packages are loaded.
        database.writeDebugMessage("Success", true);

        // Activate the core component.
        this.database.getComponentManager().activateCore();

        // Check if we have a package filter set for the framework.
        List<String> filter = (List<String>) args.get("PackageFilter");

        if (filter != null) {
            for (String pkg : filter) {
                // Each filter entry is a path relative to the framework root.
                String path = rootPath + File.separator + pkg;

                // Skip parsing the CSP & Core modules.
                if (path.equals(variables.get("__CORE_DIR")) ||
                        path.equals(variables.get("__CSP_DIR"))) {
                    // The skip is an exact string match against the stored directories, so only a
                    // path written in the same form is skipped.
                    continue;
                }

                parseDirectory(new File(path));
            }
        } else // Parse all of the packages under the framework directory.
        {
            File framework = new File(rootPath);

            // Only top-level folders with a package.xml directly inside are parsed. The inner loop
            // runs at most once per folder, since a folder holds only one file of that name.
            for (File file : framework.listFiles()) {
                if (file.isDirectory()) {
                    // Does this directory have a package.xml file?
                    File[] packageFiles = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (!pathname.isDirectory()) {
                                return pathname.getName().equals("package.xml");
                            }
                            return false;
                        }
                    });

                    // Go through each file & parse
                    if (packageFiles.length != 0) {
                        for (File pkg : packageFiles) {
                            // Rebuilds the folder's path from rootPath and its name, the same form
                            // used for filter entries.
                            String path = rootPath + File.separator + pkg.getParentFile().getName();

                            // Skip parsing the CSP & Core modules.
                            if (path.equals(variables.get("__CORE_DIR")) ||
                                    path.equals(variables.get("__CSP_DIR"))) {
                                continue;
                            }

                            parseDirectory(new File(path));
                        }
                    }

                }

            }

        }

        // Make the Core component the selected component.
        database.getComponentManager().selectComponent(database.getComponentManager().getCoreComponent().getID());

        // Always true on return; every failure is reported by an exception.
        return true;
    }

    void destroy() {
        for (Module module : modules.values())
            module.destroy();
        modules.clear();
    }

    /**
     * Returns true while no core module is stored, so any module asking during the CSP or core
     * parse is treated as the core one.
     */
    public boolean isCoreModule(Module module) {
        if (this.coreModule == null)
            return true;
        else
            return (this.coreModule == module);
    }

    public boolean containsModule(String id) {
        return modules.containsKey(id);
    }

    public boolean cspExists() {
        return this.cspModule != null;
    }

    public boolean coreExists() {
        return this.coreModule != null;
    }

    static int dirCount = 0;

    private String findModule(File dir, final String id)
            throws Exception {

        if (!dir.exists()) {
            return null;
        }

        // Check if the directory contains a module file. If it does, we need to
        // check whether it is the module with the requested ID. Based
        // on that check we return.
        File files[] = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().equals("module.xml");
            }
        });

        // The search stops at the first directory holding a module.xml. It answers for that module
        // only and never looks in its subdirectories, so a module nested under another one is not
        // found.
        if (files.length == 1) {
            // Check if this is the module we are looking for or not.
            // ${...} placeholders in module.xml are filled from the variables table, which at this
            // point holds the user variables.
            Serializer serializer = new Persister(new MapFilter(variables));

            // Parse the xml file and retrieve the id of the module.
            ModuleXML parser = serializer.read(ModuleXML.class,
                    new File(dir.getAbsolutePath() + File.separator + "module.xml"));

            // Did we find the module?
            if (parser.id.equals(id)) {
                // Returns the absolute, not canonical, path. It becomes __CSP_DIR and is later
                // compared as a string when skipping directories.
                return dir.getAbsolutePath();
            }
            // Or don't continue the search for this directory.
            else {
                return null;
            }
        }

        // Retrieve the directories
        files = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() &&
                        !pathname.getName().startsWith(".");
            }
        });

        // Go through each directory
        for (File recDir : files) {
            String res = findModule(recDir, id);

            if (res == null) {
                continue;
            }

            return res;
        }

        return null;
    }

    // This filter ignores directories that shouldn't be parsed for packages.
    private final FileFilter folderFilter = new java.io.FileFilter() {

        @Override
        public boolean accept(File pathname) {
            // Applied at every depth: hidden folders, the core and CSP folders, and any folder
            // named apps, doc or docs are never searched.
            return pathname.isDirectory() &&
                    !pathname.getName().startsWith(".") &&
                    !pathname.getAbsolutePath().equals(variables.get("__CORE_DIR")) &&
                    !pathname.getAbsolutePath().equals(variables.get("__CSP_DIR")) &&
                    !pathname.getName().equals("apps") &&
                    !pathname.getName().equals("doc") &&
                    !pathname.getName().equals("docs");
        }
    };

    private void parseDirectory(File dir)
            throws Exception {

        if (!dir.exists()) {
            return;
        }

        // Check if this directory contains a module. If it does,
        // we need to parse and create the module.
        File moduleFile = new File(dir.getAbsolutePath() + File.separator + "module.xml");

        // A directory with a module.xml is parsed as one module, and its subdirectories are not
        // searched. The path passed on drops the file name but keeps the trailing separator, so
        // "/fw/uart/module.xml" gives "/fw/uart/"; every occurrence of "module.xml" in the path is
        // removed.
        if (moduleFile.exists()) {
            // Write a debug message
            database.writeDebugMessage(String.format("Loading module: %s", moduleFile.getAbsolutePath()), true);

            // Try parsing the module
            Module module = Module.ParseModule(database, variables,
                    moduleFile.getAbsolutePath().replace("module.xml", ""));

            // A null result is skipped silently, without the success message. A module whose ID is
            // already in the table replaces the earlier one.
            if (module != null) {
                database.writeDebugMessage("Success", true);

                // Add the module to the table
                modules.put(module.getID(), module);
            }

            return;
        }

        // Retrieve the directories
        File files[] = dir.listFiles(folderFilter);

        // Go through each directory
        for (File recDir : files) {
            parseDirectory(recDir);
        }
    }

    /**
     * Exception thrown when a module fails to be parsed.
     */
    public static class ModuleParseException extends Exception {

        public String msg;

        /**
         * Constructor.
         * 
         * @param path Path to faulted module.
         * @param details Message containing the parser error.
         */
        public ModuleParseException(String path, String details) {
            super();
            // The message holds only the details, so "bad tag" gives "<ModuleParseException>
            // Failed to parse module file - bad tag".
            msg = "<ModuleParseException> Failed to parse module file - " + details;
        }

        @Override
        public String getMessage() {
            return this.toString();
        }

        @Override
        public String toString() {
            return msg;
        }
    }

	void populateState(DatabaseGenerateState state) {
        // Cleared first so that keys from an earlier state do not remain.
        state.globalVariables.clear();
        state.globalVariables.putAll(this.globalVariables);
	}
}
