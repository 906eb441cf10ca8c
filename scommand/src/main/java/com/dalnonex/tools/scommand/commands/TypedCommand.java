package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.repository.RepositoryUtil;
import com.dalnonex.tools.scommand.SCommandException;

/**
 * An extension of the <i>BaseCommand</i> class that provides object type
 * validation functionality.
 */
public abstract class TypedCommand extends BaseCommand {

    /**
     * Determines whether the given type is valid.  Valid types include the
     * standard object types along with several additional types; such as,
     * "server" and "deviceagent".
     *
     * @param 	type	The type to test.
     * @return	True if the type is valid; otherwise, false.
     * @see com.dalnonex.common.repository.RepositoryUtil#isObjectType
     */
    protected boolean isValidType(String type) {

        // Standard object types.
        return RepositoryUtil.isObjectType(type) ||

                // Accounting records; conductors.
                type.equals("accountingrecord") || type.equals("conductor") ||

                // Cloud provider accounts.
                type.equals("cloudprovideraccount") ||

                // Device agents.
                type.equals("deviceagent") ||

                // Device clouds.
                type.equals("devicecloud") ||

                // Domains.
                type.equals("domain") ||

                // Licenses.
                type.equals("license") ||

                // Property sets.
                type.equals("propertyset") ||

                // Results.
                type.equals("result") ||

                // Results databases.
                type.equals("resultsdatabase") ||

                // Servers.
                type.equals("server") ||

                // Server classes.
                type.equals("serverclass") ||

                // Server locations.
                type.equals("serverlocation") ||

                // Tenants.
                type.equals("tenant") ||

                // Tenant folders.
                type.equals("tenantfolder") ||

                // Data stores.
                type.equals("datastore") ||

                // Users.
                type.equals("user");
    }

    /**
     * Prepares the given type for querying.  If the type is invalid, an
     * exception will be thrown.
     *
     * @param type
     *            The type to process.
     * @return A string representing type in all lowercase, suitable and
     *         appropriate for use in a query.
     * @throws SCommandException
     *     If the given type name is invalid.
     */
    protected String normalizeType(String type) {

        // Verify the value.
        if (type == null)
            throw new SCommandException("SCommandException.MissingType");

        // Lowercase all type names.
        type = type.toLowerCase();

        // For a monitor, use the type for monitor specifications.
        if (type.equals("monitor"))
            type = "monitorspec";

        // Ensure the given type is valid.
        if (!isValidType(type))
            throw new SCommandException("SCommandException.TypeNotRecognized", type);

        // Return the type name.
        return type;
    }

  /**
   * Determines if a type is known.
   *
   * @param type the type to check.
   * @return true if it is known, false otherwise.
   */
  protected boolean isKnownType(String type) {
    // Unlike validateType, this neither lowercases nor maps "monitor" to "monitorspec". Mixed-case
    // names such as "Server" therefore fail the explicit lowercase comparisons in isValidType.
    return isValidType(type);
  }

  /**
   * Validates the parameter type.
   *
   * @param type the type to validate.
   * @return the type, possibly in different case.
   * @throws SCommandException if it is invalid.
   */
  protected String validateType(String type) {
    // Through normalizeType: null throws MissingType, and an unrecognized type throws
    // TypeNotRecognized. Otherwise the result is lowercase, with "monitor" returned as
    // "monitorspec".
    return normalizeType(type);
  }

}
