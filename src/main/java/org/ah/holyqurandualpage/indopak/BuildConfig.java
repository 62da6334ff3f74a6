package org.ah.holyqurandualpage.indopak;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
