package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * List items in the repository.
 */
public final class ListCommand extends TypedCommand
{
    private String  commandType;
    private String  path;
    private String  file;
    private boolean includeDetails;

    @Override
    public void execute() throws Exception
    {
        if (this.commandType == null)
            throw new SCommandException("SCommandException.MissingType");

        PrintStream out = null;
        if (this.file == null)
            out = this.getOut();
        else
            out = new PrintStream(new FileOutputStream(this.file));
        try
        {
            this.connectToTenant();
            try
            {
                Selector sel = new Selector();
                sel.setObjectType(this.commandType);
                sel.setPath(this.path);
                AttrList atl = new AttrList();
                atl.setIncludeAttributes(includeDetails);
                atl.setIncludeBody(false);
                atl.setIncludeReferences(false);

                ObjectSet result = this.getRepositoryService().getList(this.getSecurityToken(), sel, atl);
                
                int counter = 0;

                for (int i = 0; i < result.getObjects().length; i++)
                {
                    com.dalnonex.common.repository.webservice.Object x = result.getObjects()[i];
                    if (!this.commandType.equals("result")
                            || x.getPath().startsWith("/"))
                    {
                        String name;
                        if (RepositoryNames.isPathBased(this.commandType) || this.commandType.equals("result"))
                            name = RepositoryNames.combine(x.getPath(), x.getName());
                        else
                            name = x.getName();
                        this.printLocalized(out, "SCommand.List.Item", name);
                        if (this.includeDetails)
                        {
                            this.printLocalized(out, "SCommand.List.Item.Details", x.getId(), x.getDescription(), x
                                .getCreated().getTime(), x.getLastModified().getTime());

                            if (x.getAttributes() != null)
                                for (int j = 0; j < x.getAttributes().length; j++)
                                {
                                    Attribute a = x.getAttributes()[j];
                                    this.printLocalized(out, "SCommand.List.Item.Details.Attribute", a.getName(), a
                                        .getValue());
                                }
                        }
                        counter++;
                    }
                }
                this.printMessage("SCommand.List.Successful", counter);
            }
            finally
            {
                this.disconnect();
            }
        }
        catch (XFireRuntimeException ex)
        {
            throw translateException(ex);
        }
    }

    @Override
    protected boolean applyParameter(String key,
                                     String value)
    {
        boolean processed = true;
        if (key.equals("type"))
            this.commandType = this.validateType(value);
        else if (key.equals("path"))
            this.path = value;
        else if (key.equals("file"))
            this.file = value;
        else if (key.equals("verbose"))
            this.includeDetails = ResultXml.parseFlag(value);
        else
            processed = super.applyParameter(key, value);
        return processed;
    }

    @Override
    public void printUsage()
    {
        this.printMessage("SCommand.Usage.List", new Object[] { AppLocalizer.getLocalizedString(
            "Concerto.StandardParams", new Object[0]) });
    }
}
