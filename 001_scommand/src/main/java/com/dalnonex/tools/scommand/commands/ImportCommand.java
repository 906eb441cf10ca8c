package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.importexport.RepositoryImporter;
import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.webservice.ImportResult;
import com.dalnonex.common.repository.webservice.ImportResultSet;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.utilities.OwnerUtilities;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Import a repository XML file or mobile application binary
 */
public class ImportCommand
    extends TypedCommand
{
    private List<String> files   = new ArrayList<String>();
    private String       mode;

    private String       mobileAppName;

    private boolean      verbose = false;

    @Override
    public void execute() throws Exception
    {
        if (this.files.size() == 0)
            throw new SCommandException("SCommandException.MissingFile");

        try
        {
            this.connectToTenant();
            try
            {
                ResultsServiceBinding resultsService = this.getResultsService();
                RSRepositoryInformation rsRepositoryInformation = this.newRSRepositoryInformation();
                long ownerId = OwnerUtilities.getOwnerId(this.getRepositoryAccessor(), this.getSecurityToken());
                for (String filename : this.files)
                {
                    if (this.verbose)
                        this.printMessage("SCommand.Import.File", filename);

                    // Handle mobile binary files
                    File file = new File(filename);
                    FileInputStream in = new FileInputStream(file);
                    try
                    {
                        String name = file.getName();

                        boolean isApk = name.toLowerCase().endsWith(".apk");
                        boolean isIos = name.toLowerCase().endsWith(".ipa");
                        if (isIos || isApk)
                        {
                            if (this.mobileAppName == null)
                                throw new SCommandException("SCommandException.MissingMobileAppName");

                            RepositoryImporter.importMobileAppBinary(
                                this.getRepositoryAccessor().getRepositoryBinding(),
                                this.getSecurityToken(), resultsService, rsRepositoryInformation,
                                file, this.mobileAppName);
                        }
                        else
                        {

                            // Import everything else as repository XML
                            ImportResultSet result = RepositoryImporter.importObjects(this.getRepositoryAccessor()
                                .getRepositoryBinding(), this.getSecurityToken(), resultsService,
                                rsRepositoryInformation, in, false, this.mode, ownerId);

                            // Print messages about what was imported
                            if (this.verbose)
                                for (int i = 0; i < result.getResults().length; i++)
                                {
                                    ImportResult msg = result.getResults()[i];
                                    String type = msg.getType();
                                    if (type != null && isKnownType(type))
                                        this.getOut().println(msg.getMessage());
                                }
                        }
                    }
                    finally
                    {
                        in.close();
                    }
                }
            }
            finally
            {
                this.disconnect();
            }
        }
        catch (RepositoryFault ex)
        {
            if (ex.getMessageID().equals("PersistenceException.ConstraintViolation"))
            {
                this.printMessage("SCommand.Import.ConstraintViolation");
                this.setVerbosity(1);
                return;
            }
            else
                throw ex;
        }
        catch (XFireRuntimeException ex)
        {
            throw translateException(ex);
        }
        this.printMessage("SCommand.Import.Successful", this.files.size());
    }

    @Override
    protected boolean applyParameter(String key,
                                     String value)
    {
        boolean processed = true;

        if (key.equals("file"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            this.files.add(value);
        }
        else if (key.equals("mode"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            value = value.toLowerCase();
            if (!value.equals("error") && !value.equals("skip") && !value.equals("rename")
                    && !value.equals("overwrite"))
            {
                throw new SCommandException("SCommandException.ModeNotRecognized", value);
            }
            this.mode = value;
        }
        else if (key.equals("mobileappname"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            this.mobileAppName = value;
        }
        else if (key.equals("verbose"))
            this.verbose = ResultXml.parseFlag(value);
        else
            processed = super.applyParameter(key, value);

        // An unrecognized parameter without a value is treated as a file name.
        if (!processed && value == null)
        {
            this.files.add(key);
            processed = true;
        }
        return processed;
    }

    @Override
    public void printUsage()
    {
        this.printMessage("SCommand.Usage.Import", new Object[] { AppLocalizer.getLocalizedString(
            "Concerto.StandardParams", new Object[0]) });
    }

}
