/*
 * Defines the events the configuration database publishes: component lifecycle and selection
 * changes, automatic activation, connection and disconnection batches, symbol changes, log
 * messages and a help ID change. Each event is a static nested subclass of Event that carries its
 * subject in public fields set by its constructor. Most events report their simple class name as
 * an ID and build a short message from component or symbol IDs. ComponentEvent and SymbolEvent
 * group the events and derive a type string from the runtime class.
 * ComponentsAboutToDeactivateEvent alone holds mutable state, a veto flag that receivers set and
 * the sender reads back through isVetoed.
 */
package com.microchip.h3.database;

import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.component.GroupComponent;
import com.microchip.h3.database.component.attachment.ComponentAttachment;
import com.microchip.h3.database.symbol.Symbol;
import com.microchip.utils.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Events class used by the configuration database.
 */
public class DatabaseEvents
{
    /**
     * Owning configuration database, set once by the package-private constructor, so only classes
     * in this package can create the outer object.
     */
    private ConfigurationDatabase database;

    /**
     * Constructor for DatabaseEvents
     * @param db parent database
     */
    DatabaseEvents(ConfigurationDatabase db)
    {
        database = db;
    }


    /**
     * Component event base class.
     */
    public static abstract class ComponentEvent extends Event {

        /**
         * Reads the runtime class rather than a constant, so every subclass reports its own name
         * (for example "ComponentAddedEvent") without overriding this method.
         */
        public String getType() {
            return this.getClass().getSimpleName();
        };
    }
    
    
    /**
     * Event fired when a new component has been added to the database.
     */
    public static class ComponentAddedEvent extends ComponentEvent {
        /**
         * Public and non-final, so any receiver can read or replace the component the event refers
         * to.
         */
        public Component component;
        
        public ComponentAddedEvent (Component component) {
            this.component = component;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        /**
         * The constructor does not check for null, so the component must be non-null by the time
         * the message is built.
         */
        public String getMessage() {
            return component.getID();
        }
    }
    
    /**
     * Event fired when a component has been activated.
     */
    public static class ComponentActivatedEvent extends ComponentEvent {
        public Component component;
        
        public ComponentActivatedEvent (Component component) {
            this.component = component;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        public String getMessage() {
            return component.getID();
        }
    }
    
    /**
     * Reports a batch of components in one event instead of one event per component. Its message
     * is empty, so receivers must read the components list to learn what was activated.
     */
    public static class ComponentAutoActivationEvent extends ComponentEvent {
        public List<Component>components;
    
        public ComponentAutoActivationEvent() {
            components = new ArrayList<Component>();
        }
        
        /**
         * Copies the caller's list, so later changes to that list do not alter what the event
         * reports.
         */
        public ComponentAutoActivationEvent(List<Component> components) {
            this.components = new ArrayList<Component>(components);
        }
        
        /**
         * Returns an empty string, because the content lives in the list field and not in the
         * message.
         */
        public String getMessage() {
            return "";
        }
    }

    public static class ComponentAutoConnectEvent extends ComponentEvent {
        public List<ComponentAutoConnection> connections;
        
        /**
         * One automatic link: four public ID strings naming the source component and attachment
         * and the target component and attachment. All of them stay null until the sender fills
         * them in.
         */
        public static class ComponentAutoConnection {
            public String sourceComponentID;
            public String sourceAttachmentID;
            public String targetComponentID;
            public String targetAttachmentID;
        }
        
        public ComponentAutoConnectEvent() {
            connections = new ArrayList<ComponentAutoConnection>();
        }
        
        /**
         * Copies the supplied connections, so the caller may reuse or clear its own list after
         * firing the event.
         */
        public ComponentAutoConnectEvent(List<ComponentAutoConnection> auto) {
            connections = new ArrayList<ComponentAutoConnection>(auto);
        }
        
        public String getMessage() {
            return "";
        }
    }

    public static class ComponentAutoDisconnectEvent extends ComponentEvent {
        public List<ComponentAutoDisconnection> disconnections;
        
        /**
         * One dependency that was automatically cut: the component's ID and the dependency's ID,
         * both filled in by the sender.
         */
        public static class ComponentAutoDisconnection {
            public String componentID;
            public String dependencyID;
        }
        
        public ComponentAutoDisconnectEvent() {
            disconnections = new ArrayList<ComponentAutoDisconnection>();
        }

        /**
         * Same copying rule as the connect event: the event owns a separate list from the
         * caller's.
         */
        public ComponentAutoDisconnectEvent(List<ComponentAutoDisconnection> auto) {
            disconnections = new ArrayList<ComponentAutoDisconnection>(auto);
        }
        
        public String getMessage() {
            return "";
        }
    }

    /**
     * Event fired when a component has been deactivated.
     */
    public static class ComponentDeactivatedEvent extends ComponentEvent {
        /**
         * Unlike the deactivating, activated and added events, this one defines no getID and
         * relies on whatever Event supplies.
         */
        public Component component;
        
        public ComponentDeactivatedEvent (Component component) {
            this.component = component;
        }
        
        public String getMessage() {
            return component.getID();
        }
    }

    /**
     * Event fired when a component is about to be deactivated.
     */
    public static class ComponentDeactivatingEvent extends ComponentEvent {
        /**
         * Sent before deactivation, while ComponentDeactivatedEvent is sent after it, so receivers
         * can still inspect the component's active state here.
         */
        public Component component;
        
        public ComponentDeactivatingEvent (Component component) {
            this.component = component;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        public String getMessage() {
            return component.getID();
        }
    }
    
    /**
     * Event fired when a component has been selected.
     */
    public static class ComponentSelectedEvent extends ComponentEvent {
        public Component component;
        
        public ComponentSelectedEvent (Component component) {
            this.component = component;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        public String getMessage() {
            return component.getID();
        }
    }

    /**
     * Event fired when a component has been deselected.
     */
    public static class ComponentDeselectedEvent extends ComponentEvent {
        public Component component;
        
        public ComponentDeselectedEvent (Component component) {
            this.component = component;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        public String getMessage() {
            return component.getID();
        }
    }
    
    /**
     * Event fired when a component attachment's state has been changed.
     */
    public static class ComponentAttachmentStateChanged extends ComponentEvent {
        /**
         * The attachment whose state changed; the message reaches its component through the
         * attachment's owner.
         */
        public ComponentAttachment attch;
        
        public ComponentAttachmentStateChanged (ComponentAttachment attch) {
            this.attch = attch;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        public String getMessage() {
            // Walks from the attachment to its owner and then to the owner's component. For
            // component "uart0", attachment "tx" and type t, the message is "[uart0:tx:t]".
            return String.format("[%s:%s:%s]", 
                    attch.getOwner().getOwnerComponent().getID(), 
                    attch.getID(), 
                    attch.getType());
        }
    }
    
    /**
     * Event fired when a component's owner has changed.
     */
    public static class ComponentOwnerChangedEvent extends ComponentEvent {
        public Component component;
        /**
         * Keeps the previous owner, because the component itself only knows its new owner once the
         * change has been made.
         */
        public Component oldOwner;
        
        public ComponentOwnerChangedEvent (Component component, Component oldOwner) {
            this.component = component;
            this.oldOwner = oldOwner;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        /**
         * The message names only the moved component; receivers that need the old owner must read
         * the oldOwner field.
         */
        public String getMessage() {
            return component.getID();
        }
    }
    
    /**
     * Event fired right before the components are about to be deactivated. 
     * The event can be vetoed.
     */
    public static class ComponentsAboutToDeactivateEvent extends ComponentEvent {
        public List <Component> components;
        /**
         * Starts false. Any receiver may set it, and no method clears it again.
         */
        private boolean veto;
        
        public ComponentsAboutToDeactivateEvent (List <Component> comps) {
            // unmodifiableList wraps rather than copies, so receivers cannot add or remove
            // components, but changes the sender later makes to comps still show through.
            components = Collections.unmodifiableList(comps);
            veto = false;
        }
        
        /**
         * Once one receiver vetoes, the event stays vetoed for every later receiver and for the
         * sender.
         */
        public void veto () {
            veto = true;
        }
        
        @Override
        public boolean isVetoed () {
            // The sender reads this after dispatch to decide whether to go ahead with the
            // deactivation.
            return veto;
        }

        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        /**
         * Joins IDs with commas inside brackets. For IDs "a" and "b" the loop builds "[a,b," and
         * the trailing comma becomes ']', giving "[a,b]". An empty list gives "[]".
         */
        public String getMessage() {
            StringBuilder str = new StringBuilder();
            
            str.append("[");
            
            for (Component component : components) {
                str.append(component.getID()).append(",");
            }
            
            // Replace the trailing comma, or close the bracket for an empty list
            if (components.isEmpty()) {
                str.append("]");
            } else {
                // Overwrites the last character, which is always the comma added after the final
                // ID, so no extra separator is left behind.
                str.setCharAt(str.length() - 1, ']');
            }
            
            return str.toString();
        }
    }
    
    /**
     * Event fired when the global state is reset.
     */
    public static class ComponentGlobalStateResetEvent extends ComponentEvent {
        /**
         * Carries no data; the event's type alone tells receivers the global state was reset.
         */
        public String getID() {
            return this.getClass().getSimpleName();
        }
    }
    
    /**
     * Event fired when the global state is loaded.
     */
    public static class ComponentGlobalStateLoadedEvent extends ComponentEvent {
        public String getID() {
            return this.getClass().getSimpleName();
        }
    }    
    
    /**
     * Event fired when a component's internal state (e.g. variables, etc.) has changed.
     */
    public static class ComponentStateChangedEvent extends ComponentEvent {
        public Component component;
        
        public ComponentStateChangedEvent (Component component) {
            this.component = component;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        public String getMessage() {
            return component.getID();
        }        
    }
    
    /**
     * Event fired when the active group component is changed.
     */
    public static class ActiveGroupChangedEvent extends ComponentEvent {
        /**
         * There is no constructor, so the sender assigns both groups after creating the event.
         * Both must be set before getMessage is called.
         */
        public GroupComponent oldGroup;
        public GroupComponent newGroup;
        
        public String getMessage() {
            // Renders the transition as "old->new", for example "g1->g2".
            return oldGroup.getID() + "->" + newGroup.getID();
        }
    }
    
    /**
     * Symbol event base class.
     */
    public static abstract class SymbolEvent extends Event  {

        /**
         * Same class-name scheme as ComponentEvent, kept separate so receivers can tell symbol
         * events from component events by base class.
         */
        public String getType() {
            return this.getClass().getSimpleName();
        };
    }
    
    /**
     * Event fired when a symbol's value has been changed.
     */
    public static class SymbolValueChangedEvent extends SymbolEvent {
        public Symbol sym;
        
        public SymbolValueChangedEvent (Symbol sym) {
            this.sym = sym;
        }        
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        /**
         * Reaches the component through the symbol's component and its owner component. Symbol
         * "BAUD" on component "uart0" gives "uart0:BAUD".
         */
        public String getMessage() {
            return String.format("%s:%s", 
                    sym.getComponent().getOwnerComponent().getID(), 
                    sym.getID());
        }
    }

    /**
     * Event fired when a symbol has been updated.
     */
    public static class SymbolStateChangedEvent extends SymbolEvent {
        public Symbol sym;
        
        public SymbolStateChangedEvent (Symbol sym) {
            this.sym = sym;
        }        
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        /**
         * Same "component:symbol" format as the value-changed event; only the event class tells
         * the two apart.
         */
        public String getMessage() {
            return String.format("%s:%s", 
                    sym.getComponent().getOwnerComponent().getID(), 
                    sym.getID());
        }        
    }    
    
    /**
     * Event fired when a symbol's visual state has been changed.
     */
    public static class SymbolVisualChangedEvent extends SymbolEvent {
        public Symbol sym;
        
        public SymbolVisualChangedEvent (Symbol sym) {
            this.sym = sym;
        }        
        
        public String getID() {
            return this.getClass().getSimpleName();
        }
        
        public String getMessage() {
            return String.format("%s:%s", 
                    sym.getComponent().getOwnerComponent().getID(), 
                    sym.getID());
        }

        /**
         * Returns true for every instance; RefreshUIEvent does the same, while most other events
         * here define no isUnique method.
         */
        public boolean isUnique () {
            return true;
        }        
    }
    
    /**
     * Event fired when the configurator's UI needs to be refreshed.
     */
    public static class RefreshUIEvent extends SymbolEvent {
        /**
         * Extends SymbolEvent but carries no symbol, so receivers refresh as a whole rather than
         * for one symbol.
         */
        public String getID() {
            return this.getClass().getSimpleName();
        }

        public boolean isUnique () {
            return true;
        }
    }
    
    /**
     * Event fired when generate state is marked dirty.
     */
    public static class DirtyEvent extends ComponentEvent {
        /**
         * Carries no data; it only signals that the generate state has been marked dirty.
         */
        public String getID() {
            return this.getClass().getSimpleName();
        }
    }
    
    
    /* ========================================================================================== */
    /*  Logging events
    /* ========================================================================================== */
    /**
     * Log event for INFO messages.
     */
    public static class LogInfoEvent extends Event {
        /**
         * Plain message text; this class defines no getMessage, so receivers read the msg field
         * directly.
         */
        public String msg;
        public LogInfoEvent (String msg) {
            this.msg = msg;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }        
    }

    /**
     * Log event for DEBUG messages.
     */
    public static class LogDebugEvent extends Event {
        public String msg;
        /**
         * Passed through unchanged from the constructor; no code in this class reads it.
         */
        public boolean all;
        public LogDebugEvent (String msg, boolean all) {
            this.msg = msg;
            this.all = all;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }        
    }
    
    /**
     * Log event for WARNING messages.
     */
    public static class LogWarningEvent extends Event {
        public String msg;
        
        public LogWarningEvent (String msg) {
            this.msg = msg;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }        
    }

    /**
     * Log event for ERROR messages.
     */
    public static class LogErrorEvent extends Event {
        public String msg;
        /**
         * Carried alongside the text so a receiver can report the cause together with the message.
         */
        public Exception ex;
        
        public LogErrorEvent (String msg, Exception ex) {
            this.msg = msg;
            this.ex = ex;
        }
        
        public String getID() {
            return this.getClass().getSimpleName();
        }        
    }    


    /**
     * Event fired when the default help ID changes.
     */
    public static class DefaultHelpIDChanged extends Event {
        /**
         * Extends Event directly, like the log events, so it gets no getType from ComponentEvent
         * or SymbolEvent.
         */
        public String id;
        public DefaultHelpIDChanged(String id) {
            this.id = id;
        }
    }
    
    
}
