// Stand-in for the maker's AttrList bean (which parts of each object getList returns), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class AttrList implements Serializable
{
  private static final long serialVersionUID = 1L;

  private boolean includeName;
  private boolean includeType;
  private boolean includeAttributes;
  private boolean includeBody;
  private boolean includeReferences;

  public void setIncludeName(boolean includeName) { this.includeName = includeName; }

  public void setIncludeType(boolean includeType) { this.includeType = includeType; }

  public boolean isIncludeAttributes() { return includeAttributes; }
  public void setIncludeAttributes(boolean includeAttributes) { this.includeAttributes = includeAttributes; }

  public boolean isIncludeBody() { return includeBody; }
  public void setIncludeBody(boolean includeBody) { this.includeBody = includeBody; }

  public boolean isIncludeReferences() { return includeReferences; }
  public void setIncludeReferences(boolean includeReferences) { this.includeReferences = includeReferences; }
}
