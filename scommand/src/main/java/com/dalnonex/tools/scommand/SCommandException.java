package com.dalnonex.tools.scommand;

import com.dalnonex.common.localization.AppLocalizer;

/**
 * An error of SCommand, whose message is the localized text of a message key.
 */
public class SCommandException extends RuntimeException {

  private final String key;
  private final Object[] parameters;

  /**
   * Creates an exception.
   *
   * @param key the localization key of the message.
   * @param parameters the parameters of the message.
   */
  public SCommandException(String key, Object... parameters) {
    this(key, null, parameters);
  }

  /**
   * Creates an exception with a cause.
   *
   * @param key the localization key of the message.
   * @param cause the cause.
   * @param parameters the parameters of the message.
   */
  public SCommandException(String key, Throwable cause, Object... parameters) {
    // The raw key goes to the superclass, but both message getters are overridden to return the
    // localized text instead.
    super(key, cause);
    this.key = key;
    this.parameters = parameters;
  }

  @Override
  public String getMessage() {
    // getMessage returns the localized text too, so callers using either getter see the same
    // message.
    return getLocalizedMessage();
  }

  @Override
  public String getLocalizedMessage() {
    // The text is looked up on every call, using the key and the parameters given when the
    // exception was created.
    return AppLocalizer.getLocalizedString(key, parameters);
  }
}
