package com.alvabex.clashofrome;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "civilization.cok.ww2.koa.order.avalon.ace.empires.gow.throne.mobilestrike.kingdom.clash.of.at.war.and.sparta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lili1";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "1.5.2";
}
