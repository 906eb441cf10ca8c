package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.Filter;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.repository.webservice.SimpleFilter;
import com.dalnonex.common.repository.webservice.Sort;
import com.dalnonex.common.util.DateFormatter;
import com.dalnonex.tools.scommand.SCommandException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.xfire.XFireRuntimeException;

public class DeleteCommand extends TypedCommand {
    private String       commandType;
    private List<String> names = new ArrayList<String>();
    private String       path;
    private Calendar     modifiedBefore;
    private String       owner;

    @Override
    public void execute() throws Exception
    {
        if (commandType == null)
            throw new SCommandException("SCommandException.MissingType");
        if ((names.size() == 0) && (modifiedBefore == null) && (path == null) && (owner == null))
            throw new SCommandException("SCommandException.MissingName");
        try
        {
            this.connectToTenant();
            try
            {
                if (names.size() > 0)
                {
                    for (String name : names)
                    {
                        String objectName;
                        String objectPath;
                        if (RepositoryNames.isPathBased(commandType) || commandType.equals("result"))
                        {
                            if (name.indexOf("/") < 0)
                                name = "/" + name;
                            objectName = RepositoryNames.extractName(name);
                            objectPath = RepositoryNames.extractPath(name);
                        }
                        else
                        {
                            objectName = name;
                            objectPath = null;
                        }
                        this.getRepositoryService().deleteObjectByName(this.getSecurityToken(), this.commandType,
                            objectPath, objectName);
                        this.printMessage("SCommand.Delete.Successful", this.commandType, name);
                    }
                }
                else
                {
                    Selector sel = new Selector();
                    sel.setObjectType(this.commandType);
                    sel.setPath(this.path);
                    sel.setSortBy(new Sort[] { new Sort("Name") });
                    if (owner != null)
                    {
                        com.dalnonex.common.repository.webservice.Object user;
                        user = this.getRepositoryService().getObjectByName(this.getSecurityToken(), "user", null, owner);
                        if (user == null)
                            throw new SCommandException("SCommandException.ObjectNotFound", "user", owner);
                        sel.setOwnerID(user.getId());
                    }
                    // Results are filtered by start time instead of modification date
                    if (modifiedBefore != null)
                    {
                        if (commandType.equals("result"))
                        {
                            String maxStart = DateFormatter.format(modifiedBefore.getTime());
                            sel.setFilters(new Filter[] { new SimpleFilter("startTime", "LE", maxStart) });
                        }
                        else
                            sel.setModifiedBefore(modifiedBefore);
                    }

                    AttrList atl = new AttrList();
                    atl.setIncludeName(true);
                    atl.setIncludeType(true);

                    ObjectSet result = this.getRepositoryService().getList(this.getSecurityToken(), sel, atl);
                    if (result.getObjects().length == 0)
                    {
                        this.printMessage("SCommand.Delete.MultipleObjects.NoMatch", new Object[] { this.commandType });
                    }
                    else
                    {
                        for (com.dalnonex.common.repository.webservice.Object object : result.getObjects())
                        {
                            this.getRepositoryService().deleteObjectByID(this.getSecurityToken(), this.commandType,
                                object.getId());
                            this.printMessage("SCommand.Delete.Successful", this.commandType, object.getName());
                        }
                        this.printMessage("SCommand.Delete.MultipleObjects.Successful",
                            result.getObjects().length, this.commandType);
                    }
                }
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
    protected boolean applyParameter(String key, String value)
    {
        boolean processed = true;
        if (key.equals("type"))
            commandType = validateType(value);
        else if (key.equals("name"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            names.add(value);
        }
        else if (key.equals("path"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            path = value;
        }
        else if (key.equals("owner"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            owner = value;
        }
        else if (key.equals("maxage"))
        {
            int daysAgo = requireInt(key, value);
            modifiedBefore = Calendar.getInstance();
            modifiedBefore.add(Calendar.DATE, -daysAgo);
            if ((modifiedBefore.getTimeInMillis() > System.currentTimeMillis())
                    || (modifiedBefore.getTimeInMillis() < 0))
            {
                throw new SCommandException("SCommandException.InvalidMaxAge", value);
            }
        }
        else
            processed = super.applyParameter(key, value);
        return processed;
    }

    @Override
    public void printUsage()
    {
        this.printMessage("SCommand.Usage.Delete", new Object[] { AppLocalizer.getLocalizedString(
            "Concerto.StandardParams", new Object[0]) });
    }
}
