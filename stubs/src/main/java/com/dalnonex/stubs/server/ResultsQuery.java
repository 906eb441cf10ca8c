// The aggregate queries the results service answers (see ResultsServiceBinding.queryAggregates). Not the real server.
package com.dalnonex.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A query on container aggregates, read from its text (the form PlayCommand sends):
 * <pre>
 * SELECT column, ... FROM ContainerAggregates alias [WHERE condition AND ...] GROUP BY Container.Name
 *     ORDER BY Container.Name
 * </pre>
 * A column is Container.Name, a field (a column of the ContainerAggregates rows, e.g. CA.TotalBytesSent; the alias
 * is optional), a number, SUM(column) or COALESCE(column, ...). A condition is Container.Name IN ('name', ...) (quotes
 * doubled within a name), or field=number.
 */
final class ResultsQuery {

  private final List<String> tokens = new ArrayList<String>();
  private int next;
  private final List<Expression> columns = new ArrayList<Expression>();
  private final List<Condition> conditions = new ArrayList<Condition>();

  /**
   * Reads a query.
   *
   * @param statement the query text.
   * @throws IllegalArgumentException if the text is not such a query.
   */
  ResultsQuery(String statement) {
    tokenize(statement);
    expect("SELECT");
    do {
      columns.add(expression());
    } while (accept(","));
    expect("FROM");
    expect("ContainerAggregates");
    word(); // the alias
    if (accept("WHERE")) {
      do {
        conditions.add(condition());
      } while (accept("AND"));
    }
    for (String clause : new String[] { "GROUP", "ORDER" }) {
      expect(clause);
      expect("BY");
      expect("Container.Name");
    }
    if (next < tokens.size()) {
      throw invalid("unexpected " + tokens.get(next));
    }
  }

  /**
   * Runs the query on rows.
   *
   * @param rows the container aggregate rows.
   * @return the result rows, a row per container in name order, each cell as text (null for none).
   */
  String[][] run(List<ResultsFigures> rows) {
    Map<String, List<ResultsFigures>> groups = new TreeMap<String, List<ResultsFigures>>();
    for (ResultsFigures row : rows) {
      boolean selected = true;
      for (Condition condition : conditions) {
        selected &= condition.test(row);
      }
      if (selected) {
        groups.computeIfAbsent(row.getContainer(), key -> new ArrayList<ResultsFigures>()).add(row);
      }
    }
    List<List<ResultsFigures>> ordered = new ArrayList<List<ResultsFigures>>(groups.values());
    String[][] result = new String[ordered.size()][];
    for (int i = 0; i < ordered.size(); i++) {
      result[i] = new String[columns.size()];
      for (int j = 0; j < columns.size(); j++) {
        result[i][j] = text(columns.get(j).evaluate(ordered.get(i)));
      }
    }
    return result;
  }

  //
  // reading
  //

  private Expression expression() {
    String word = word();
    if (Character.isDigit(word.charAt(0))) {
      Double number = number(word);
      return rows -> number;
    }
    if (accept("(")) {
      List<Expression> arguments = new ArrayList<Expression>();
      do {
        arguments.add(expression());
      } while (accept(","));
      expect(")");
      if (word.equalsIgnoreCase("SUM") && arguments.size() == 1) {
        Expression argument = arguments.get(0);
        return rows -> {
          Double sum = null;
          for (ResultsFigures row : rows) {
            Object value = argument.evaluate(List.of(row));
            if (value instanceof Double) {
              sum = ((sum == null) ? 0.0 : sum) + (Double) value;
            }
          }
          return sum;
        };
      }
      if (word.equalsIgnoreCase("COALESCE")) {
        return rows -> {
          for (Expression argument : arguments) {
            Object value = argument.evaluate(rows);
            if (value != null) {
              return value;
            }
          }
          return null;
        };
      }
      throw invalid("unknown function " + word);
    }
    String field = field(word);
    return rows -> value(field, rows);
  }

  private Condition condition() {
    String field = field(word());
    if (accept("IN")) {
      expect("(");
      List<String> values = new ArrayList<String>();
      do {
        values.add(string());
      } while (accept(","));
      expect(")");
      return row -> values.contains(text(value(field, List.of(row))));
    }
    expect("=");
    String wanted = text(number(word()));
    return row -> wanted.equals(text(value(field, List.of(row))));
  }

  /** The field named by a word, without its alias: Container.Name, or a column of the rows. */
  private String field(String word) {
    if (word.equalsIgnoreCase("Container.Name")) {
      return "Container.Name";
    }
    String column = word.substring(word.lastIndexOf('.') + 1);
    if (!ResultsFigures.isColumn(column)) {
      throw invalid("unknown column " + word);
    }
    return column;
  }

  /** The value of a field in the first row of a group. */
  private static Object value(String field, List<ResultsFigures> rows) {
    return field.equals("Container.Name") ? rows.get(0).getContainer() : rows.get(0).getColumns().get(field);
  }

  private static String text(Object value) {
    if (value instanceof Double) {
      double number = (Double) value;
      return (number == Math.rint(number) && Math.abs(number) < 1e15) ? Long.toString((long) number)
          : Double.toString(number);
    }
    return (value == null) ? null : value.toString();
  }

  private Double number(String word) {
    try {
      return Double.valueOf(word);
    } catch (NumberFormatException e) {
      throw invalid("not a number: " + word);
    }
  }

  private String string() {
    String token = word();
    if (!token.startsWith("'")) {
      throw invalid("a quoted name is needed instead of " + token);
    }
    return token.substring(1, token.length() - 1).replace("''", "'");
  }

  private String word() {
    if (next >= tokens.size()) {
      throw invalid("the query ends too soon");
    }
    return tokens.get(next++);
  }

  private boolean accept(String token) {
    if (next < tokens.size() && tokens.get(next).equalsIgnoreCase(token)) {
      next++;
      return true;
    }
    return false;
  }

  private void expect(String token) {
    if (!accept(token)) {
      throw invalid(token + " is needed" + ((next < tokens.size()) ? " instead of " + tokens.get(next) : ""));
    }
  }

  /** Splits the text into words (names, numbers), quoted names (quotes kept) and the signs ( ) , =. */
  private void tokenize(String statement) {
    String text = (statement == null) ? "" : statement;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '\'') {
        int end = i + 1;
        while (end < text.length() && (text.charAt(end) != '\'' || text.startsWith("''", end))) {
          end += (text.charAt(end) == '\'') ? 2 : 1;
        }
        if (end >= text.length()) {
          throw invalid("a quoted name is not closed");
        }
        tokens.add(text.substring(i, end + 1));
        i = end + 1;
      } else if ("(),=".indexOf(c) >= 0) {
        tokens.add(String.valueOf(c));
        i++;
      } else {
        int end = i;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end))
            && "(),='".indexOf(text.charAt(end)) < 0) {
          end++;
        }
        tokens.add(text.substring(i, end));
        i = end;
      }
    }
  }

  private static IllegalArgumentException invalid(String reason) {
    return new IllegalArgumentException("Invalid aggregate query: " + reason);
  }

  /** A column of the query, worked out for a group of rows. */
  private interface Expression {
    Object evaluate(List<ResultsFigures> rows);
  }

  /** A condition of the WHERE clause, on one row. */
  private interface Condition {
    boolean test(ResultsFigures row);
  }
}
