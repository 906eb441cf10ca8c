package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.RepositoryPaths;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Implements the List command.
 * 
 * <p>
 * Syntax:<br>
 * <tt>scommand</tt> <em><tt>(</tt>global&nbsp;options<tt>)</tt></em>
 * <tt>list</tt> <span style="white-space:nowrap;"><tt>-type</tt>&nbsp;<em>objectType</em></span>
 * <tt>[</tt>options...<tt>]</tt>
 * </p>
 * 
 * <p>With no other options, the list command lists the objects of the given type
 * in the repository service. You may limit the search to a specific folder using
 * the <tt>path</tt> option.</p>
 * 
 * <p>For path-based object types and for <tt>result</tt>, the list command prints both
 * the object path and name, so that users may distinguish like named objects in
 * different folders. Results whose path does not start with <tt>"/"</tt> are not
 * listed.</p>
 * 
 * <p>The following options may also be used:</p>
 * 
 * <table>
 * 
 * <tr>
 * <td valign="top">&nbsp;&nbsp;&nbsp;<tt>-verbose</tt></td>
 * <td>Print the details of each object result.  The details include the
 * database identifier for the object (<tt>id</tt>), the object
 * description (<tt>description</tt>), the creation date (<tt>created</tt>),
 * the last date the object was modified (<tt>modified</tt>), and the
 * object's attributes.</td>
 * </tr>
 * </table>
 * 
 * <p>The <tt>file</tt> option may be given to output the list results to
 * a file.</p>
 */

public final class ListCommand extends TypedCommand {
    
    /**
     * The object type of the objects to list.
     */
    
    private String        objectType;
    
    /**
     * The resource path of the folder containing the objects to list.
     */    
   
    private String        path;
    
    /**
     * The output file for the list, or <tt>null</tt> for the command output.
     */
    
    private String        outputFile;
    
    /**
     * True if detailed information on each object should be printed.
     */
    
    private boolean        includeDetails;
    
    /**
     * Runs the list command: prints the list of resources of the
     * given type.
     * 
     * @exception SCommandException if the list fails.
     */
    
    @Override
    public void execute() throws Exception {
        if (objectType == null)
            throw new SCommandException("SCommandException.MissingType");
        
        PrintStream output = null;
        // The file is opened before connecting, so it is created even if the connection fails. The
        // final block closes it, but never the command's own output.
        if (outputFile == null)
            output = getOutput();
        else
            output = new PrintStream(new FileOutputStream(outputFile));
        
        // connect to the repository
        try {
            connect();
            try {
            
                // set up the selector and attribute list for the repository
                Selector sel = new Selector();
                sel.setObjectType(objectType);
                sel.setPath(path);
                
                AttrList attributes = new AttrList();
                // Attributes are fetched only with -verbose, which is the only case that prints
                // them; bodies and references are never requested.
                attributes.setIncludeAttributes(includeDetails);
                attributes.setIncludeBody(false);
                attributes.setIncludeReferences(false);
                
                // get the list of objects
                ObjectSet set = getRepositoryService().getList(
                            getSecurityToken(), sel, attributes);
                
                // print each objects name and optionally, the details
                int count = 0;
                for (int i = 0; i < set.getObjects().length; i++) {
                    Object obj = set.getObjects()[i];
                    
                    // Only results are filtered: those whose path lacks a leading "/" are skipped
                    // and left out of the count, so count can be less than the set size.
                    if (objectType.equals("result")) {
                      String opath = obj.getPath();
                      if (!opath.startsWith("/"))
                        continue;
                    }
                    
                    String printName = null;
                    // Path types and results print the path joined with the name so that
                    // like-named objects in different folders stay distinct.
                    if (RepositoryPaths.isPathType(objectType) || objectType.equals("result"))
                      printName = RepositoryPaths.join(obj.getPath(), obj.getName());
                    else
                        printName = obj.getName();
                    
                    // print the details
                    printMessageTo(output, "SCommand.List.Item", printName);
                    if (includeDetails) {
                        printMessageTo(output, "SCommand.List.Item.Details",
                                    obj.getId(), obj.getDescription(),
                                    obj.getCreated().getTime(),
                                    obj.getLastModified().getTime());
                        
                        // An object with no attributes prints only its details line.
                        if (obj.getAttributes() != null) {
                            for (int j = 0; j < obj.getAttributes().length; j++) {
                                Attribute attr = obj.getAttributes()[j];
                                printMessageTo(output,
                                          "SCommand.List.Item.Details.Attribute",
                                          attr.getName(), attr.getValue());
                            }
                        }
                    }
                    // Counts only printed objects. The summary after the loop goes to the command
                    // output, not to the list file, even when -file is given.
                    count++;
                }
                
                // print a message saying how many objects we found
                printMessage("SCommand.List.Successful", count);
            }
            finally {
                // disconnect from the repository
                disconnect();
            }
        }
        catch (XFireRuntimeException exception) {
            throw translateServiceException(exception);
        }
        finally {
            // close the output file
            if (outputFile != null)
                output.close();
        }
    }
    
    /**
     * Parses the command line parameters and options. This method may
     * be called repeatedly while parsing the list of options.
     * 
     * @param opt The name of the option with the leading dash or dashes
     *      removed. For example, "n" or "name".
     * 
     * @param val The value associated with the option. For example: "-f
     *     goober.xml," the filename is the value. If no value appears on
     *     the command line, this argument will be <em>null</em>.
     */
    
    @Override
    protected boolean applyParameter(String opt, String val) {
        boolean recognized = true;
        
        // Unlike export, there is no monitordata exception here; every type goes through
        // normalizeType.
        if (opt.equals("type"))
            objectType = normalizeType(val);
        
        else if (opt.equals("path"))
            path = val;
        
        else if (opt.equals("file"))
            outputFile = val;
        
        else if (opt.equals("verbose"))
            includeDetails = ResultXml.parseFlag(val);
        
        else
            recognized = super.applyParameter(opt, val);
        
        return recognized;
    }

    /**
     * Prints usage information for this command.
     */
    
    @Override
    public void printUsage() {
        printMessage("SCommand.Usage.List", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }
}
