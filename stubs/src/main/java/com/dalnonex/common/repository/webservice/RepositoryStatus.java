// Stand-in for the maker's repository status bean (what getStatus returns), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class RepositoryStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Token[] tokens = new Token[0];
  private boolean draining;

  /** The signed-in sessions. */
  public Token[] getTokens() { return tokens; }
  public void setTokens(Token[] tokens) { this.tokens = tokens; }

  /** Whether drain mode is on. */
  public void setDraining(boolean draining) { this.draining = draining; }
}
