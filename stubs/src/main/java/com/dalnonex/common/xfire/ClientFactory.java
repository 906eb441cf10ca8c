// Stand-in for the maker's com.dalnonex.common.xfire.ClientFactory, written from SCommand's callers:
// the service client factories hand on to Hessian through create(); close() releases nothing; retry() makes a call
// again when it fails in transport.
package com.dalnonex.common.xfire;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.codehaus.xfire.XFireRuntimeException;

import com.caucho.hessian.client.HessianProxyFactory;

public class ClientFactory
{
  /** A client of the service interface type at url; transport failures surface as XFireRuntimeException. */
  public static <T> T create(Class<T> type, String url, String user, String password)
  {
    HessianProxyFactory factory = new HessianProxyFactory(type.getClassLoader());
    factory.setOverloadEnabled(true);
    if (user != null)
    {
      factory.setUser(user);
      factory.setPassword(password);
    }
    final Object target;
    try
    {
      target = factory.create(type, url, type.getClassLoader());
    }
    catch (MalformedURLException e)
    {
      throw new XFireRuntimeException("Invalid service URL " + url, e);
    }
    InvocationHandler handler = new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        if (method.getDeclaringClass() == Object.class)
        {
          switch (method.getName())
          {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            default: return type.getName() + "@" + url;
          }
        }
        try
        {
          return method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
          // declared faults reach the caller; transport failures become XFireRuntimeException
          Throwable cause = e.getCause();
          for (Class<?> declared : method.getExceptionTypes())
            if (declared.isInstance(cause))
              throw cause;
          if (cause instanceof XFireRuntimeException || cause instanceof Error)
            throw cause;
          throw new XFireRuntimeException(String.valueOf(cause.getMessage()), cause);
        }
      }
    };
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
  }

  /** Releases a client made by create(); Hessian clients hold no connection, so nothing is to be done. */
  public static void close(Object service)
  {
  }

  /**
   * The call's result; when the call fails in transport (XFireRuntimeException) it is made again after
   * retryIntervalMillis, up to maxAttempts times in all (at least once) and while the next attempt starts within
   * maxWaitMillis of the first, and then the last failure is thrown. onRetry (null: none) is given each failure that
   * another attempt follows.
   */
  public static <T> T retry(Supplier<T> call, int maxAttempts, long maxWaitMillis, long retryIntervalMillis,
      Consumer<XFireRuntimeException> onRetry) throws InterruptedException
  {
    long start = System.currentTimeMillis();
    for (int attempt = 1;; attempt++)
    {
      try
      {
        return call.get();
      }
      catch (XFireRuntimeException e)
      {
        if (attempt >= maxAttempts || System.currentTimeMillis() - start + retryIntervalMillis > maxWaitMillis)
          throw e;
        if (onRetry != null)
          onRetry.accept(e);
        Thread.sleep(retryIntervalMillis);
      }
    }
  }
}
