package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.repository.RepositoryObjects;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.xml.NamespaceMap;
import com.dalnonex.common.xml.XmlUtils;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;
import org.w3c.dom.Element;

/**
 * Base class for commands that set the suspended state of domains.<p>
 *
 * @see #applyParameter(String, String)
 */
public abstract class AbstractSuspendCommand extends BaseCommand {

  private String domainName;
  private String tenantFolderPath;
  private boolean allDomains;

  /**
   * Generate the element value for the <rp:Suspended> element.
   */

  protected abstract String getSuspendedValue();

  /**
   * Returns the message key printed after a domain was updated.
   */

  protected abstract String getSuccessMessageKey(boolean withName);

  /**
   * Performs the command.
   */

  public void execute() throws Exception {
    // At least one target is required. If none of domain, all or tenantfolder was given, nothing
    // connects.
    if (domainName == null && tenantFolderPath == null && !allDomains) { throw new SCommandException(
        "SCommandException.MissingDomain"); }

    try {
      connectToTenant();
      try {
        // When several targets are given, only one is used, in the order all, then domain, then
        // tenantfolder; the others are ignored.
        if (allDomains) {
          suspendAllDomains();
        } else if (domainName != null) {
          suspendDomain(domainName);
        } else if (tenantFolderPath != null) {
          // A slash is added only when the value contains none. So "acme" becomes "/acme", but
          // "a/b" is passed on unchanged.
          if (tenantFolderPath.indexOf("/") < 0) tenantFolderPath = "/" + tenantFolderPath;
          suspendTenantFolder(tenantFolderPath);
        }
      } finally {
        // This runs in finally, so the session is closed even when an update fails. Only XFire
        // runtime errors are translated below; the rest propagate unchanged.
        disconnect();
      }
    } catch (XFireRuntimeException x) {
      throw translateException(x);
    }
  }

  private void suspendAllDomains() throws Exception {
    final Selector selector = new Selector();
    selector.setObjectType("domain");

    final com.dalnonex.common.repository.webservice.Object[] objects = getRepositoryService().getList(
        getSecurityToken(), selector, null).getObjects();

    for (final com.dalnonex.common.repository.webservice.Object o : objects) {
      suspendObject(o);
    }
  }

  private void suspendTenantFolder(String tenantPath) throws Exception {
    final Selector selector = new Selector();
    selector.setObjectType("tenant");
    selector.setPath(tenantPath);

    final com.dalnonex.common.repository.webservice.Object[] objects = getRepositoryService().getList(
        getSecurityToken(), selector, null).getObjects();

    for (final com.dalnonex.common.repository.webservice.Object object : objects) {
      // Each connect replaces the client and the security token, so the following
      // suspendAllDomains lists and updates the domains of that tenant only.
      connect(object.getName());
      suspendAllDomains();
    }
  }

  /**
   * Suspends an individual domain by name.
   * 
   * @param domainName the name to suspend
   * @throws Exception if unable to create or update the object in the repository
   */

  private void suspendDomain(String domainName) throws Exception {
    com.dalnonex.common.repository.webservice.Object o = getRepositoryService().getObjectByName(getSecurityToken(),
        "domain", null, domainName);
    if (o == null) throw new SCommandException("SCommandException.ObjectNotFound", "domain", domainName);

    suspendObject(o);
  }

  /**
   * Suspends an individual object.
   * 
   * @param o the object to suspend
   * @throws Exception if unable to create or update the object in the repository
   */

  private void suspendObject(com.dalnonex.common.repository.webservice.Object o) throws Exception {
    final Element body = o.getBodyDOM();

    final NamespaceMap namespaces = new NamespaceMap();
    namespaces.addNamespace("rp", REPOSITORY_NAMESPACE);

    final Element suspendedElement = (Element) XmlUtils.findNode(body, "rp:Suspended", namespaces);

    suspendedElement.setTextContent(getSuspendedValue());

    // The update carries only the edited body; the target is named by o's id and the fixed
    // "domain" type.
    final com.dalnonex.common.repository.webservice.Object updatedObject = new com.dalnonex.common.repository.webservice.Object();
    updatedObject.setBodyDOM(body);

    getRepositoryService().updateObject(getSecurityToken(), "domain", o.getId(), updatedObject);

    String displayName = RepositoryObjects.getDisplayName(o, "domain");

    // When the display name equals the name, ignoring case, it is printed once using the short
    // message key; otherwise both are printed.
    if (displayName.equalsIgnoreCase(o.getName()))
      printMessage(getSuccessMessageKey(false), displayName);
    else
      printMessage(getSuccessMessageKey(true), o.getName(), displayName);
  }

  /**
   * Apply the given parameter.
   *
   * @param parameter a command parameter
   * @param value a command parameter value
   * @return whether the given parameter is supported
   */

  protected boolean applyParameter(String parameter, String value) {
    boolean found = true;

    // domain and tenantfolder need a value, but "all" may come without one and is interpreted by
    // parseFlag. A repeated parameter overwrites the earlier value.
    if (parameter.equals("domain")) {
      if (value == null) throw new SCommandException("SCommandException.MissingParameterValue", parameter);
      domainName = value;
    } else if (parameter.equals("all")) {
      allDomains = ResultXml.parseFlag(value);
    } else if (parameter.equals("tenantfolder")) {
      if (value == null) throw new SCommandException("SCommandException.MissingParameterValue", parameter);
      tenantFolderPath = value;
    } else {
      // Anything else goes to the base class, which handles connection settings and returns false
      // for unknown names.
      found = super.applyParameter(parameter, value);
    }

    return found;
  }
}
