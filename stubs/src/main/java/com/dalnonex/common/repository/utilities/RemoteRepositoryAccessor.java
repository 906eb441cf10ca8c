// Stand-in for the maker's RemoteRepositoryAccessor, written from SCommand's callers: hands calls on to a
// RepositoryService, repeating a call that fails in transport (XFireRuntimeException) within the given limits.
package com.dalnonex.common.repository.utilities;

import java.util.function.Supplier;

import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.Token;
import com.dalnonex.common.xfire.ClientFactory;

public class RemoteRepositoryAccessor
{
  /** What closing the accessor does to the binding; CLOSE_IGNORED leaves it open (the caller closes it). */
  public enum BindingLifespan { CLOSE_IGNORED }

  private final RepositoryService binding;
  private final int maxAttempts;
  private final long maxWaitMillis;
  private final long retryIntervalMillis;

  public RemoteRepositoryAccessor(RepositoryService binding, int maxAttempts, long maxWaitMillis,
      long retryIntervalMillis, BindingLifespan lifespan)
  {
    this.binding = binding;
    this.maxAttempts = Math.max(1, maxAttempts);
    this.maxWaitMillis = maxWaitMillis;
    this.retryIntervalMillis = retryIntervalMillis;
  }

  public RepositoryService getRepositoryBinding()
  {
    return binding;
  }

  public com.dalnonex.common.repository.webservice.Object getObjectByName(final String securityToken,
      final String objectType, final String path, final String name) throws Exception
  {
    return call(new Supplier<com.dalnonex.common.repository.webservice.Object>()
    {
      public com.dalnonex.common.repository.webservice.Object get()
      {
        return binding.getObjectByName(securityToken, objectType, path, name);
      }
    });
  }

  /** The token's details; the call keeps the token alive. */
  public Token getToken(final String securityToken) throws Exception
  {
    return call(new Supplier<Token>()
    {
      public Token get()
      {
        return binding.getToken(securityToken);
      }
    });
  }

  private <T> T call(Supplier<T> request) throws InterruptedException
  {
    return ClientFactory.retry(request, maxAttempts, maxWaitMillis, retryIntervalMillis, null);
  }
}
