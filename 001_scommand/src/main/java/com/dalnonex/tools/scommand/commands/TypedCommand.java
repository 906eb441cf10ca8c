package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.tools.scommand.SCommandException;

/**
 * Provides reusable support for commands that accept a type
 * parameter.
 */
public abstract class TypedCommand extends BaseCommand {

  /**
   * Determines if a type is known.
   *
   * @param type the type to check.
   * @return true if it is known, false otherwise.
   */
  protected boolean isKnownType(String type) {
    return RepositoryNames.isRepositoryType(type) ||
        type.equals("accountingrecord") ||
        type.equals("cloudprovideraccount") ||
        type.equals("conductor") ||
        type.equals("deviceagent") ||
        type.equals("devicecloud") ||
        type.equals("domain") ||
        type.equals("license") ||
        type.equals("propertyset") ||
        type.equals("result") ||
        type.equals("resultsdatabase") ||
        type.equals("server") ||
        type.equals("serverclass") ||
        type.equals("serverlocation") ||
        type.equals("tenant") ||
        type.equals("tenantfolder") ||
        type.equals("datastore") ||
        type.equals("user");
  }

  /**
   * Validates the parameter type.
   *
   * @param type the type to validate.
   * @return the type, possibly in different case.
   * @throws SCommandException if it is invalid.
   */
  protected String validateType(String type) {
    if (type == null) {
      throw new SCommandException("SCommandException.MissingType");
    }
    type = type.toLowerCase();
    if (type.equals("monitor")) {
      type = "monitorspec";
    }
    if (!isKnownType(type)) {
      throw new SCommandException("SCommandException.TypeNotRecognized", type);
    }
    return type;
  }
}
