// Small replacement of an outside persistence library, which cannot be had.
package com.microchip.mh3.utils.persistence;

/**
 * Checks component names used as file names.
 */
public class ComponentNameValidator {

    /**
     * Creates a validator.
     */
    public ComponentNameValidator() {
    }

    /**
     * @param name the component name
     * @return true when the name is not empty and holds only letters, digits and '_'
     */
    public boolean isValid(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }
}
