// Stand-in for the maker's StatementIDs, written from SCommand's callers: the ID that the objects an import makes
// are recorded under, that of the signed-in user.
package com.dalnonex.common.resultsservice.utilities;

import com.dalnonex.common.repository.webservice.RepositoryService;

public class StatementIDs
{
  /** The ID of the repository's "user" object of the token's user; -1 if the repository keeps none. */
  public static long getInitialStatementID(RepositoryService repository, String securityToken)
  {
    String userName = repository.getToken(securityToken).getUserName();
    com.dalnonex.common.repository.webservice.Object user =
        repository.getObjectByName(securityToken, "user", null, userName);
    return (user == null) ? -1L : user.getId();
  }
}
