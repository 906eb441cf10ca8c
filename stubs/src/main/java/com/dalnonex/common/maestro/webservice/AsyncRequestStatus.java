// Stand-in for the maker's AsyncRequestStatus, written from SCommand's callers: the state of an asynchronous
// Maestro request, which the caller repeats (same request ID) until it is COMPLETED.
package com.dalnonex.common.maestro.webservice;

public enum AsyncRequestStatus
{
  PENDING, COMPLETED
}
