// Stand-in for the maker's RepositoryFault, written from SCommand's callers.
// Unchecked: callers catch it around calls made from methods that declare no exceptions
// (StartCommand.loadSeedData, AbstractRepositoryCommand.findFolderId).
package com.dalnonex.common.repository.webservice;

public class RepositoryFault extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  private String messageID;

  public RepositoryFault(String messageID, String message)
  {
    super(message);
    this.messageID = messageID;
  }

  /** The message key of the fault, e.g. "PersistenceException.ConstraintViolation". */
  public String getMessageID()
  {
    return messageID;
  }
}
