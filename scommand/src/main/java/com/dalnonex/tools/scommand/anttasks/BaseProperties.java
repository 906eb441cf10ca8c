package com.dalnonex.tools.scommand.anttasks;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Collection of name/value pairs given as nested elements of a task.
 *
 * @param <T> The type of the name/value pairs.
 */
public class BaseProperties<T extends BaseProperty>
    {

    /**
     * The name/value pairs, in the order they were given.
     */
    private final List<T> properties = new ArrayList<T>();

    /**
     * Gets the name/value pairs.
     *
     * @return The name/value pairs, in the order they were given.
     */
    public List<T> getProperties()
        {
        // Returns the list itself, not a copy, so changes made by the caller change this
        // collection.
        return properties;
        }

    /**
     * Creates a new name/value pair and adds it to the collection.
     *
     * @param type The class of the name/value pair.
     *
     * @return The new object.
     *
     * @throws BuildException  if the object can't be created.
     */
    protected <U extends T> U createBaseProperty(final Class<U> type) throws BuildException
        {
        U property;

        try
            {
            // The type needs an accessible no-argument constructor; any reflective failure becomes
            // a BuildException.
            property = type.getDeclaredConstructor().newInstance();
            }
        catch (ReflectiveOperationException e)
            {
            // The class name in the message tells which nested element could not be created.
            throw new BuildException("Cannot create " + type.getName() + ".", e);
            }

        // A property is added only once it has been created, so a failed creation leaves the list
        // unchanged.
        properties.add(property);

        return property;
        }

    }
