package com.dalnonex.tools.scommand;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Helpers for the XML that commands write, and for flag parameters.
 */
public final class ResultXml {

  private ResultXml() {
  }

  /**
   * Parses the value of a flag parameter: a flag given without a value is on.
   *
   * @param value the parameter value, possibly null.
   * @return true if the flag is on.
   */
  public static boolean parseFlag(String value) {
    // A bare flag (null value) is on; any given value other than "true", in any case, is off, so
    // "yes" and "1" give false.
    return value == null || Boolean.parseBoolean(value);
  }

  /**
   * Writes an element holding the given text, or nothing if the text is null.
   *
   * @param writer the writer.
   * @param name the element name.
   * @param value the element text.
   * @throws XMLStreamException if the writer fails.
   */
  public static void writeSimpleElement(XMLStreamWriter writer, String name, String value) throws XMLStreamException {
    // A null text writes no element at all, while an empty string still writes an empty element.
    if (value != null) {
      writer.writeStartElement(name);
      writer.writeCharacters(value);
      writer.writeEndElement();
    }
  }

  /**
   * Writes a validation message element: whether it passed, whether its value was missing, and its texts.
   *
   * @param writer the writer.
   * @param name the element name.
   * @param passed whether the validation passed.
   * @param missing whether the validated value was missing.
   * @param texts the texts of the message; the null ones are left out.
   * @throws XMLStreamException if the writer fails.
   */
  public static void writeElement(XMLStreamWriter writer, String name, Boolean passed, boolean missing, String... texts)
      throws XMLStreamException {
    writer.writeStartElement(name);
    // The value is always written, and a null passed gives the text "null".
    writer.writeAttribute("passed", String.valueOf(passed));
    if (missing) {
      // The attribute is written only when true, so its absence means the value was present.
      writer.writeAttribute("missing", "true");
    }
    StringBuilder text = new StringBuilder();
    for (String part : texts) {
      if (part != null) {
        // Null texts are dropped and the rest are joined with ": ", so ("a", null, "b") gives "a:
        // b" and no texts give an empty element.
        text.append(text.length() == 0 ? "" : ": ").append(part);
      }
    }
    writer.writeCharacters(text.toString());
    writer.writeEndElement();
  }
}
