package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.repository.ObjectNames;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.xml.NamespaceMap;
import com.dalnonex.common.xml.XPathUtils;
import com.dalnonex.tools.scommand.SCommandException;
import com.dalnonex.tools.scommand.ResultXml;

import org.codehaus.xfire.XFireRuntimeException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract superclass of commands that suspend or unsuspend beacons by setting
 * the suspension flag of domains.
 */

public abstract class BeaconSuspensionCommand extends BaseCommand {

    /**
     * The value of the domain name, or <tt>null</tt> if none was given.
     */
    
    private String        domain;
    
    /**
     * The path of the tenants whose domains are processed, or <tt>null</tt> if none was given.
     */
    
    private String        tenantFolder;
    
    /**
     * Whether to process all domains.
     */    
    
    private boolean       allDomains;

    /**
     * Returns the value to which the suspension flags should be set.
     * @return  Either "true" or "false", depending on whether the command is for suspending
     *          or unsuspending beacons.
     */
    
    protected abstract String suspendedValue();
    
    /**
     * Returns the name of the localized message to be used for printing a success message.
     * @param withName  Whether or not the success message will include the name of the target.
     */
    
    protected abstract String successMessageKey(boolean withName);
    
    /**
     * Runs the command:  suspends or unsuspends beacons on the specified domains.
     * 
     * @exception SCommandException if there is a problem with parameters.
     */
    
    @Override
    public void execute() throws Exception {
        
        // we need a domain
        if (domain == null && tenantFolder == null && !allDomains)
            throw new SCommandException("SCommandException.MissingDomain");
        
        // Only XFire runtime failures from connecting, listing or updating are translated here.
        // SCommandException and other exceptions pass through unchanged.
        try {
            // connect to the repository
            connect();
            try {
                // Only one target is processed, by fixed precedence: -all wins over -domain, which
                // wins over -tenantfolder, even when several are given.
                if (allDomains)
                    suspendAllDomains();
                else if (domain != null)
                    suspendDomain(domain);
                else if (tenantFolder != null) {
                    // A tenant folder with no slash gets a leading one, so "t1" becomes "/t1". A
                    // value with a slash anywhere is used as given. The field itself is rewritten.
                    if (!tenantFolder.contains("/"))
                        tenantFolder = '/' + tenantFolder;
                    suspendTenantFolder(tenantFolder);
                }
             
            }
            finally {
                // disconnect from the repository
                disconnect();
            }
        }
        catch (XFireRuntimeException exception) {
            throw translateServiceException(exception);
        }
    }

    /**
     * Applies the suspension flag to every domain listed by the repository service.
     * 
     * @throws Exception if the request fails.
     */
    
    private void suspendAllDomains() throws Exception {
        Selector selector = new Selector();
        selector.setObjectType("domain");
        // No attribute list is passed. suspendObject relies on each listed object carrying its
        // body DOM.
        ObjectSet set = getRepositoryService().getList(getSecurityToken(), selector, null);
        for (Object object : set.getObjects())
            suspendObject(object);
    }
    
    /**
     * For each tenant matching the path, logs in to that tenant and applies the
     * suspension flag to all of its domains.
     * 
     * @param tenantPath    The path of the tenants.
     * @throws Exception    If there is a problem accessing the repository service.
     */
    
    private void suspendTenantFolder(String tenantPath) throws Exception {
        Selector sel = new Selector();
        sel.setObjectType("tenant");
        sel.setPath(tenantPath);
        ObjectSet found = getRepositoryService().getList(getSecurityToken(), sel, null);
        
        // Logging in to the tenant must come before suspendAllDomains, because the listing uses
        // whatever security token is current at that point.
        for (Object folder : found.getObjects()) {
            loginToRepository(folder.getName());
            suspendAllDomains();
        }
    }    
    
    /**
     * Suspends the specified domain.
     * 
     * @throws Exception if the request fails, such as if there are no 
     *          domains with the specified name.
     */
    
    private void suspendDomain(String name) throws Exception {
        Object obj = getRepositoryService().getObjectByName(getSecurityToken(),
                    "domain", null, name);
        
        // A missing domain is reported as ObjectNotFound before any update is attempted.
        if (obj == null)
            throw new SCommandException("SCommandException.ObjectNotFound",
                        "domain", name);
        
        suspendObject(obj);
    }    

    /**
     * Rewrites the domain body so that its rp:Suspended child holds suspendedValue(), then sends
     * the body back as an update by id. The body must contain an rp:Suspended element directly
     * under its root element.
     */
    private void suspendObject(Object obj) throws Exception {
       
        // Set the suspension flag to the command's value.
        Element bodyDomCopy = obj.getBodyDOM();
        NamespaceMap namespaces = new NamespaceMap();
        namespaces.addNamespace("rp", REPOSITORY_NAMESPACE);
        Node suspendedNode = XPathUtils.selectNode(bodyDomCopy,
                "rp:Suspended", namespaces);
        Element suspendedElement = (Element) suspendedNode;
        String value = suspendedValue();
        suspendedElement.setTextContent(value);
        
        // The update object carries only the modified body. The target is identified by the
        // original object's id.
        Object modified = new Object();
        modified.setBodyDOM(bodyDomCopy);
        getRepositoryService().updateObject(getSecurityToken(), "domain", obj.getId(), modified);
        
        // If the display name matches the object name, ignoring case, the single-name message is
        // printed. Otherwise both names are printed.
        String displayName = ObjectNames.getDisplayName(obj, "domain");
        if (displayName.equalsIgnoreCase(obj.getName()))
            printMessage(successMessageKey(false), displayName);
        else
            printMessage(successMessageKey(true), obj.getName(), displayName);
    }
        
    /**
     * Parses command line parameters and options.
     * 
     * @param opt The name of the option with the leading dash or dashes
     * removed. For example, "n" or "name."
     * @param val The value associated with the option. For example: "-f
     * goober.xml," the filename is the value. If no value appears on the
     * command line, this argument will be <code>null</code>.
     */
    
    @Override
    protected boolean applyParameter(String opt, String val) {
        
        // Options not handled here are passed to the superclass, whose result is returned.
        boolean recognized = true;
        
        // -domain and -tenantfolder require a value. -all instead hands its possibly null value to
        // ResultXml.parseFlag.
        if (opt.equals("domain")) {
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", "domain");
            domain = val;
        }
        
        else if (opt.equals("all"))
            allDomains = ResultXml.parseFlag(val);

        else if (opt.equals("tenantfolder")) {
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", "tenantfolder");
            tenantFolder = val;
        }

        else
            recognized = super.applyParameter(opt, val);
        
        return recognized;
    }
}
