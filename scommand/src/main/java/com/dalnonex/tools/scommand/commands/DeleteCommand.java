package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.RepositoryUtil;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.Filter;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.repository.webservice.SimpleFilter;
import com.dalnonex.common.repository.webservice.Sort;
import com.dalnonex.common.util.DateUtil;
import com.dalnonex.tools.scommand.SCommandException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * The delete command.
 */
public class DeleteCommand extends TypedCommand {

    /**
     * names collects every -name option given. path, modifiedBefore and ownerName are used only
     * when no names were given.
     */
    private String objectType;
    private List<String> names = new ArrayList<String>();
    private String path;
    private Calendar modifiedBefore;
    private String ownerName;

    @Override
    public void execute() throws Exception {

        // Check parameters.
        if (objectType == null)
            throw new SCommandException("SCommandException.MissingType");
        // A type alone is rejected, so at least one of name, maxage, path or owner must narrow the
        // deletion.
        if (names.size() == 0 && modifiedBefore == null && path == null && ownerName == null)
            throw new SCommandException("SCommandException.MissingName");

        try {

            // Log in.
            super.connect();

            try {

                // Check if we are deleting a single named object.
                if (names.size() > 0) {
                    // This local path hides the path field. Inside the loop, path is the parent
                    // derived from each name, not the -path option.
                    String name, objectName, path;

                    // Names are deleted one at a time. If one fails, its exception ends the loop,
                    // and earlier deletions stay in effect.
                    for (String n : names) {
                        name = n;
                        // Check for a parent path.
                        if (RepositoryUtil.isObjectType(objectType) || objectType.equals("result")) {
                            // For repository object types and results, a name without a slash is
                            // taken from the root, so "r1" becomes "/r1". It is then split into
                            // object name and parent path. Other types use the name as given, with
                            // a null path.
                            if (name.indexOf("/")<0) name = "/" + name;
                            objectName = RepositoryUtil.getObjectName(name);
                            path = RepositoryUtil.getParentPath(name);
                        } else {
                            objectName = name;
                            path = null;
                        }

                        // Delete the named object.
                        getRepositoryService().deleteObjectByName(getSecurityToken(), objectType, path, objectName);

                        // Notify the user.
                        printMessage("SCommand.Delete.Successful", objectType, name);
                    }
                } else {
                    // Create a selector to match objects.
                    Selector selector = new Selector();
                    selector.setObjectType(objectType);
                    // This is the -path field, which may be null.
                    selector.setPath(path);
                    selector.setSortBy(new Sort[] { new Sort("Name") });
                    if (ownerName != null) {
                        // The owner name is resolved to an id first. An unknown user fails the
                        // command before anything is listed or deleted.
                        com.dalnonex.common.repository.webservice.Object owner = this.getRepositoryService().getObjectByName(getSecurityToken(), "user", null, ownerName);
                        if (owner == null) {
                            throw new SCommandException("SCommandException.ObjectNotFound", "user", ownerName);
                        }
                        selector.setOwnerID(owner.getId());
                    }

                    // Check for a modifiedBefore value.
                    if (modifiedBefore != null) {

                        // A modifiedBefore value was specified along with the result type. Specialized result
                        // filtering logic needs to be employed to get the results whose start date comes before
                        // the given date.
                        if (objectType.equals("result")) {

                            // Format the date; selector expects a date string instead of a Date object.
                            String formattedDate = DateUtil.formatDate(modifiedBefore.getTime());

                            // Filter results by their start time.
                            selector.setFilters(new Filter[] { new SimpleFilter("startTime", "LE", formattedDate) });
                        }

                        // This is done for all other non-result objects.
                        else {
                            // Results are filtered on startTime no later than the cutoff. All
                            // other types use the modification date.
                            selector.setModifiedBefore(modifiedBefore);
                        }
                    }

                    // Request back as little info as possible.
                    AttrList attributes = new AttrList();
                    // Only name and type are requested. Deletion uses each object's id, and the
                    // message uses its name.
                    attributes.setIncludeName(true);
                    attributes.setIncludeType(true);

                    // Retrieve any objects that match the selector.
                    ObjectSet matches = getRepositoryService().getList(getSecurityToken(), selector, attributes);

                    // No matches is reported as a message, not as an error.
                    if (matches.getObjects().length == 0) {

                        // Notify the user.
                        printMessage("SCommand.Delete.MultipleObjects.NoMatch", objectType);
                    } else {

                        // Delete each matching object.
                        for (com.dalnonex.common.repository.webservice.Object obj : matches.getObjects()) {

                            // Delete the object.
                            getRepositoryService().deleteObjectByID(getSecurityToken(), objectType, obj.getId());

                            // Notify the user.
                            printMessage("SCommand.Delete.Successful", objectType, obj.getName());
                        }

                        // Notify the user.
                        printMessage("SCommand.Delete.MultipleObjects.Successful", matches.getObjects().length, objectType);
                    }
                }
            } finally {

                // Log out.
                super.disconnect();
            }
        } catch (XFireRuntimeException xre) {
            throw translateServiceException(xre);
        }
    }

    @Override
    protected boolean applyParameter(String key, String value) {

        // Assume the parameter will be processed.
        boolean parameterSet = true;

        if (key.equals("type")) {

            // Normalize the value.
            objectType = normalizeType(value);
        } else if (key.equals("name")) {

            // Verify the value.
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);

            // Save the name.
            names.add(value);
        } else if (key.equals("path")) {

            // Verify the value.
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            path = value;
        }
        else if (key.equals("owner")) {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            ownerName = value;
        } else if (key.equals("maxage")) {

            // Convert the value to an integer.
            int age = parseIntValue(key, value);

            // Calculate the cutoff date.
            modifiedBefore = Calendar.getInstance();
            // The cutoff is age calendar days before now, in local time. For example, maxage 30
            // gives the current time 30 days earlier. A negative age yields a future date, and a
            // huge age yields a date before 1970. The check below rejects both.
            modifiedBefore.add(Calendar.DATE, -age);

            // Verify the calculated date.
            if (modifiedBefore.getTimeInMillis() > System.currentTimeMillis() || modifiedBefore.getTimeInMillis() < 0)
                throw new SCommandException("SCommandException.InvalidMaxAge", value);
        } else
            parameterSet = super.applyParameter(key, value);

        return parameterSet;
    }

    @Override
    public void printUsage() {
        this.printMessage("SCommand.Usage.Delete", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }

}
