// Stand-in for the maker's MonitorLauncher, written from SCommand's callers: MonitorSpecRunner under another name.
package com.dalnonex.common.monitor.client;

import org.apache.commons.logging.Log;

import com.dalnonex.common.monitor.control.MonitorSpecRunner;
import com.dalnonex.common.monitor.webservice.MonitorService;

public class MonitorLauncher extends MonitorSpecRunner
{
  public MonitorLauncher(MonitorService service, Log log, int maxAttempts, long maxWaitMillis, long retryIntervalMillis)
  {
    super(service, log, maxAttempts, maxWaitMillis, retryIntervalMillis);
  }
}
