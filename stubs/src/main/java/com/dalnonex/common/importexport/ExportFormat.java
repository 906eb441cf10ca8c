// Stand-in for the maker's ExportFormat, written from SCommand's callers.
package com.dalnonex.common.importexport;

public enum ExportFormat
{
  /** The repository export XML, which RepositoryImporter reads back. */
  XML,
  /** A spreadsheet (Excel 2003 XML Spreadsheet) with a row per object. */
  XMLSS,
  /** Comma-separated values with a row per object. */
  CSV
}
