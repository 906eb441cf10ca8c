package com.dalnonex.tools.scommand.anttasks;

/**
 * A name/value pair given as a nested element of a task.
 */
public class BaseProperty
    {

    /**
     * The name of the property.
     */
    private String name;

    /**
     * The value of the property.
     */
    private String value;

    /**
     * Gets the name of the property.
     *
     * @return The name of the property.
     */
    public String getName()
        {
        // Null until set; this class checks nothing, so callers must validate the name.
        return name;
        }

    /**
     * Sets the name of the property.
     *
     * @param name The name of the property.
     */
    public void setName(final String name)
        {
        this.name = name;
        }

    /**
     * Gets the value of the property.
     *
     * @return The value of the property.
     */
    public String getValue()
        {
        return value;
        }

    /**
     * Sets the value of the property.
     *
     * @param value The value of the property.
     */
    public void setValue(final String value)
        {
        // Stored as given, with no trimming, so an empty value stays empty rather than null.
        this.value = value;
        }

    }
