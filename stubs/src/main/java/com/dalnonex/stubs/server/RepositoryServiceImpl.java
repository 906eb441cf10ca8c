// Stand-in for the Concerto repository service: sign-in tokens and typed objects in folders, kept in memory, one
// object space per tenant. Not the real server.
package com.dalnonex.stubs.server;

import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.Filter;
import com.dalnonex.common.repository.webservice.ListFilter;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.RepositoryStatus;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.repository.webservice.SimpleFilter;
import com.dalnonex.common.repository.webservice.Sort;
import com.dalnonex.common.repository.webservice.Token;
import com.dalnonex.common.xml.NamespaceMap;
import com.dalnonex.common.xml.XmlParser;
import com.dalnonex.common.xml.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * The repository of the stand-in server. Any non-empty user name signs in, to any tenant (no tenant: the default
 * one); the user gets a "user" object in the tenant, which owns what the user creates. Objects of the folder-kept
 * types live in folders ("folder" objects), made when an object is created in a folder that does not exist yet.
 * A "domain" always has an rp:Suspended element in its body, shown as its "Suspended" attribute. VCS calls record
 * the clone folder and repository, and what was added and committed, as "vcs..." attributes.
 */
public class RepositoryServiceImpl implements RepositoryService {

  /** The namespace of the elements of object bodies. */
  private static final String NAMESPACE = "http://www.dalnonex.com/services/repository";

  private static final String DEFAULT_TENANT = "default";

  private final Map<String, RepositorySession> sessions = new LinkedHashMap<String, RepositorySession>();
  private final Map<String, List<Object>> tenants = new HashMap<String, List<Object>>();
  private long nextID = 1;
  private boolean draining;

  /**
   * Creates an empty repository.
   */
  public RepositoryServiceImpl() {
  }

  @Override
  public String connectAPI(String tenant, String userName, String password) {
    return connect(tenant, userName, password);
  }

  @Override
  public synchronized String connect(String tenant, String userName, String password) {
    if (userName == null || userName.trim().isEmpty()) {
      throw new RepositoryFault("Security.LoginFailed", "A user name is needed to sign in");
    }
    RepositorySession session = new RepositorySession();
    session.tenant = (tenant == null || tenant.trim().isEmpty()) ? DEFAULT_TENANT : tenant.trim();
    session.token.setUserName(userName);
    session.token.setTenantName(session.tenant);
    session.token.setCreated(new Date());
    session.token.setLastAccessed(session.token.getCreated());
    Object user = find(objects(session), "user", null, userName);
    if (user == null) {
      user = new Object();
      user.setType("user");
      user.setName(userName);
      user = add(session, user);
    }
    session.userID = user.getId();
    String securityToken = UUID.randomUUID().toString();
    sessions.put(securityToken, session);
    return securityToken;
  }

  @Override
  public synchronized void disconnect(String securityToken) {
    session(securityToken);
    sessions.remove(securityToken);
  }

  @Override
  public synchronized Token getToken(String securityToken) {
    return copy(session(securityToken).token);
  }

  @Override
  public synchronized RepositoryStatus getStatus(String securityToken, boolean includeTokens) {
    session(securityToken);
    RepositoryStatus status = new RepositoryStatus();
    status.setDraining(draining);
    if (includeTokens) {
      List<Token> tokens = new ArrayList<Token>();
      for (RepositorySession session : sessions.values()) {
        tokens.add(copy(session.token));
      }
      status.setTokens(tokens.toArray(new Token[0]));
    }
    return status;
  }

  @Override
  public synchronized void drain(String securityToken, boolean drainOn) {
    session(securityToken);
    draining = drainOn;
  }

  @Override
  public synchronized ObjectSet getList(String securityToken, Selector selector, AttrList attributes) {
    List<Object> objects = objects(session(securityToken));
    Selector select = (selector == null) ? new Selector() : selector;
    String path = (select.getPath() == null) ? null : normalizePath(select.getPath());
    List<Object> found = new ArrayList<Object>();
    for (Object object : objects) {
      if ((select.getObjectType() == null || select.getObjectType().equalsIgnoreCase(object.getType()))
          && (path == null || isUnder(object.getPath(), path))
          && (select.getOwnerID() <= 0 || select.getOwnerID() == object.getOwnerID())
          && (select.getModifiedBefore() == null
              || object.getLastModified().before(select.getModifiedBefore()))
          && matches(object, select.getFilters())) {
        found.add(object);
      }
    }
    found.sort(order(select.getSortBy()));
    List<Object> copies = new ArrayList<Object>();
    for (Object object : found) {
      Object copy = copy(object);
      if (attributes != null) {
        if (!attributes.isIncludeAttributes()) {
          copy.setAttributes(null);
        }
        if (!attributes.isIncludeBody()) {
          copy.setBodyString(null);
        }
        if (!attributes.isIncludeReferences()) {
          copy.setReferences(null);
        }
      }
      copies.add(copy);
    }
    ObjectSet set = new ObjectSet();
    set.setObjects(copies.toArray(new Object[0]));
    return set;
  }

  @Override
  public synchronized Object getObjectByName(String securityToken, String objectType, String path, String name) {
    Object object = find(objects(session(securityToken)), objectType, path, name);
    return (object == null) ? null : copy(object);
  }

  @Override
  public synchronized long createObject(String securityToken, Object object) {
    RepositorySession session = session(securityToken);
    if (object == null || object.getType() == null || object.getType().trim().isEmpty()) {
      throw new RepositoryFault("Repository.InvalidObject", "An object needs a type");
    }
    Object created = copy(object);
    created.setType(object.getType().trim().toLowerCase());
    created.setPath(storedPath(created.getType(), created.getPath()));
    if ((created.getName() == null || created.getName().isEmpty()) && created.getType().equals("vcsrepository")) {
      created.setName(repositoryName(attribute(created, "remoteUrl")));
    }
    checkName(created.getType(), created.getName());
    if (find(objects(session), created.getType(), (created.getPath() == null) ? "" : created.getPath(),
        created.getName()) != null) {
      throw exists(created.getType(), created.getPath(), created.getName());
    }
    if (RepositoryNames.isPathType(created.getType())) {
      makeFolders(session, created.getPath());
    }
    return add(session, created).getId();
  }

  @Override
  public synchronized void updateObject(String securityToken, String objectType, long id, Object object) {
    RepositorySession session = session(securityToken);
    Object stored = findByID(objects(session), objectType, id);
    if (object == null) {
      return;
    }
    String oldFullName = RepositoryNames.join(stored.getPath(), stored.getName());
    String path = (object.getPath() == null) ? stored.getPath() : storedPath(stored.getType(), object.getPath());
    String name = (object.getName() == null) ? stored.getName() : object.getName();
    if (!same(path, stored.getPath()) || !name.equals(stored.getName())) {
      checkName(stored.getType(), name);
      if (find(objects(session), stored.getType(), (path == null) ? "" : path, name) != null) {
        throw exists(stored.getType(), path, name);
      }
      if (RepositoryNames.isPathType(stored.getType())) {
        makeFolders(session, path);
      }
      renameReferences(session, stored, path, name);
      stored.setPath(path);
      stored.setName(name);
      if (stored.getType().equals("folder")) {
        moveContents(session, oldFullName, RepositoryNames.join(path, name));
      }
    }
    if (object.getDescription() != null) {
      stored.setDescription(object.getDescription());
    }
    if (object.getOwnerID() > 0) {
      stored.setOwnerID(object.getOwnerID());
    }
    if (object.getAttributes() != null) {
      List<Attribute> attributes = new ArrayList<Attribute>(Arrays.asList(copy(object).getAttributes()));
      for (Attribute attribute : attributes(stored)) {
        if (attribute.getName().startsWith("vcs") && attribute(object, attribute.getName()) == null) {
          attributes.add(attribute);
        }
      }
      stored.setAttributes(attributes.toArray(new Attribute[0]));
    }
    if (object.getBodyString() != null) {
      stored.setBodyString(object.getBodyString());
    }
    if (object.getReferences() != null) {
      stored.setReferences(copy(object).getReferences());
    }
    if ("committed".equals(attribute(stored, "vcsState"))) {
      setAttribute(stored, "vcsState", "modified");
    }
    normalizeDomain(stored);
    stored.setLastModified(Calendar.getInstance());
  }

  @Override
  public synchronized void renameObjectByName(String securityToken, String objectType, String path, String name,
      String newName) {
    RepositorySession session = session(securityToken);
    Object stored = find(objects(session), objectType, path, name);
    if (stored == null) {
      throw notFound(objectType, path, name);
    }
    Object renamed = new Object();
    renamed.setName(newName);
    updateObject(securityToken, stored.getType(), stored.getId(), renamed);
  }

  @Override
  public synchronized void deleteObjectByName(String securityToken, String objectType, String path, String name) {
    RepositorySession session = session(securityToken);
    Object stored = find(objects(session), objectType, path, name);
    if (stored == null) {
      throw notFound(objectType, path, name);
    }
    delete(session, stored);
  }

  @Override
  public synchronized void deleteObjectByID(String securityToken, String objectType, long id) {
    RepositorySession session = session(securityToken);
    delete(session, findByID(objects(session), objectType, id));
  }

  @Override
  public synchronized void vcsCheckOut(String securityToken, long folderID, long vcsRepositoryID) {
    List<Object> objects = objects(session(securityToken));
    Object folder = findByID(objects, "folder", folderID);
    Object repository = findByID(objects, "vcsrepository", vcsRepositoryID);
    String folderName = RepositoryNames.join(folder.getPath(), folder.getName());
    String checkedOut = attribute(repository, "localRepositoryPath");
    if (checkedOut != null && !checkedOut.isEmpty() && !checkedOut.equals(folderName)) {
      throw new RepositoryFault("VCS.AlreadyCheckedOut",
          "The VCS repository " + repository.getName() + " is already cloned into " + checkedOut);
    }
    setAttribute(repository, "localRepositoryPath", folderName);
    setAttribute(folder, "vcsRepository", repository.getName());
    setAttribute(folder, "vcsClonedFrom", String.valueOf(attribute(repository, "remoteUrl")));
    setAttribute(folder, "vcsState", "committed");
    repository.setLastModified(Calendar.getInstance());
    folder.setLastModified(Calendar.getInstance());
  }

  @Override
  public synchronized void vcsAdd(String securityToken, String objectType, long[] objectIDs) {
    List<Object> objects = objects(session(securityToken));
    for (long id : (objectIDs == null) ? new long[0] : objectIDs) {
      Object object = findByID(objects, objectType, id);
      String repository = vcsRepository(objects, object);
      for (Object added : withContents(objects, object)) {
        if (attribute(added, "vcsClonedFrom") == null && !"committed".equals(attribute(added, "vcsState"))) {
          setAttribute(added, "vcsState", "added");
          setAttribute(added, "vcsRepository", repository);
        }
      }
    }
  }

  @Override
  public synchronized void vcsCommit(String securityToken, String objectType, long[] objectIDs,
      String commitMessage) {
    List<Object> objects = objects(session(securityToken));
    for (long id : (objectIDs == null) ? new long[0] : objectIDs) {
      Object object = findByID(objects, objectType, id);
      Object repository = find(objects, "vcsrepository", null, vcsRepository(objects, object));
      int count = 0;
      for (Object committed : withContents(objects, object)) {
        String state = attribute(committed, "vcsState");
        if ("added".equals(state) || "modified".equals(state)) {
          setAttribute(committed, "vcsState", "committed");
          setAttribute(committed, "vcsCommitMessage", commitMessage);
          count++;
        }
      }
      if (count == 0) {
        throw new RepositoryFault("VCS.NothingToCommit", "Nothing to commit in "
            + RepositoryNames.join(object.getPath(), object.getName()) + ": add the objects with vcsadd first");
      }
      if (repository != null) {
        String commits = attribute(repository, "vcsCommits");
        setAttribute(repository, "vcsCommits", Integer.toString((commits == null) ? 1 : Integer.parseInt(commits) + 1));
        setAttribute(repository, "vcsLastCommitMessage", commitMessage);
        repository.setLastModified(Calendar.getInstance());
      }
    }
  }

  //
  // sessions and tenants
  //

  private RepositorySession session(String securityToken) {
    RepositorySession session = (securityToken == null) ? null : sessions.get(securityToken);
    if (session == null) {
      throw new RepositoryFault("Security.InvalidToken", "Not signed in, or the session has ended");
    }
    session.token.setLastAccessed(new Date());
    return session;
  }

  private List<Object> objects(RepositorySession session) {
    return tenants.computeIfAbsent(session.tenant.toLowerCase(), key -> new ArrayList<Object>());
  }

  private Object add(RepositorySession session, Object object) {
    object.setId(nextID++);
    if (object.getOwnerID() <= 0) {
      object.setOwnerID(session.userID);
    }
    if (object.getCreated() == null) {
      object.setCreated(Calendar.getInstance());
    }
    if (object.getLastModified() == null) {
      object.setLastModified((Calendar) object.getCreated().clone());
    }
    normalizeDomain(object);
    objects(session).add(object);
    return object;
  }

  //
  // finding objects
  //

  /** The object of the type (null: any) and name in the folder (null: any folder; "": no folder). */
  private static Object find(List<Object> objects, String type, String path, String name) {
    if (name == null) {
      return null;
    }
    String folder = (path == null || path.isEmpty()) ? path : normalizePath(path);
    Object found = null;
    for (Object object : objects) {
      if ((type == null || type.equalsIgnoreCase(object.getType())) && name.equals(object.getName())
          && (folder == null || same(folder.isEmpty() ? null : storedPath(object.getType(), folder), object.getPath()))
          && (found == null || order(null).compare(object, found) < 0)) {
        found = object;
      }
    }
    return found;
  }

  private static Object findByID(List<Object> objects, String type, long id) {
    for (Object object : objects) {
      if (object.getId() == id && (type == null || type.equalsIgnoreCase(object.getType()))) {
        return object;
      }
    }
    throw new RepositoryFault("Repository.ObjectNotFound", "No " + ((type == null) ? "object" : type)
        + " with id " + id);
  }

  /** The object and, for a folder, all that is in it and in its subfolders. */
  private static List<Object> withContents(List<Object> objects, Object object) {
    List<Object> found = new ArrayList<Object>();
    found.add(object);
    if (object.getType().equals("folder")) {
      String folder = RepositoryNames.join(object.getPath(), object.getName());
      for (Object content : objects) {
        if (isUnder(content.getPath(), folder) && RepositoryNames.isPathType(content.getType())) {
          found.add(content);
        }
      }
    }
    return found;
  }

  /** The name of the VCS repository of the clone folder that holds the object (or is it); a fault if none does. */
  private static String vcsRepository(List<Object> objects, Object object) {
    for (Object folder = object; folder != null;
        folder = (folder.getPath() == null || folder.getPath().equals("/")) ? null
            : find(objects, "folder", RepositoryNames.getFolderPath(folder.getPath()),
                RepositoryNames.getObjectName(folder.getPath()))) {
      if (folder.getType().equals("folder") && attribute(folder, "vcsClonedFrom") != null) {
        return attribute(folder, "vcsRepository");
      }
    }
    throw new RepositoryFault("VCS.NotUnderVersionControl", "The " + object.getType() + " "
        + RepositoryNames.join(object.getPath(), object.getName()) + " is not in a folder cloned with vcsclone");
  }

  /** Whether the object passes the filters: a ListFilter with IN, or a SimpleFilter with LE (what SCommand sends). */
  private static boolean matches(Object object, Filter[] filters) {
    for (Filter filter : (filters == null) ? new Filter[0] : filters) {
      String value = field(object, filter.getField());
      boolean match;
      if (filter instanceof ListFilter && "IN".equalsIgnoreCase(filter.getOperator())) {
        String[] values = ((ListFilter) filter).getValues();
        match = value != null && values != null && Arrays.stream(values).anyMatch(v -> compare(value, v) == 0);
      } else if (filter instanceof SimpleFilter && "LE".equalsIgnoreCase(filter.getOperator())) {
        String wanted = ((SimpleFilter) filter).getValue();
        match = value != null && wanted != null && compare(value, wanted) <= 0;
      } else {
        throw invalidFilter(filter);
      }
      if (!match) {
        return false;
      }
    }
    return true;
  }

  /** A field of the object as text: id, name, or an attribute. */
  private static String field(Object object, String field) {
    String name = (field == null) ? "" : field.toLowerCase();
    switch (name) {
      case "id": return Long.toString(object.getId());
      case "name": return object.getName();
      default:
        for (Attribute attribute : attributes(object)) {
          if (attribute.getName() != null && attribute.getName().equalsIgnoreCase(field)) {
            return attribute.getValue();
          }
        }
        return null;
    }
  }

  /** Compares as numbers if both are, else as text without case (dates are kept in a form that sorts so). */
  private static int compare(String a, String b) {
    try {
      return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
    } catch (NumberFormatException e) {
      return a.compareToIgnoreCase(b);
    }
  }

  private static Comparator<Object> order(Sort[] sortBy) {
    Comparator<Object> order = (a, b) -> 0;
    for (Sort sort : (sortBy == null) ? new Sort[0] : sortBy) {
      String field = sort.getField();
      order = order.thenComparing((a, b) -> compare(String.valueOf(field(a, field)), String.valueOf(field(b, field))));
    }
    return order.thenComparing((Object o) -> String.valueOf(o.getName()), String.CASE_INSENSITIVE_ORDER)
        .thenComparing((Object o) -> String.valueOf(o.getPath()))
        .thenComparingLong(Object::getId);
  }

  //
  // changes
  //

  /** Makes the folders of the path that do not exist yet. */
  private void makeFolders(RepositorySession session, String path) {
    if (path == null || path.equals("/")) {
      return;
    }
    String parent = RepositoryNames.getFolderPath(path);
    String name = RepositoryNames.getObjectName(path);
    makeFolders(session, parent);
    if (find(objects(session), "folder", parent, name) == null) {
      Object folder = new Object();
      folder.setType("folder");
      folder.setPath(parent);
      folder.setName(name);
      add(session, folder);
    }
  }

  /** Moves what was in the folder oldName (and its subfolders) into newName. */
  private void moveContents(RepositorySession session, String oldName, String newName) {
    for (Object object : objects(session)) {
      if (RepositoryNames.isPathType(object.getType()) && isUnder(object.getPath(), oldName)) {
        object.setPath(newName + object.getPath().substring(oldName.length()));
      }
    }
  }

  /** Points the references to the object (or, for a folder, to what is in it) at its new path and name. */
  private void renameReferences(RepositorySession session, Object object, String path, String name) {
    String oldName = RepositoryNames.join(object.getPath(), object.getName());
    for (Object referring : objects(session)) {
      for (Object reference : (referring.getReferences() == null) ? new Object[0] : referring.getReferences()) {
        if (object.getType().equalsIgnoreCase(reference.getType()) && same(object.getPath(), reference.getPath())
            && object.getName().equals(reference.getName())) {
          reference.setPath(path);
          reference.setName(name);
        } else if (object.getType().equals("folder") && isUnder(reference.getPath(), oldName)) {
          reference.setPath(RepositoryNames.join(path, name) + reference.getPath().substring(oldName.length()));
        }
      }
    }
  }

  /** Deletes the object and, for a folder, what is in it. */
  private void delete(RepositorySession session, Object object) {
    objects(session).removeAll(withContents(objects(session), object));
  }

  /** Gives a domain's body an rp:Suspended element ("false" if there is none) and shows it as attribute Suspended. */
  private static void normalizeDomain(Object object) {
    if (!object.getType().equals("domain")) {
      return;
    }
    Element body;
    try {
      body = object.getBodyDOM();
    } catch (IllegalArgumentException e) {
      return;
    }
    if (body == null) {
      body = new XmlParser("<rp:Domain xmlns:rp=\"" + NAMESPACE + "\"/>").getDocumentElement();
    }
    NamespaceMap namespaces = new NamespaceMap();
    namespaces.addNamespace("rp", NAMESPACE);
    Element suspended = (Element) XmlUtils.findNode(body, "rp:Suspended", namespaces);
    if (suspended == null) {
      suspended = body.getOwnerDocument().createElementNS(NAMESPACE, "rp:Suspended");
      suspended.setTextContent("false");
      body.appendChild(suspended);
      object.setBodyDOM(body);
    }
    setAttribute(object, "Suspended", suspended.getTextContent().trim());
  }

  //
  // names, paths and attributes
  //

  /** The path as kept: no trailing "/", "" as none, and "/" for a folder-kept object given none. */
  private static String storedPath(String type, String path) {
    String stored = (path == null || path.trim().isEmpty()) ? null : normalizePath(path.trim());
    return (stored == null && RepositoryNames.isPathType(type)) ? "/" : stored;
  }

  private static String normalizePath(String path) {
    String normalized = path;
    while (normalized.length() > 1 && normalized.endsWith("/")) {
      normalized = normalized.substring(0, normalized.length() - 1);
    }
    return normalized;
  }

  /** Whether an object in folder path is in the folder (or a subfolder of it). */
  private static boolean isUnder(String path, String folder) {
    return path != null && (path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/"));
  }

  private static boolean same(String a, String b) {
    return (a == null) ? b == null : a.equals(b);
  }

  private static void checkName(String type, String name) {
    if (name == null || name.trim().isEmpty()) {
      throw new RepositoryFault("Repository.InvalidName", "A " + type + " needs a name");
    }
    if (RepositoryNames.isPathType(type) && name.contains("/")) {
      throw new RepositoryFault("Repository.InvalidName", "The name " + name + " contains a \"/\"");
    }
  }

  /** The name of a VCS repository given none: the last part of its URL, without ".git". */
  private static String repositoryName(String url) {
    String name = (url == null) ? "" : url.replaceAll("[/\\\\]+$", "");
    name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
    return name.endsWith(".git") ? name.substring(0, name.length() - 4) : name;
  }

  private static Attribute[] attributes(Object object) {
    return (object.getAttributes() == null) ? new Attribute[0] : object.getAttributes();
  }

  private static String attribute(Object object, String name) {
    for (Attribute attribute : attributes(object)) {
      if (name.equals(attribute.getName())) {
        return attribute.getValue();
      }
    }
    return null;
  }

  private static void setAttribute(Object object, String name, String value) {
    for (Attribute attribute : attributes(object)) {
      if (name.equals(attribute.getName())) {
        attribute.setValue(value);
        return;
      }
    }
    List<Attribute> attributes = new ArrayList<Attribute>(Arrays.asList(attributes(object)));
    attributes.add(new Attribute(name, value));
    object.setAttributes(attributes.toArray(new Attribute[0]));
  }

  //
  // faults and copies
  //

  private static RepositoryFault exists(String type, String path, String name) {
    return new RepositoryFault("PersistenceException.ConstraintViolation",
        "A " + type + " named " + RepositoryNames.join(path, name) + " already exists");
  }

  private static RepositoryFault notFound(String type, String path, String name) {
    return new RepositoryFault("Repository.ObjectNotFound",
        "No " + ((type == null) ? "object" : type) + " named " + RepositoryNames.join(path, name));
  }

  private static RepositoryFault invalidFilter(Filter filter) {
    return new RepositoryFault("Repository.InvalidFilter",
        "Unknown filter " + filter.getField() + " " + filter.getOperator());
  }

  private static Token copy(Token token) {
    Token copy = new Token();
    copy.setUserName(token.getUserName());
    copy.setTenantName(token.getTenantName());
    copy.setCreated(token.getCreated());
    copy.setLastAccessed(token.getLastAccessed());
    return copy;
  }

  private static Object copy(Object object) {
    Object copy = new Object();
    copy.setId(object.getId());
    copy.setType(object.getType());
    copy.setPath(object.getPath());
    copy.setName(object.getName());
    copy.setDescription(object.getDescription());
    copy.setOwnerID(object.getOwnerID());
    copy.setCreated((object.getCreated() == null) ? null : (Calendar) object.getCreated().clone());
    copy.setLastModified((object.getLastModified() == null) ? null : (Calendar) object.getLastModified().clone());
    if (object.getAttributes() != null) {
      List<Attribute> attributes = new ArrayList<Attribute>();
      for (Attribute attribute : object.getAttributes()) {
        attributes.add(new Attribute(attribute.getName(), attribute.getValue()));
      }
      copy.setAttributes(attributes.toArray(new Attribute[0]));
    }
    copy.setBodyString(object.getBodyString());
    if (object.getReferences() != null) {
      List<Object> references = new ArrayList<Object>();
      for (Object reference : object.getReferences()) {
        Object named = new Object();
        named.setId(reference.getId());
        named.setType(reference.getType());
        named.setPath(reference.getPath());
        named.setName(reference.getName());
        references.add(named);
      }
      copy.setReferences(references.toArray(new Object[0]));
    }
    return copy;
  }

  /** A signed-in session: its token details, tenant and user object. */
  private static final class RepositorySession {
    private final Token token = new Token();
    private String tenant;
    private long userID;
  }
}
