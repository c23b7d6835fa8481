package ru.calvelio.social;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.calvelio.social";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.9.0";
  public static final int VERSION_CODE = 34;
  public static final String SOCIAL_PAY_BASE = "https://pay.example";
  public static final String LICENSE_PUBLIC_KEY = "MFkwEwBKEfOVct0KDICGFsTWon0HGWgLUcACGHpBRrmaM1XXn6m+A+Rfgo8MWGe//x7W4hVFK8wTGG9h5Lnl8mTjbH+0kvRH3awGuRZFhFlLvP1c+CaVxeitvd==";
  public static final int REPORT_PRICE_RUB = 199;
}
