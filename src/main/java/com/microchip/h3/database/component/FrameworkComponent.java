package com.microchip.h3.database.component;

import com.microchip.h3.database.ConfigurationDatabase;
import com.microchip.h3.database.module.Module;
import com.microchip.h3.database.scriptinterface.LogInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentBaseModuleInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentRemoteSymbolInterface;
import com.microchip.h3.database.scriptinterface.database.DatabaseInterface;
import com.microchip.h3.database.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * A component that a module script creates; activating it runs its scripts in a new interpreter.
 */
public abstract class FrameworkComponent extends Component {

    private final Module module;
    private final String displayName;
    private final String path;
    private final String[] scripts;
    private final List<Symbol> symbols;
    private ComponentBaseModuleInterface moduleInterface;
    private PythonInterpreter interpreter;

    public FrameworkComponent(Module module, String id, String displayName, String path, String... scripts) {
        super(module.getDatabase(), id);
        this.module = module;
        this.displayName = displayName;
        this.path = path;
        this.scripts = scripts;
        this.symbols = new ArrayList<>();
    }

    public Module getModule() {
        return this.module;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * the symbols that the component's script created, in order of creation
     */
    public List<Symbol> getSymbols() {
        return this.symbols;
    }

    public List<Symbol> getChildren() {
        return this.symbols;
    }

    public ComponentBaseModuleInterface getModuleInterface() {
        if (this.moduleInterface == null)
            this.moduleInterface = this.module.getComponentModuleInterface(this);
        return this.moduleInterface;
    }

    /**
     * gets a view on this component's symbols whose changes are made in the name of the caller
     */
    public ComponentRemoteSymbolInterface getRemoteSymbolInterface(FrameworkComponent caller) {
        return new ComponentRemoteSymbolInterface(this, caller);
    }

    /**
     * the ID of the registered component that this one was made from
     */
    public String getTypeID() {
        return getID();
    }

    /**
     * the interpreter of the last activation, or null before it
     */
    public PythonInterpreter getInterpreter() {
        return this.interpreter;
    }

    /**
     * runs the component's scripts in a new interpreter, then their instantiateComponent
     * @throws Exception when a script fails or defines no instantiateComponent
     */
    public void activate() throws Exception {
        ConfigurationDatabase database = getDatabase();
        this.symbols.clear();
        this.interpreter = new PythonInterpreter();
        if (database.getStdOut() != null)
            this.interpreter.setOut(database.getStdOut());
        if (database.getStdErr() != null)
            this.interpreter.setErr(database.getStdErr());

        this.interpreter.set("Database", new DatabaseInterface(this));
        this.interpreter.set("Log", new LogInterface(database));
        this.interpreter.set("Module", this.module.getInterface());
        this.interpreter.set("Variables", this.module.getVariables());
        this.interpreter.set("ATDF", database.getATDFInterface());
        this.interpreter.set("Peripheral", database.getPeripheralInterface());
        this.interpreter.set("Interrupt", database.getInterruptInterface());
        this.interpreter.set("Pin", database.getPinInterface());
        this.interpreter.set("Register", database.getRegisterInterface());

        for (String script : this.scripts)
            this.interpreter.execfile(this.module.getPath() + script);

        PyObject instFunc = this.interpreter.get("instantiateComponent");
        if (instFunc == null)
            throw new Exception("Error activating component: " + getID() + ", Couldn't find \"instantiateComponent\" function.");
        instFunc.__call__(Py.java2py(this.module.getComponentInstantiateInterface(this)));
    }
}
