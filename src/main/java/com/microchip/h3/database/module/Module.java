package com.microchip.h3.database.module;

import com.microchip.h3.database.ConfigurationDatabase;
import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.component.GeneratorComponent;
import com.microchip.h3.database.component.UniqueComponent;
import com.microchip.h3.database.parser.CSPModuleXML;
import com.microchip.h3.database.parser.ModuleXML;
import com.microchip.h3.database.scriptinterface.VariablesInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentBaseInstantiateInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentBaseModuleInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentInstantiateInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentModuleInterface;
import com.microchip.h3.database.scriptinterface.module.ModuleInterface;

import java.io.File;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.filter.MapFilter;

/**
 * This class is the base for the pack modules.
 */
public abstract class Module implements Comparable<Module> {

	/**
	 * This is the type of the module.  It can be either CSP, BSP, framework, or a peripheral.
	 */
	public enum Type {
		/**
		 * This type is for a CSP module.
		 */
		CSP,
		/**
		 * This type is for a BSP module.
		 */
		BSP,
		/**
		 * This type is for a freestanding framework module.
		 */
		FRAMEWORK,
		/**
		 * This type is for a framework module that is for a peripheral.  This means that it is
		 * a module made specifically for a peripheral of the device.
		 */
		PERIPHERAL
	};

	/**
	 * This is the type of the module.  Can be one of the 4 different module types.
	 */
	protected Type type;
	/**
	 * This is the name of the module.
	 */
	private final String name;
	/**
	 * This is the ID of the module.
	 */
	private final String id;
	/**
	 * This is the path to the module to the final folder component (ex. "C:\\blah\\module").
	 */
	private String path;
	/**
	 * This is the major version of the module.
	 */
	private final int majorVersion;
	/**
	 * This is the minor version of the module.
	 */
	private final int minorVersion;
	/**
	 * This is the patch version of the module.
	 */
	private final int patchVersion;
	/**
	 * This is a list of all the dependencies this module has.
	 */
	private Set<String> dependencies = new HashSet<>();
	/**
	 * Absolute form of path. The configuration script is resolved against it.
	 */
	private String moduleRoot;
	private String configRoot;

	/**
	 * Package-private and set to null by destroy, so anything using it afterwards throws.
	 */
	PythonInterpreter interpreter;

	private VariablesInterface variables;
	private final ModuleInterface moduleInterface;
	private ConfigurationDatabase database;

	/**
	 * This constructs this module with the specified parameters and creates its Python interpreter.
	 * @param type This is the type of module to make (CSP, BSP, framework, or peripheral)
	 * @param name This is the name of the module.
	 * @param id This is the ID of the module.
	 * @param major This is the major version of the module.
	 * @param minor This is the minor version of the module.
	 * @param patch This is the patch version of the module.
	 * @param stdOut This is the StringWriter for the <code>stdout</code> of the module.
	 * @param stdErr This is the StringWriter for the <code>stderr</code> of the module.
	 */
	public Module(Type type, String name, String id, int major, int minor, int patch, StringWriter stdOut, StringWriter stdErr)
	{
		this.type = type;
		this.name = name;
		this.id = id;
		this.majorVersion = major;
		this.minorVersion = minor;
		this.patchVersion = patch;
		// Built before the interpreter exists; ModuleInterface receives this partly constructed
		// module.
		moduleInterface = new ModuleInterface(this);

		this.interpreter = new PythonInterpreter();

		// A null writer leaves the interpreter's default stream in place.
		if(stdOut != null){
			interpreter.setOut(stdOut);
		}
		if(stdErr != null){
			interpreter.setErr(stdErr);
		}
	}

	/**
	 * This function is used to destroy the module such that it can be unloaded.
	 * Implementers are required to do proper cleanup.
	 */
	public void destroy()
	{
		dependencies.clear();
		interpreter = null;
	}

	/**
	 * This function is used to activate the module after loading the module description
	 * xml file.
	 * @return True if the module was activated successfully and false otherwise.
	 */
	public abstract boolean activate();

	/**
	 * This function is used to deactivate the module before destorying it.  This should be run
	 * before the module is removed.
	 * @return True if the module was deactivated succesfully and false otherwise.
	 */
	public abstract boolean deactivate();

	public Type getType()
	{
		return this.type;
	}

	public String getName()
	{
		return this.name;
	}

	public String getID()
	{
		return this.id;
	}

	/**
	 * path is only assigned by ParseModule. Only a trailing backslash counts as already
	 * terminated, so any other path gets File.separator appended, e.g. "C:\\m" becomes "C:\\m\\"
	 * on Windows.
	 */
	public String getPath()
	{
		if ( !this.path.endsWith("\\") ) {
			return this.path + File.separator;
		}
		else {
			return this.path;
		}
	}

	public String getConfigRoot()
	{
		return this.configRoot;
	}

	public int getMajorVersion()
	{
		return this.majorVersion;
	}

	public int getMinorVersion()
	{
		return this.minorVersion;
	}

	public int getPatchVersion()
	{
		return this.patchVersion;
	}

	/**
	 * This is used to determine if this module is compatible with another module.
	 * @param mod This is the module in which compatibility is being checked with.
	 * @return True if this module is compatible with another module.
	 */
	public boolean isCompatible(Module mod)
	{
		// Only the major version decides, so 2.1.0 and 2.9.3 are compatible but 1.9.9 and 2.0.0
		// are not.
		return this.majorVersion == mod.majorVersion;
	}

	/**
	 * This is used to determine if anything in the module is dependent on another module.
	 * @param id This is the ID of the module being checked.
	 * @return True if component within this module is dependent on the passed in dependency.
	 */
	public boolean isDependent(String id)
	{
		return this.dependencies.contains(id);
	}

	/**
	 * This adds a dependency to this module.
	 * @param id This is the ID of the dependency to add.
	 */
	public void addDependency(String id)
	{
		dependencies.add(id);
	}

	/**
	 * This removes dependency from this module.
	 * @param id This is the dependency being removed.
	 */
	public void removeDependency(String id)
	{
		dependencies.remove(id);
	}

	/**
	 * This returns a list of all the dependencies that are at least
	 * partially a dependency of this module.
	 * @return This is the list of dependencies.
	 */
	public String[] getDependencies()
	{
		// Returns a new array each call; HashSet gives no defined order.
		return dependencies.toArray(new String[0]);
	}

	/**
	 * This returns the database that this module is associated with.
	 * @return This is a reference to the database the module is associated with.
	 */
	public ConfigurationDatabase getDatabase()
	{
		return database;
	}

	public ModuleInterface getInterface()
	{
		return this.moduleInterface;
	}

	/**
	 * This function is used to return a component class that is to be used to
	 * interface with component scripts.  If one wants a different interface
	 * than this function needs to be overridden.
	 * @param comp This is an instance of the actual component class that is to be interfaced with.
	 * @return A new copy of the formal interface class that allows for interfacing with a component.
	 */
	public ComponentBaseInstantiateInterface getComponentInstantiateInterface(FrameworkComponent comp)
	{
		return new ComponentInstantiateInterface(comp);
	}
	
	public ComponentBaseModuleInterface getComponentModuleInterface(FrameworkComponent comp) {
		return new ComponentModuleInterface(comp);
	}

	public VariablesInterface getVariables()
	{
		return this.variables;
	}

	/**
	 * This function is used by modules to create a component within the module.  Components are only
	 * created by BSP and framework modules.  If the component is able to be created, the component will be added
	 * to the component manager.
	 * @param id This is the ID of the created component.
	 * @param displayName This is the displayed name of the created component.
	 * @param path This is the path to the component including the component name.  (ex. if you had a log subcomponent you would use "/General/Log/Log")
	 * @param instScript This is the path to the installation script.
	 * @return The component that was created or null if the component could not be created.
	 */
	public FrameworkComponent CreateComponent(String id, String displayName, String path, String instScript)
	{
		// Normalises to "/a/b/" form. Example: " \\General\\Log " is trimmed, gets "/" on both
		// ends, becomes "//General/Log/", then collapses to "/General/Log/".
		path = path.trim();

		if(!path.startsWith("/"))
			path = "/" + path;
		if(!path.endsWith("/"))
			path = path + "/";

		path = path.replace("\\", "/");

		// A loop is needed because one replace over "///" leaves "//".
		while(path.contains("//"))
			path = path.replace("//", "/");

		// Only BSP and FRAMEWORK modules create components; CSP and PERIPHERAL get null.
		switch(type)
		{
			case BSP:
				FrameworkComponent bspComponent = new UniqueComponent(this, id, displayName, path, instScript);
				// The BSP add has no result checked, so no duplicate message is written here.
				this.database.getComponentManager().addBSPComponent(bspComponent);
				return bspComponent;
			case FRAMEWORK:
				FrameworkComponent component = new UniqueComponent(this, id, displayName, path, instScript);
				// On a duplicate ID the error is logged, but the unregistered component is still
				// returned, not null.
				if(!this.database.getComponentManager().addFrameworkComponent(component))
					this.database.writeErrorMessage(String.format("Failed to create component: %s.  A component with that ID already exists.\n", id), null);
				return component;
			case PERIPHERAL:
			case CSP:
				return null;
		}
		return null;
	}
	
	/**
	 * This function is used by framework modules to create a component.  Within the core module it creates the
	 * core component, of which only one can exist.
	 * @param id This is the ID of the component.
	 * @param displayName This is the name of the component as it will be displayed in Harmony.
	 * @param path This is the path of the component including the component name.  For example: "/General/Components/MyComponent".
	 * @param instScript This is the path to the installation script for the component.
	 * @return The created component or null if one fails to be created.
	 */
	@Deprecated
	public FrameworkComponent CreateSharedComponent(String id, String displayName, String path, String instScript)
	{
		// Same path normalisation as CreateComponent.
		path = path.trim();

		if(!path.startsWith("/"))
			path = "/" + path;
		if(!path.endsWith("/"))
			path = path + "/";

		path = path.replace("\\", "/");

		while(path.contains("//"))
			path = path.replace("//", "/");

		switch(type)
		{
			case FRAMEWORK:
				// Inside the core module this makes the single core component. A second call
				// returns null without any message.
				if(this.database.getModuleManager().isCoreModule(this))
				{
					// this limits the module to only creating one core component
					if(database.getComponentManager().getCoreComponent() != null)
						return null;

					FrameworkComponent coreComponent = new UniqueComponent(this, id, displayName, path, instScript);
					this.database.getComponentManager().setCoreComponent(coreComponent);
					return coreComponent;
				}
				else
				{
					FrameworkComponent component = new UniqueComponent(this, id, displayName, path, instScript);
					if(!this.database.getComponentManager().addFrameworkComponent(component))
						this.database.writeErrorMessage(String.format("Failed to create component: %s.  A component with that ID already exists.\n", id), null);
					return component;
				}
			// BSP also lands in default here, so BSP modules always get null from this method.
			case CSP:
			case PERIPHERAL:
			default:
				return null;
		}
	}
	
	/**
	 * This function is used by framework modules to create component generators.
	 * @param id This is the ID of the generated component.
	 * @param displayName This is the name of the generated component as it will be displayed in Harmony.
	 * @param path This is the path of the generated component including the generated component's name.  For example: "/General/Types/MyComponent".
	 * @param sharedScript This is the path to the shared script for the generated component.
	 * @param instScript This is the path to the installation script for the generated component.
	 * @return The component that can create components or null if it cannot be made.
	 */
	public FrameworkComponent CreateGeneratorComponent(String id, String displayName, String path, String sharedScript, String instScript)
	{
		// Same path normalisation as CreateComponent.
		path = path.trim();

		if(!path.startsWith("/"))
			path = "/" + path;
		if(!path.endsWith("/"))
			path = path + "/";

		path = path.replace("\\", "/");

		while(path.contains("//"))
			path = path.replace("//", "/");

		switch(type)
		{
			case FRAMEWORK:
				// The core module may not create generator components; it gets null.
				if(this.database.getModuleManager().isCoreModule(this))
				{
					return null;
				}
				else
				{
					FrameworkComponent component = new GeneratorComponent(this, id, displayName, path, sharedScript, instScript);
					if(!this.database.getComponentManager().addFrameworkComponent(component))
						this.database.writeErrorMessage(String.format("Failed to create component: %s.  A component with that ID already exists.\n", id), null);
					return component;
				}
			case CSP:
			case PERIPHERAL:
			default:
				return null;
		}
	}

	/**
	 * Two modules are the same only if they have the same ID and version.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Equality is ID plus full version; name is ignored.
		if(!(obj instanceof Module))
			return false;

		Module mod = (Module)obj;

		return this.id.equals(mod.getID()) && this.majorVersion == mod.majorVersion && this.minorVersion == mod.minorVersion && this.patchVersion == mod.patchVersion;
	}

	/**
	 * Uses exactly the fields equals compares; change both together.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 79 * hash + Objects.hashCode(this.id);
		hash = 79 * hash + this.majorVersion;
		hash = 79 * hash + this.minorVersion;
		hash = 79 * hash + this.patchVersion;
		return hash;
	}

	@Override
	public int compareTo(Module mod)
	{
		// Orders by name only, so it is not consistent with equals. Two different modules with the
		// same name compare as 0, and a sorted set would keep one.
		return this.name.compareTo(mod.name);
	}

	/**
	 * This method parses the Module using the XML file.
	 * NOTE - this method handles type of "framework", "peripheral", and "bsp".
	 * For CSPs use {@link #ParseCSPModule}
	 * @param database This is the database the Module exists in.
	 * @param variables This is the map of variables to use.
	 * @param path This is path to the module xml.  This DOES NOT include the file name the module
	 * xml (e.g. module.xml).  This path needs to be the path to the containing folder (e.g. "C:/blah/mymodule").
	 * @return A Framework, Peripheral, or BSP module object.
	 * @throws Exception This is thrown if some error occurs.
	 */
	public static Module ParseModule(ConfigurationDatabase database, Map<String, String> variables, String path) throws Exception
	{
		// This loads (as in turns the file into an object) the module xml.
		Serializer serializer = new Persister(new MapFilter(variables));
		ModuleXML parser = serializer.read(ModuleXML.class, new File( path + File.separator + "module.xml") );
		String [] nums = parser.version.split("\\.");
		int major = Integer.valueOf(nums[0]);
		int minor = Integer.valueOf(nums[1]);
		int patch = Integer.valueOf(nums[2]);

		// A missing type means framework. Lowercasing lets "BSP" match the cases below.
		if(parser.type == null)
			parser.type = "framework";
		else
			parser.type = parser.type.toLowerCase();

		// A duplicate ID is reported and gives null before any module object is built.
		if(database.getModuleManager().containsModule(parser.id))
		{
			database.writeErrorMessage(String.format("Failed to load module: %s.  A module with that ID already exists.\n", path), null);
			return null;
		}

		// "csp" and "core" are only checked for uniqueness here. The next switch has no case for
		// them, so they, like any unknown type, become a FrameworkModule.
		switch (parser.type) {
			case "csp":
				if (database.getModuleManager().cspExists() )
				{
					database.writeErrorMessage(String.format("Failed to load module: %s.  A CSP pack type module has already been loaded.\n", path), null);
					return null;
				}
				break;


			case "core":
				if ( database.getModuleManager().coreExists() )
				{
					database.writeErrorMessage(String.format("Failed to load module: %s.  A Core pack type module has already been loaded.\n", path), null);
					return null;
				}
				break;
		}

		Module module;
		switch(parser.type)
		{
			case "bsp":
				module = new BSPModule(parser.name, parser.id, major, minor, patch, database.getStdOut(), database.getStdErr());
				break;
			case "peripheral":
				module = new PeripheralModule(parser.name, parser.id, major, minor, patch, database.getStdOut(), database.getStdErr());
				break;
			case "framework":
			default:
				module = new FrameworkModule(parser.name, parser.id, major, minor, patch, database.getStdOut(), database.getStdErr());
		}

		// database must be set before parseRootConfig, which reads it through getDatabase.
		module.database = database;
		module.path = path;
		module.moduleRoot = new File(path).getAbsolutePath();
		// The variable map is shared, so __MODULE_ROOT holds the root of the most recently parsed
		// module. It is updated even if the script below fails.
		variables.put( "__MODULE_ROOT", module.moduleRoot );
		// Without a config root, variables stays null and no script runs.
		if(parser.configRoot != null)
		{
			module.configRoot = parser.configRoot.path;
			try {
				parseRootConfig(module, variables);
			} catch(Exception ex) {
				// A failing script drops the module; the caller gets null and the exception goes
				// to the error log.
				database.writeErrorMessage(String.format("Failed to load module: %s.  An exception was thrown while trying to parse the module's configuration script.\n", path), ex);
				return null;
			}
		}

		return module;
	}

	/**
	 * This method parses the CSP module using the XML file.
	 * NOTE - this method handles type of "csp".
	 * For other, non-CSP types of module, use {@link #ParseModule}
	 * This is invoked by CSPModule.Parse().
	 * @param database This is the database the CSP module exists in.
	 * @param variables This is the map of variables to use.
	 * @param path This is path to the module xml.  This DOES NOT include the file name the module
	 * xml (e.g. module.xml).  This path needs to be the path to the containing folder (e.g. "C:/blah/mymodule").
	 * @return A Module object (specifically a CSP Module).
	 * @throws Exception This is thrown if some error occurs.
	 */
	public static Module ParseCSPModule(ConfigurationDatabase database, Map<String, String> variables, String path) throws Exception
	{
		// This loads (as in turns the file into an object) the module xml.
		Serializer serializer = new Persister(new MapFilter(variables));
		// Same version rules as ParseModule. No duplicate or single-CSP check is made, and
		// database, path and configRoot stay null on the returned module.
		CSPModuleXML parser = serializer.read(CSPModuleXML.class, new File( path + File.separator + "module.xml") );
		String [] nums = parser.version.split("\\.");
		int major = Integer.valueOf(nums[0]);
		int minor = Integer.valueOf(nums[1]);
		int patch = Integer.valueOf(nums[2]);

		return new CSPModule(parser.name, parser.id, major, minor, patch, parser.archRoot.path, database.getStdOut(), database.getStdErr());
	}

	private static void parseRootConfig(Module mod, Map<String, String> vars) throws Exception
	{
		// A blank config root is treated as none.
		if(mod.configRoot == null || mod.configRoot.trim().isEmpty())
			return;

		// The script's top-level code runs before the globals below are set. Only loadModule,
		// called afterwards, can see ATDF, Module, Variables, Peripheral and Register.
		mod.interpreter.execfile(mod.moduleRoot + File.separator + mod.configRoot);
		mod.variables = new VariablesInterface(vars);
		mod.interpreter.set("ATDF", mod.getDatabase().getATDFInterface());
		mod.interpreter.set("Module", mod.moduleInterface);
		mod.interpreter.set("Variables", mod.variables);
		mod.interpreter.set("Peripheral", mod.getDatabase().getPeripheralInterface());
		mod.interpreter.set("Register", mod.getDatabase().getRegisterInterface());
		// get returns null when the script defines no name "loadModule".
		PyObject loadFunc = mod.interpreter.get("loadModule");
		if(loadFunc == null)
			throw new Exception("Error loading python module: " + mod.moduleRoot + File.separator + mod.configRoot + ", Couldn't find \"loadModule\" function.");
		loadFunc.__call__();
	}
}
