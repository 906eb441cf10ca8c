// Stand-in for the maker's ServerList, written from SCommand's callers: a version computed from the Concerto servers
// registered in the repository (objects of type "server"), sent along with routed service calls.
package com.dalnonex.common.serverlist;

import java.io.Serializable;
import java.util.zip.CRC32;

import com.dalnonex.common.repository.utilities.RemoteRepositoryAccessor;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.repository.webservice.Sort;

public class ServerList implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** Whether this machine must appear in the list; the stand-in does not check it. */
  public enum ServerIdentityMatch { SUPPRESSED, OPTIONAL }

  private long listVersion;

  public static ServerList loadList(RepositoryService service, String securityToken, ServerIdentityMatch identityMatch)
  {
    Selector selector = new Selector();
    selector.setObjectType("server");
    selector.setSortBy(new Sort[] { new Sort("Name") });
    AttrList parts = new AttrList();
    parts.setIncludeName(true);
    ObjectSet servers = service.getList(securityToken, selector, parts);

    ServerList list = new ServerList();
    CRC32 version = new CRC32();
    for (com.dalnonex.common.repository.webservice.Object server : servers.getObjects())
    {
      long modified = (server.getLastModified() == null) ? 0 : server.getLastModified().getTimeInMillis();
      version.update((server.getId() + ":" + server.getName() + ":" + modified + ";").getBytes());
    }
    list.listVersion = (servers.getObjects().length == 0) ? 0 : version.getValue();
    return list;
  }

  public static ServerList loadList(RemoteRepositoryAccessor accessor, String securityToken,
      ServerIdentityMatch identityMatch)
  {
    return loadList(accessor.getRepositoryBinding(), securityToken, identityMatch);
  }

  /** The version of the server list stored in the repository. */
  public static long loadListVersion(RepositoryService service, String securityToken)
  {
    return loadList(service, securityToken, ServerIdentityMatch.SUPPRESSED).getListVersion();
  }

  public long getListVersion()
  {
    return listVersion;
  }
}
