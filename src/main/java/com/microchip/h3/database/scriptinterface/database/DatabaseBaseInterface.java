/*
 * Gives scripts run for one framework component access to the shared configuration database. The
 * calls cover symbol reads, listing active components, activation and deactivation, attachment
 * connections, groups, selection and message passing. Every call reaches the database through the
 * wrapped component. The activate, deactivate, connect and disconnect methods first check
 * isLoading and return false without acting while the database is loading. Lookups by an ID that
 * does not resolve to the expected type return null instead of throwing.
 */
package com.microchip.h3.database.scriptinterface.database;

import com.microchip.h3.database.ComponentManager;
import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.component.GroupComponent;
import com.microchip.h3.database.scriptinterface.component.ComponentRemoteSymbolInterface;
import com.microchip.h3.database.scriptinterface.component.GroupComponentInterface;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseBaseInterface {
    
    /**
     * Protected so the subclass can reach it; every method takes the database and component
     * manager from this component.
     */
    protected FrameworkComponent component;
    
    public DatabaseBaseInterface(FrameworkComponent comp)
    {
        component = comp;
    }   
    
    
    public void setDefaultHelpID(String id){
        component.getDatabase().setDefaultHelpID(id);
    }
    
    public Object getSymbolValue(String namespace, String id){
        // The calling component's module is passed with namespace and ID. A missing symbol, or one
        // that is not a ConfigSymbol, yields null, which a script cannot tell from a symbol whose
        // value is null.
        Symbol sym = component.getDatabase().getComponentManager().getSymbolByID(component.getModule(), namespace, id);
        if (sym != null && sym instanceof ConfigSymbol){
            return ((ConfigSymbol) sym).getValue();
        }
        return null;
    }
    
    public ComponentRemoteSymbolInterface getComponentByID(String id){
        Component remoteComp = component.getDatabase().getComponentManager().getActiveComponent(id);
        if (remoteComp!= null && remoteComp instanceof FrameworkComponent){
            FrameworkComponent fwComp = (FrameworkComponent) remoteComp;
            // This component is passed as the argument, so the remote interface is obtained on
            // behalf of the caller.
            return fwComp.getRemoteSymbolInterface(component);
        }
        return null;
    }
    
    public List<String> getActiveComponentIDs(){
        // ID order follows the iteration order of the returned set.
        Set<FrameworkComponent> components = component.getDatabase().getComponentManager().getActiveFrameworkComponents();
        List<String> activeIDs = new ArrayList<String>();
        for(Component comp : components )
        {
            activeIDs.add(comp.getID());
            
        }
        return activeIDs;
        
    }
    
    public List<String> getComponentSymbolIDs(String id){
        Component comp = component.getDatabase().getComponentManager().getActiveComponent(id);
        
        // An inactive or non-framework ID gives null, while an active component with no symbols
        // gives an empty list.
        if (comp != null && comp instanceof FrameworkComponent){
            FrameworkComponent fwComp = (FrameworkComponent) comp;
            List<String>symIDs = new ArrayList<String>(); 
            for(Symbol sym : fwComp.getSymbols())
            {
                symIDs.add(sym.getID());
            }
            return symIDs;
        }
        return null;
    }
    
    
    public boolean activateComponents(String[] ids){
        if (component.getDatabase().isLoading()) return false;
        // With no group given, the root group's ID is used as the target and prompting is on.
        return component.getDatabase().getComponentManager().activateComponents(ids, component.getDatabase().getComponentManager().getRootGroup().getID(),true);
    }
    
    public boolean activateComponents(String[] ids, String groupID){
        if (component.getDatabase().isLoading()) return false;
        return component.getDatabase().getComponentManager().activateComponents(ids, groupID,true);
    }
    
    public boolean activateComponents(String[] ids, String groupID, boolean prompt){
        if (component.getDatabase().isLoading()) return false;
        return component.getDatabase().getComponentManager().activateComponents(ids, groupID,prompt);
    }
    
    public boolean deactivateComponents(String[] ids){
        if (component.getDatabase().isLoading()) return false;
        // Null or empty arrays return false before any work. Otherwise true is returned once
        // deactivation has been requested.
        if (ids == null || ids.length == 0){
            return false;
        }
        ComponentManager mgr = component.getDatabase().getComponentManager();
        // Arrays.asList gives a fixed-size list backed by the ids array.
        List<String> strs = Arrays.asList(ids);
        
        mgr.deactivateComponents(strs, true);
        return true;
    }
    
    public boolean deactivateComponents(String[] ids, boolean prompt){
        if (component.getDatabase().isLoading()) return false;
        if (ids == null || ids.length == 0){
            return false;
        }
        
        ComponentManager mgr = component.getDatabase().getComponentManager();
        List<String> strs = Arrays.asList(ids);
        
        mgr.deactivateComponents(strs, prompt);
        return true;
    }
    
    
    public boolean connectDependencies(List<List<String>> connections)
    {
        // Dependency connections are attachment connections with prompting on. The format of each
        // inner list is whatever the manager's connectAttachments expects.
        return connectAttachments(connections,true);
    }
    
    public boolean disconnenctDependencies(List<List<String>> disconnections)
    {
        return disconnenctAttachments(disconnections,true);
    }
    
    public boolean connectAttachments(List<List<String>> connections, boolean prompt)
    {
        if (component.getDatabase().isLoading()) return false;
        ComponentManager mgr = component.getDatabase().getComponentManager();
        return mgr.connectAttachments(connections,prompt);
    }
    
    public boolean disconnenctAttachments(List<List<String>> disconnections, boolean prompt)
    {
        if (component.getDatabase().isLoading()) return false;
        ComponentManager mgr = component.getDatabase().getComponentManager();
        return mgr.disconnenctAttachments(disconnections,prompt);
    }
    
    public GroupComponentInterface getRootGroup()
    {
        return component.getDatabase().getComponentManager().getRootGroup().getInterface();
    }
    
    
    public GroupComponentInterface createGroup()
    {
        // A null group from the manager is returned as null rather than dereferenced.
        GroupComponent grp = component.getDatabase().getComponentManager().createGroup(null, false);
        if (grp == null)
        {
            return null;
        }
        return grp.getInterface();
    }
    
    public GroupComponentInterface createGroup(String parent, String id)
    {
        GroupComponent grp = component.getDatabase().getComponentManager().createGroup(parent, id, false);
        if (grp == null)
        {
            return null;
        }
        return grp.getInterface();
    }
    
    public boolean disbandGroup(String id)
    {
        // Unlike the activation calls, group disbanding is not blocked while the database is
        // loading.
        return component.getDatabase().getComponentManager().disbandGroup(id);
    }
    
    public boolean setActiveGroup(String id)
    {        
        component.getDatabase().getComponentManager().setActiveGroup( id);
        // Always reports true, because the manager call's result is not read here.
        return true;
    }
    
    public boolean selectComponent(String id)
    {        
        // The existing selection is cleared even if selectComponent then fails.
        component.getDatabase().getComponentManager().clearSelection();
        return component.getDatabase().getComponentManager().selectComponent(id);
    }
    
    public GroupComponentInterface findGroup(String id)
    {
        // Searching from the root group finds a group at any depth. An unknown ID fails the
        // instanceof test and gives null.
        Component comp = component.getDatabase().getComponentManager().getRootGroup().findDescendentComponentByID(id);
        if (comp instanceof GroupComponent == false )
        {
            return null;
        }
        GroupComponent grp = (GroupComponent)comp;
        return grp.getInterface();
    }

    public Map<String, Object> sendMessage(String componentID, String messageID, Map<String, Object> args) {
        // Any exception from the manager is logged as an error together with its cause and turned
        // into a null result. A normal return may also be null.
        try {
            return component.getDatabase().getComponentManager().sendMessage(componentID, messageID, args);
        } catch (Exception ex) {
            component.getDatabase().writeErrorMessage("Error occurred in sendMessage function", ex);
        }
        return null;
    }
    
    
}
