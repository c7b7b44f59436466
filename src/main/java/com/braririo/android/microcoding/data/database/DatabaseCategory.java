/*
 * Deprecated int codes numbering five data categories, from 0 to 4.
 */
package com.braririo.android.microcoding.data.database;

@Deprecated
public interface DatabaseCategory {
  int Contact = 0;
  int Food = 1;
  int Face = 2;
  int MagicProp = 3;
  int Achievement = 4;
}
