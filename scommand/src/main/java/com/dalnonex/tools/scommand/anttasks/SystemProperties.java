package com.dalnonex.tools.scommand.anttasks;

/**
 * Collection of <system-property> values.
 */
public class SystemProperties extends BaseProperties<SystemProperty>
    {

    /**
     * Creates a new object for a <system-property> nested value.
     *
     * @return The new object.
     */
    public SystemProperty createSystemProperty()
        {
        // Passing the class lets the shared base build a SystemProperty for this collection.
        return super.createBaseProperty(SystemProperty.class);
        }

    }
