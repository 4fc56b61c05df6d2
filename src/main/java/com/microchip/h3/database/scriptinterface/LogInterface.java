/*
 * Forwards a script's text message to the configuration database at one of four levels: info,
 * debug, warning or error.
 */
package com.microchip.h3.database.scriptinterface;

import com.microchip.h3.database.ConfigurationDatabase;

public class LogInterface {
    private final ConfigurationDatabase database;

    public LogInterface(ConfigurationDatabase database){
        this.database = database;
    }

    public void writeInfoMessage(String msg){
        database.writeInfoMessage(msg);
    }

    public void writeDebugMessage(String msg){
        database.writeDebugMessage(msg, true);
    }

    public void writeWarningMessage(String msg){
        database.writeWarningMessage(msg);
    }

    public void writeErrorMessage(String msg){
        // No exception object is available from a script here, so null is passed as the error's
        // second argument.
        database.writeErrorMessage(msg, null);
    }


}
