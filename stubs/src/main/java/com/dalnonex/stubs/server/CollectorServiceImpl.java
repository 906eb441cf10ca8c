// Stand-in for the Concerto collector service: replays the beacons it holds for an API key. Not the real server.
package com.dalnonex.stubs.server;

import com.dalnonex.common.collector.webservice.BeaconReplayResult;
import com.dalnonex.common.collector.webservice.CollectorService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The collector of the stand-in server. The beacons it holds are read when it is made, from the folder named by the
 * system property <code>concerto.beacons</code> (by default <code>beacons</code> in the working directory; no folder,
 * no beacons): a file <code>&lt;apiKey&gt;.log</code> per API key, one beacon a line, starting with its time
 * (<code>yyyy-MM-dd'T'HH:mm:ss</code>, local time) followed by the beacon text. A replay writes the beacons of the
 * range into <code>replayed/&lt;apiKey&gt;/&lt;yyyy-MM-dd&gt;.log</code> in that folder, one file per day.
 */
public class CollectorServiceImpl implements CollectorService {

  private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

  private final File folder;
  private final Map<String, List<CollectorBeacon>> beacons = new HashMap<String, List<CollectorBeacon>>();

  /**
   * Creates the collector with the beacons of the folder named by the system property concerto.beacons.
   */
  public CollectorServiceImpl() {
    this(new File(System.getProperty("concerto.beacons", "beacons")));
  }

  /**
   * Creates the collector with the beacons of a folder.
   *
   * @param folder the folder of the beacon files.
   */
  public CollectorServiceImpl(File folder) {
    this.folder = folder;
    File[] files = folder.listFiles((dir, name) -> name.endsWith(".log"));
    for (File file : (files == null) ? new File[0] : files) {
      if (!file.isFile()) {
        continue;
      }
      List<CollectorBeacon> held = new ArrayList<CollectorBeacon>();
      try {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
          CollectorBeacon beacon = CollectorBeacon.parse(line);
          if (beacon != null) {
            held.add(beacon);
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException("Cannot read the beacons of " + file, e);
      }
      held.sort((a, b) -> a.time.compareTo(b.time));
      beacons.put(file.getName().substring(0, file.getName().length() - ".log".length()), held);
    }
  }

  @Override
  public synchronized BeaconReplayResult replayBeacons(String apiKey, Calendar from, Calendar to) {
    if (apiKey == null || from == null || to == null) {
      throw new IllegalArgumentException("An API key, a start and an end are needed to replay beacons");
    }
    if (from.after(to)) {
      throw new IllegalArgumentException("The start of the range comes after its end");
    }
    Map<String, List<CollectorBeacon>> days = new TreeMap<String, List<CollectorBeacon>>();
    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    long total = 0;
    for (CollectorBeacon beacon : beacons.getOrDefault(apiKey, Collections.<CollectorBeacon>emptyList())) {
      if (!beacon.time.before(from.getTime()) && !beacon.time.after(to.getTime())) {
        days.computeIfAbsent(day.format(beacon.time), key -> new ArrayList<CollectorBeacon>()).add(beacon);
        total++;
      }
    }
    List<String> files = new ArrayList<String>();
    File replayed = new File(new File(folder, "replayed"), apiKey);
    try {
      for (Map.Entry<String, List<CollectorBeacon>> entry : days.entrySet()) {
        Files.createDirectories(replayed.toPath());
        File file = new File(replayed, entry.getKey() + ".log");
        List<String> lines = new ArrayList<String>();
        for (CollectorBeacon beacon : entry.getValue()) {
          lines.add(beacon.line);
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        files.add(file.getAbsolutePath());
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot write the replayed beacons into " + replayed, e);
    }
    BeaconReplayResult result = new BeaconReplayResult();
    result.setTotalBeacons(total);
    result.setFiles(files);
    return result;
  }

  /** A beacon held by the collector: its time and its line. */
  private static final class CollectorBeacon {
    private final Date time;
    private final String line;

    private CollectorBeacon(Date time, String line) {
      this.time = time;
      this.line = line;
    }

    /** The beacon of a line, or null if the line does not start with a time. */
    static CollectorBeacon parse(String line) {
      String text = line.trim();
      SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
      format.setLenient(false);
      try {
        return text.isEmpty() ? null : new CollectorBeacon(format.parse(text.split("\\s", 2)[0]), text);
      } catch (ParseException e) {
        return null;
      }
    }
  }
}
