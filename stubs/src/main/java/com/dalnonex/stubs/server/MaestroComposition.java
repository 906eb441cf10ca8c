// What a stored composition says a play of it yields, read from its body (the format is described in
// MaestroServiceImpl). Not the real server.
package com.dalnonex.stubs.server;

import com.dalnonex.common.repository.webservice.Object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A composition as Maestro plays it: its full name, how long a play lasts and the figures each container yields.
 */
final class MaestroComposition {

  /** How long a play lasts when the composition does not say. */
  static final long DEFAULT_PLAY_TIME = 2000L;

  private final String fullName;
  private final long playTime;
  private final List<ResultsFigures> containers;

  private MaestroComposition(String fullName, long playTime, List<ResultsFigures> containers) {
    this.fullName = fullName;
    this.playTime = playTime;
    this.containers = containers;
  }

  /**
   * Reads a stored composition.
   *
   * @param composition the repository object, with its body.
   * @return the composition.
   * @throws IllegalArgumentException with the reason, if the body does not say what a play yields.
   */
  static MaestroComposition read(Object composition) {
    String fullName = MaestroRepository.fullName(composition);
    Element root = body(composition, "Composition");
    List<ResultsFigures> containers = new ArrayList<ResultsFigures>();
    List<String> names = new ArrayList<String>();
    for (Element container : children(root, "Container")) {
      String name = container.getAttribute("name");
      if (name.isEmpty() || names.contains(name)) {
        throw new IllegalArgumentException("Composition " + fullName + " has a container "
            + (name.isEmpty() ? "without a name" : "named twice: " + name));
      }
      names.add(name);
      long count = number(fullName, container, "count", 1L);
      long errors = number(fullName, container, "errors", 0L);
      if (errors > count) {
        throw new IllegalArgumentException("Container " + name + " of " + fullName + " has more errors than plays");
      }
      containers.add(new ResultsFigures(name, count, errors, number(fullName, container, "responseTime", 0L),
          number(fullName, container, "duration", 0L), number(fullName, container, "bytesSent", 0L),
          number(fullName, container, "bytesReceived", 0L)));
    }
    return new MaestroComposition(fullName, number(fullName, root, "playTime", DEFAULT_PLAY_TIME),
        Collections.unmodifiableList(containers));
  }

  String getFullName() {
    return fullName;
  }

  long getPlayTime() {
    return playTime;
  }

  List<ResultsFigures> getContainers() {
    return containers;
  }

  /**
   * Tells whether the composition has an item (itself or one of its containers) of the given name.
   *
   * @param item the item name; a leading "/" is ignored.
   * @return true if there is one.
   */
  boolean hasItem(String item) {
    String name = (item != null && item.startsWith("/")) ? item.substring(1) : item;
    if (name == null || name.isEmpty() || fullName.equals("/" + name) || fullName.endsWith("/" + name)) {
      return true;
    }
    for (ResultsFigures container : containers) {
      if (container.getContainer().equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the body of a stored composition or playlist.
   *
   * @param stored the repository object, with its body.
   * @param kind what the body holds, and the name of its root element: "Composition" or "Playlist".
   * @return the root element.
   * @throws IllegalArgumentException with the reason, if the body is not XML or has another root element.
   */
  static Element body(Object stored, String kind) {
    String fullName = MaestroRepository.fullName(stored);
    Element root;
    try {
      root = stored.getBodyDOM();
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(kind + " " + fullName + " has a body that is not XML: " + e.getMessage());
    }
    if (root == null || !kind.equals(localName(root))) {
      throw new IllegalArgumentException(kind + " " + fullName + " has no <" + kind + "> body to play");
    }
    return root;
  }

  private static String localName(Node node) {
    return (node.getLocalName() != null) ? node.getLocalName() : node.getNodeName();
  }

  static List<Element> children(Element parent, String name) {
    List<Element> children = new ArrayList<Element>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && name.equals(localName(child))) {
        children.add((Element) child);
      }
    }
    return children;
  }

  private static long number(String fullName, Element element, String attribute, long defaultValue) {
    String text = element.getAttribute(attribute).trim();
    if (text.isEmpty()) {
      return defaultValue;
    }
    try {
      long value = Long.parseLong(text);
      if (value >= 0) {
        return value;
      }
    } catch (NumberFormatException e) {
      // reported below
    }
    throw new IllegalArgumentException("Composition " + fullName + " has " + attribute + "=\"" + text
        + "\", which is not a whole number of 0 or more");
  }
}
