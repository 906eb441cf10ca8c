// Stand-in for the maker's MaestroFault, written from SCommand's callers: the checked fault a Maestro call throws,
// carrying a message key (e.g. "Maestro.Intercom.InvalidInstanceID.<id>") and its text.
package com.dalnonex.common.maestro.webservice;

public class MaestroFault extends Exception
{
  private static final long serialVersionUID = 1L;

  private String messageID;
  private String messageText;

  public MaestroFault(String messageID, String messageText)
  {
    super(messageText);
    this.messageID = messageID;
    this.messageText = messageText;
  }

  public String getMessageID() { return messageID; }

  public String getMessageText() { return messageText; }
}
