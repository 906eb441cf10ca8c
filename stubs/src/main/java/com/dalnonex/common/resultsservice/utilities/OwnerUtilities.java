// Stand-in for the maker's OwnerUtilities, written from SCommand's callers: StatementIDs under another name.
package com.dalnonex.common.resultsservice.utilities;

import com.dalnonex.common.repository.utilities.RemoteRepositoryAccessor;

public class OwnerUtilities
{
  public static long getOwnerId(RemoteRepositoryAccessor accessor, String securityToken)
  {
    return StatementIDs.getInitialStatementID(accessor.getRepositoryBinding(), securityToken);
  }
}
