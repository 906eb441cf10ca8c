// Stand-in for the maker's TargetSystemType, written from SCommand's callers: the kind of system a composition
// plays against.
package com.dalnonex.common.maestro.constants;

public enum TargetSystemType
{
  APP
}
