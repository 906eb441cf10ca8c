// Stand-in for the maker's repository service interface, written from SCommand's callers.
// Methods declare RepositoryFault (unchecked, see RepositoryFault) so that clients pass it on to callers.
package com.dalnonex.common.repository.webservice;

public interface RepositoryService
{
  /** Signs in to a tenant (null for the default tenant) and returns a security token. */
  String connect(String tenant, String userName, String password) throws RepositoryFault;

  /** connect under the name that API clients call it by. */
  String connectAPI(String tenant, String userName, String password) throws RepositoryFault;

  void disconnect(String securityToken) throws RepositoryFault;

  /** The token's details; also keeps the token alive. */
  Token getToken(String securityToken) throws RepositoryFault;

  RepositoryStatus getStatus(String securityToken, boolean includeTokens) throws RepositoryFault;

  void drain(String securityToken, boolean drainOn) throws RepositoryFault;

  /** The objects that match the selector, with the parts named by attributes (all parts when null). */
  ObjectSet getList(String securityToken, Selector selector, AttrList attributes) throws RepositoryFault;

  /** The object with the given type, folder path (null: any folder) and name, with all its parts; null if none. */
  Object getObjectByName(String securityToken, String objectType, String path, String name) throws RepositoryFault;

  /** Creates an object (type, path and name taken from the object) and returns its id. */
  long createObject(String securityToken, Object object) throws RepositoryFault;

  /** Replaces the parts of an object that are set in the given object. */
  void updateObject(String securityToken, String objectType, long id, Object object) throws RepositoryFault;

  void renameObjectByName(String securityToken, String objectType, String path, String name, String newName)
    throws RepositoryFault;

  void deleteObjectByName(String securityToken, String objectType, String path, String name) throws RepositoryFault;

  void deleteObjectByID(String securityToken, String objectType, long id) throws RepositoryFault;

  void vcsCheckOut(String securityToken, long folderID, long vcsRepositoryID) throws RepositoryFault;

  void vcsAdd(String securityToken, String objectType, long[] objectIDs) throws RepositoryFault;

  void vcsCommit(String securityToken, String objectType, long[] objectIDs, String commitMessage) throws RepositoryFault;
}
