package com.microchip.h3.database.dbinterface;

import com.microchip.utils.odm.DataNode;

/**
 * An object that keeps its own data in the saved state, under the UserData node.
 */
public interface IDataProvider {

    /**
     * writes the provider's data into the UserData node being saved
     */
    void saveData(DataNode userData);

    /**
     * hands the provider the UserData node of a state that was loaded
     */
    void stateLoaded(DataNode userData);
}
