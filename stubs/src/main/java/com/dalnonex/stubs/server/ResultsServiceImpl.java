// Stand-in for the Concerto results service: the results that plays record, kept in memory, each also stored in the
// repository as a "result" object. Not the real server.
package com.dalnonex.stubs.server;

import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultCounts;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.ResultsServiceStatus;
import com.dalnonex.common.resultsservice.utilities.ValidationResult;
import com.dalnonex.common.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The results service of the stand-in server. Maestro begins a result when a play starts and ends it when the play
 * ends, with the figures the play yielded per container. A result is also a repository object of type "result" in the
 * caller's tenant, kept under the full name of the composition (or playlist) that made it ("/Folder/Name"), with
 * attributes status, startTime, user, and once ended endTime, totalTime, totalErrors; its body lists the figures.
 * The results of the compositions a playlist plays are the child results of the playlist's result. The aggregate
 * queries (see ResultsQuery) run on the figures; a container gives one row per result.
 */
public class ResultsServiceImpl implements ResultsServiceBinding {

  private final MaestroRepository repository;
  private final Map<Long, ResultsRecord> results = new LinkedHashMap<Long, ResultsRecord>();

  /**
   * Creates an empty results service.
   *
   * @param repository the repository the results are stored in.
   */
  ResultsServiceImpl(MaestroRepository repository) {
    this.repository = repository;
  }

  @Override
  public synchronized ResultsServiceStatus getResultsServiceStatus(RSRepositoryInformation info) {
    String tenant = caller(info).getTenant();
    List<Long> active = new ArrayList<Long>();
    for (ResultsRecord record : results.values()) {
      if (record.caller.getTenant().equals(tenant) && record.info.getStatus().equals("Playing")) {
        active.add(record.id);
      }
    }
    ResultsServiceStatus status = new ResultsServiceStatus();
    status.setListOfActiveResultIDs(active.stream().mapToLong(Long::longValue).toArray());
    return status;
  }

  /**
   * {@inheritDoc} The stand-in runs one results service, the one asked, so this gives null: the caller keeps the
   * binding it has.
   */
  @Override
  public synchronized String getResultLocation(RSRepositoryInformation info, long resultID) {
    return null;
  }

  @Override
  public synchronized ResultInfo getResultInfo(RSRepositoryInformation info, long resultID) {
    ResultsRecord record = find(info, resultID);
    if (record == null) {
      return null;
    }
    ResultInfo copy = new ResultInfo();
    copy.setResultID(record.id);
    copy.setName(record.info.getName());
    copy.setCompositionPath(record.info.getCompositionPath());
    copy.setStatus(record.info.getStatus());
    copy.setSummary(record.info.getSummary());
    copy.setTotalTime(record.info.getTotalTime());
    ResultCounts counts = new ResultCounts();
    counts.setTotalErrors(totalErrors(resultID));
    copy.setCounts(counts);
    return copy;
  }

  @Override
  public synchronized long[] getChildResultIDs(RSRepositoryInformation info, long resultID) {
    ResultsRecord record = find(info, resultID);
    return (record == null) ? new long[0] : record.children.stream().mapToLong(Long::longValue).toArray();
  }

  /**
   * {@inheritDoc} The stand-in's compositions hold no validations, so a result holds none.
   */
  @Override
  public synchronized ValidationResult[] getValidationResults(RSRepositoryInformation info, long resultID) {
    return new ValidationResult[0];
  }

  @Override
  public synchronized String[][] queryAggregates(RSRepositoryInformation info, long resultID, int hierarchy,
      int timeoutSeconds, String statement) {
    ResultsRecord record = find(info, resultID);
    if (record == null) {
      throw new IllegalArgumentException("There is no result with ID " + resultID);
    }
    List<ResultsFigures> rows = new ArrayList<ResultsFigures>();
    collect(record, Math.max(0, hierarchy), rows);
    return new ResultsQuery(statement).run(rows);
  }

  //
  // what Maestro records
  //

  /**
   * Begins a result, stored in the repository as the caller's.
   *
   * @param caller who plays.
   * @param compositionPath the full name of the composition or playlist played.
   * @param name the result name; null for one made of the composition name and the time.
   * @param description the result description, or null.
   * @param parentID the ID of the parent result, or -1.
   * @param settings what the play was given (seed data, properties, overrides), kept as attributes.
   * @return the result ID.
   */
  synchronized long begin(MaestroRepository.Caller caller, String compositionPath, String name, String description,
      long parentID, Map<String, String> settings) {
    Date start = new Date();
    String base = (name == null || name.trim().isEmpty())
        ? RepositoryNames.getObjectName(compositionPath) + " " + DateFormatter.format(start) : name.trim();
    String unique = base;
    for (int n = 1; repository.byName(caller, "result", RepositoryNames.join(compositionPath, unique)) != null; n++) {
      unique = base + " (" + n + ")";
    }
    ResultsRecord record = new ResultsRecord(caller);
    record.info.setName(unique);
    record.info.setCompositionPath(compositionPath);
    record.info.setStatus("Playing");
    record.info.setSummary("Playing " + compositionPath);
    record.attributes.put("status", "Playing");
    record.attributes.put("startTime", DateFormatter.format(start));
    record.attributes.put("user", caller.getUserName());
    record.attributes.putAll(settings);

    Object object = new Object();
    object.setType("result");
    object.setPath(compositionPath);
    object.setName(unique);
    object.setDescription(description);
    object.setOwnerID(caller.getUserID());
    object.setAttributes(record.attributes());
    record.id = repository.create(caller, object);
    results.put(record.id, record);
    ResultsRecord parent = results.get(parentID);
    if (parent != null) {
      parent.children.add(record.id);
    }
    return record.id;
  }

  /**
   * Ends a result.
   *
   * @param resultID the result ID.
   * @param status the state the play ended in: Completed, Stopped, Aborted or Failed.
   * @param summary what happened, in words.
   * @param totalTime how long the play lasted, in ms.
   * @param figures what the play yielded, per container.
   */
  synchronized void end(long resultID, String status, String summary, long totalTime, List<ResultsFigures> figures) {
    ResultsRecord record = results.get(resultID);
    if (record == null || !record.info.getStatus().equals("Playing")) {
      return;
    }
    record.info.setStatus(status);
    record.info.setSummary(summary);
    record.info.setTotalTime(totalTime);
    record.figures.addAll(figures);
    long errors = totalErrors(resultID);
    record.attributes.put("status", status);
    record.attributes.put("endTime", DateFormatter.format(new Date()));
    record.attributes.put("totalTime", Long.toString(totalTime));
    record.attributes.put("totalErrors", Long.toString(errors));

    StringBuilder body = new StringBuilder("<Result status=\"").append(escape(status)).append("\" totalTime=\"")
        .append(totalTime).append("\" totalErrors=\"").append(errors).append("\">");
    for (ResultsFigures container : record.figures) {
      body.append("<Container name=\"").append(escape(container.getContainer())).append('"');
      for (Map.Entry<String, Double> column : container.getColumns().entrySet()) {
        body.append(' ').append(column.getKey()).append("=\"").append(column.getValue().longValue()).append('"');
      }
      body.append("/>");
    }
    body.append("</Result>");
    Object object = new Object();
    object.setAttributes(record.attributes());
    object.setBodyString(body.toString());
    try {
      repository.update(record.caller, "result", resultID, object);
    } catch (RuntimeException e) {
      // the result object was deleted from the repository while the play went on: the service keeps the result
    }
  }

  /**
   * Gets the name of a result.
   *
   * @param resultID the result ID.
   * @return the name, or null if there is no such result.
   */
  synchronized String name(long resultID) {
    ResultsRecord record = results.get(resultID);
    return (record == null) ? null : record.info.getName();
  }

  /**
   * Gets the errors of a result and of all its child results.
   *
   * @param resultID the result ID.
   * @return the number of errors.
   */
  synchronized long totalErrors(long resultID) {
    ResultsRecord record = results.get(resultID);
    if (record == null) {
      return 0L;
    }
    long errors = 0L;
    for (ResultsFigures container : record.figures) {
      errors += container.getErrors();
    }
    for (long child : record.children) {
      errors += totalErrors(child);
    }
    return errors;
  }

  private ResultsRecord find(RSRepositoryInformation info, long resultID) {
    String tenant = caller(info).getTenant();
    ResultsRecord record = results.get(resultID);
    return (record == null || !record.caller.getTenant().equals(tenant)) ? null : record;
  }

  private MaestroRepository.Caller caller(RSRepositoryInformation info) {
    return repository.caller((info == null) ? null : info.getSecurityToken());
  }

  /** Adds the rows of a result and of its child results down to levels below it. */
  private void collect(ResultsRecord record, int levels, List<ResultsFigures> rows) {
    rows.addAll(record.figures);
    if (levels > 0) {
      for (long child : record.children) {
        collect(results.get(child), levels - 1, rows);
      }
    }
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /** A result: its details, child results, figures, and attributes of its repository object. */
  private static final class ResultsRecord {
    private final MaestroRepository.Caller caller;
    private final ResultInfo info = new ResultInfo();
    private final List<Long> children = new ArrayList<Long>();
    private final List<ResultsFigures> figures = new ArrayList<ResultsFigures>();
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private long id;

    private ResultsRecord(MaestroRepository.Caller caller) {
      this.caller = caller;
    }

    private Attribute[] attributes() {
      List<Attribute> list = new ArrayList<Attribute>();
      for (Map.Entry<String, String> attribute : attributes.entrySet()) {
        list.add(new Attribute(attribute.getKey(), attribute.getValue()));
      }
      return list.toArray(new Attribute[0]);
    }
  }
}
