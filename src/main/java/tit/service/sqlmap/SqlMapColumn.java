/*
 * Read-only description of a mapped SQL column, with its type given as both an int and text.
 */
package tit.service.sqlmap;

public interface SqlMapColumn {
  public abstract String getName();

  public abstract String getDescription();

  public abstract int getSize();

  public abstract int getSqlType();
  
  public abstract String getSqlTypeStr();
}
