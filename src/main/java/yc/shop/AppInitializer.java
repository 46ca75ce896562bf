package yc.shop;

import yc.ahdxc.appydmmhp.JLZGAPP;

public final class AppInitializer {
  // the payment SDK pays through the running activity
  public static void init(JLZGAPP app) {
    JLZGAPP.instance = app;
  }
}
