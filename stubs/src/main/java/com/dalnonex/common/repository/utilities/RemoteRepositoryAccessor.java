// Stand-in for the maker's RemoteRepositoryAccessor, written from SCommand's callers: hands calls on to a
// RepositoryService, repeating a call that fails in transport (XFireRuntimeException) within the given limits.
package com.dalnonex.common.repository.utilities;

import java.util.concurrent.Callable;

import org.codehaus.xfire.XFireRuntimeException;

import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.Token;

public class RemoteRepositoryAccessor
{
  /** What closing the accessor does to the binding; CLOSE_IGNORED leaves it open (the caller closes it). */
  public enum BindingLifespan { CLOSE_IGNORED }

  private final RepositoryService binding;
  private final int maxAttempts;
  private final long maxWaitMillis;
  private final long retryIntervalMillis;
  private final BindingLifespan lifespan;

  public RemoteRepositoryAccessor(RepositoryService binding, int maxAttempts, long maxWaitMillis,
      long retryIntervalMillis, BindingLifespan lifespan)
  {
    this.binding = binding;
    this.maxAttempts = Math.max(1, maxAttempts);
    this.maxWaitMillis = maxWaitMillis;
    this.retryIntervalMillis = retryIntervalMillis;
    this.lifespan = lifespan;
  }

  public RepositoryService getRepositoryBinding()
  {
    return binding;
  }

  public com.dalnonex.common.repository.webservice.Object getObjectByName(final String securityToken,
      final String objectType, final String path, final String name) throws Exception
  {
    return call(new Callable<com.dalnonex.common.repository.webservice.Object>()
    {
      public com.dalnonex.common.repository.webservice.Object call()
      {
        return binding.getObjectByName(securityToken, objectType, path, name);
      }
    });
  }

  /** The token's details; the call keeps the token alive. */
  public Token getToken(final String securityToken) throws Exception
  {
    return call(new Callable<Token>()
    {
      public Token call()
      {
        return binding.getToken(securityToken);
      }
    });
  }

  private <T> T call(Callable<T> request) throws Exception
  {
    long deadline = System.currentTimeMillis() + maxWaitMillis;
    for (int attempt = 1;; attempt++)
    {
      try
      {
        return request.call();
      }
      catch (XFireRuntimeException e)
      {
        if (attempt >= maxAttempts || System.currentTimeMillis() + retryIntervalMillis > deadline)
          throw e;
        Thread.sleep(retryIntervalMillis);
      }
    }
  }
}
