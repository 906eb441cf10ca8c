// The stand-in services' own way into the repository (Maestro, monitor and results services): sessions of their own
// and the few look-ups they make. Not the real server.
package com.dalnonex.stubs.server;

import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.Filter;
import com.dalnonex.common.repository.webservice.ListFilter;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.repository.webservice.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Reaches the repository through its service interface. A caller's token tells who calls and in which tenant (in
 * lower case, as the repository merges tenant names that differ only in case); the services then work in that tenant
 * signed in as the user <code>maestro</code>, a session per tenant. The services that use the repository share one of
 * these, so they sign in once per tenant.
 */
final class MaestroRepository {

  private final RepositoryService repository;
  private final Map<String, String> tokens = new HashMap<String, String>();

  /**
   * Creates the way into a repository.
   *
   * @param repository the repository service.
   */
  MaestroRepository(RepositoryService repository) {
    this.repository = repository;
  }

  /**
   * Finds out who calls.
   *
   * @param callerToken the caller's security token.
   * @return the caller.
   * @throws IllegalArgumentException if the repository does not know the token.
   */
  Caller caller(String callerToken) {
    Token token;
    try {
      token = repository.getToken(callerToken);
    } catch (RuntimeException e) {
      throw new IllegalArgumentException("Not signed in, or the session has ended", e);
    }
    String tenant = token.getTenantName().toLowerCase();
    Caller caller = new Caller(token.getUserName(), tenant, token(tenant));
    Object user = repository.getObjectByName(caller.token, "user", null, caller.userName);
    caller.userID = (user == null) ? 0L : user.getId();
    return caller;
  }

  /**
   * Gets an object by its type and id.
   *
   * @param caller who calls.
   * @param type the object type.
   * @param id the object id.
   * @return the object with all its parts, or null if there is none.
   */
  Object byId(Caller caller, String type, long id) {
    Selector selector = new Selector();
    selector.setObjectType(type);
    selector.setFilters(new Filter[] { new ListFilter("id", "IN", new String[] { Long.toString(id) }) });
    Object[] found = repository.getList(caller.token, selector, null).getObjects();
    return (found == null || found.length == 0) ? null : found[0];
  }

  /**
   * Gets an object by its type and full name ("/Folder/Name").
   *
   * @param caller who calls.
   * @param type the object type.
   * @param fullName the full name.
   * @return the object with all its parts, or null if there is none.
   */
  Object byName(Caller caller, String type, String fullName) {
    String name = fullName.startsWith("/") ? fullName : "/" + fullName;
    return repository.getObjectByName(caller.token, type, RepositoryNames.getFolderPath(name),
        RepositoryNames.getObjectName(name));
  }

  long create(Caller caller, Object object) {
    return repository.createObject(caller.token, object);
  }

  void update(Caller caller, String type, long id, Object object) {
    repository.updateObject(caller.token, type, id, object);
  }

  /**
   * Gets the full name of an object.
   *
   * @param object the object.
   * @return "/Folder/Name".
   */
  static String fullName(Object object) {
    String path = (object.getPath() == null || object.getPath().isEmpty()) ? "/" : object.getPath();
    return RepositoryNames.join(path, object.getName());
  }

  private synchronized String token(String tenant) {
    return tokens.computeIfAbsent(tenant, key -> repository.connect(key, "maestro", null));
  }

  /** Who calls: the user, the tenant, and the services' session in that tenant. */
  static final class Caller {
    private final String userName;
    private final String tenant;
    private final String token;
    private long userID;

    private Caller(String userName, String tenant, String token) {
      this.userName = userName;
      this.tenant = tenant;
      this.token = token;
    }

    String getUserName() {
      return userName;
    }

    String getTenant() {
      return tenant;
    }

    /**
     * Gets the id of the caller's "user" object.
     *
     * @return the id, or 0 if there is none.
     */
    long getUserID() {
      return userID;
    }
  }
}
