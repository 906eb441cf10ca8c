package com.dalnonex.tools.scommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered parameters given to a command.
 */
public class CommandLine implements Iterable<Parameter> {

  private final List<Parameter> parameters = new ArrayList<Parameter>();

  /**
   * Parses arguments of the form <code>-name value -flag ...</code>.  Option names lose their dashes; an option followed
   * by another option, or by nothing, gets a null value, and so does a word given without a dash.
   *
   * @param args the arguments, after the command name.
   * @return the parsed command line.
   */
  public static CommandLine parse(String[] args) {
    CommandLine commandLine = new CommandLine();
    for (int i = 0; i < args.length; i++) {
      String value = null;
      // An option takes the next word as its value only when that word has no leading dash, so "-a
      // -b x" gives a with null and b with "x".
      if (args[i].startsWith("-") && i + 1 < args.length && !args[i + 1].startsWith("-")) {
        value = args[i + 1];
      }
      // All leading dashes are stripped, so "--name" and "-name" both give "name"; a word with no
      // dash keeps its text as the name and has a null value.
      commandLine.add(args[i].replaceFirst("^-+", ""), value);
      // Skips the word just used as a value, so it isn't read again as a parameter.
      i += value == null ? 0 : 1;
    }
    return commandLine;
  }

  /**
   * Adds a parameter.
   *
   * @param name the parameter name.
   * @param value the parameter value, possibly null.
   * @return this command line.
   */
  public CommandLine add(String name, String value) {
    parameters.add(new Parameter(name, value));
    return this;
  }

  /**
   * Determines whether a parameter is present, without regard to case.
   *
   * @param name the parameter name.
   * @return true if the parameter is present.
   */
  public boolean contains(String name) {
    for (Parameter parameter : parameters) {
      // The first match ends the search; duplicates of a name are kept in the list but don't
      // change the answer.
      if (parameter.name.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Iterator<Parameter> iterator() {
    return parameters.iterator();
  }
}
