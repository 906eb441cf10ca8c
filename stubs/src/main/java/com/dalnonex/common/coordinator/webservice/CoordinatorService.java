// Stand-in for the maker's coordinator service interface, written from SCommand's callers
// (BaseCommand makes a client; no command calls a method of it).
package com.dalnonex.common.coordinator.webservice;

public interface CoordinatorService
{
}
