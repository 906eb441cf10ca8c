package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.importexport.RepositoryImporter;
import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.webservice.ImportResult;
import com.dalnonex.common.repository.webservice.ImportResultSet;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.utilities.StatementIDs;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Implements the Import command.
 * 
 * <p>
 * Syntax:<br>
 * scommand <em>(global options)</em> import <em>filenames...</em>
 * </p>
 */
public class ImportCommand extends TypedCommand {
    
    /**
     * A list of input files.
     */
    
    private List<String>        files = new ArrayList<String>();
    
    /**
     * The import mode, i.e. <tt>error</tt>, <tt>skip</tt>,
     * <tt>rename</tt> or <tt>overwrite</tt>.
     */
    
    private String              importMode;
    
    /**
     * Name the user assigned to the binary for an upload.
     */    
    private String               mobileAppName;
    
    /**
     * Whether the command should be verbose
     */
    private boolean             verbose;
    
    /**
     * Runs the command: imports the repository objects in each input file,
     * or uploads each mobile app binary.
     * 
     * @exception SCommandException if the import fails.
     * @exception IOException if the file cannot be opened.
     * @exception RepositoryFault if the repository service reports an error
     *            other than a constraint violation.
     */
    
    @Override
    public void execute() throws Exception {
        // At least one file is required, given either with -file or as a bare name.
        if (files.size() == 0)
            throw new SCommandException("SCommandException.MissingFile");
        
        try {
            // connect to the repository
            connect();
            try {
                ResultsServiceBinding resultService = getResultsService();
                RSRepositoryInformation rsRepositoryInfo = createRSRepositoryInformation();
                // Fetched once before the loop and passed to every object import, so all files in
                // one run share this value.
                long initialStatementID = StatementIDs.getInitialStatementID(this.getRepositoryService(), this.getSecurityToken());
                
                // look through all the files to import
                for (String fileName : files) {
                    if (verbose)
                        printMessage("SCommand.Import.File", fileName);
                    
                    // open the file to import
                    File file = new File(fileName);
                    // The stream is opened for every file, binaries included, so a missing file
                    // fails here. The finally closes it even when the app name check below throws.
                    FileInputStream in = new FileInputStream(file);
                    try {
                      String fName = file.getName();
                        // Check for a mobile app binary
                        if (fName.toLowerCase().endsWith(".ipa")
                            || fName.toLowerCase().endsWith(".apk")) {
                            // Checked per binary, so files earlier in the list are already
                            // imported when this throws.
                            if (mobileAppName == null)
                                throw new SCommandException("SCommandException.MissingMobileAppName");
                           
                            RepositoryImporter.importMobileAppBinary(getRepositoryService(), getSecurityToken(), resultService, rsRepositoryInfo, file, mobileAppName);
                        }
                        else {
                          // import the repository objects from the file
                          ImportResultSet results = RepositoryImporter.importObjects(getRepositoryService(), getSecurityToken(),
                                                                       resultService, rsRepositoryInfo, in, false, importMode,
                                                                       initialStatementID);

                          // if verbose, print out information about each imported object
                          if (verbose) {
                            // Results with no type, or a type isValidType rejects, are not
                            // printed.
                            for (int j = 0; j < results.getResults().length; j++) {
                              ImportResult result = results.getResults()[j];
                              String type = result.getType();
                              if ((type == null) || (!isValidType(type)))
                                continue;
                              getOutput().println(result.getMessage());
                            }
                          }
                        }
                    } finally {
                        // close file
                        in.close();
                    }
                }
            } finally {
                // disconnect from repository
                disconnect();
            }
        }
        catch (RepositoryFault exception) {
            // if it was a constraint violation, print a message and
            // return a non-zero status code
            if (exception.getMessageID().equals("PersistenceException.ConstraintViolation")) {
                printMessage("SCommand.Import.ConstraintViolation");
                // Files after the failing one are not imported and the success message is skipped;
                // the failure shows only in the status code.
                this.setStatusCode(1);
                return;
            }
            // Any other repository fault is rethrown unchanged, after disconnect has already run.
            throw exception;
        }
        catch (XFireRuntimeException exception) {
            throw translateServiceException(exception);
        }
        
        // print out our success
        printMessage("SCommand.Import.Successful", files.size());
    }
    
    /**
     * Parses parameters and options.
     * 
     * @param opt The name of the option with the leading dash or dashes
     *        removed. For example, "n" or "name."
     * 
     * @param val The value associated with the option. For example: "-f
     *        goober.xml," the filename is the value. If no value appears on
     *        the command line, this argument will be <code>null</code>.
     */
    
    @Override
    protected boolean applyParameter(String opt, String val) {
        boolean recognized = true;
        if (opt.equals("file")) {
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", opt);
            files.add(val);
        }
        
        else if (opt.equals("mode")) {
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", opt);
            // Lower-cased so mode values are case insensitive and stored in one form.
            val = val.toLowerCase();
            if (val.equals("error") || val.equals("skip") || val.equals("rename") || val.equals("overwrite"))
                importMode = val;
            else
                throw new SCommandException("SCommandException.ModeNotRecognized", val);
        } 
        
        else if (opt.equals("mobileappname")) {
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", opt);
            else
                mobileAppName = val;
        }
        
        else if (opt.equals("verbose"))
            verbose = ResultXml.parseFlag(val);
        
        else
            recognized = super.applyParameter(opt, val);
        
        // an unrecognized option without a value is taken as a file name
        if (!recognized && val == null) {
            // The superclass is asked first, so a bare word it accepts never becomes a file. An
            // unrecognized option that has a value is still reported as unrecognized.
            files.add(opt);
            recognized = true;
        }
        
        return recognized;
    }
    
    /**
     * Prints usage information for this command.
     */
    
    @Override
    public void printUsage() {
        this.printMessage("SCommand.Usage.Import", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }
}
