// Stand-in for the maker's SetItemPropertiesOutput bean, written from SCommand's callers: the state of an
// asynchronous setItemProperties request and, per property, the faults it met (null where none).
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class SetItemPropertiesOutput implements Serializable
{
  private static final long serialVersionUID = 1L;

  private AsyncRequestStatus asyncRequestStatus;
  private String confirmationID;
  private MaestroFault[][] faults;

  public AsyncRequestStatus getAsyncRequestStatus() { return asyncRequestStatus; }
  public void setAsyncRequestStatus(AsyncRequestStatus asyncRequestStatus) { this.asyncRequestStatus = asyncRequestStatus; }

  public String getConfirmationID() { return confirmationID; }
  public void setConfirmationID(String confirmationID) { this.confirmationID = confirmationID; }

  public MaestroFault[][] getFaults() { return faults; }
  public void setFaults(MaestroFault[][] faults) { this.faults = faults; }
}
