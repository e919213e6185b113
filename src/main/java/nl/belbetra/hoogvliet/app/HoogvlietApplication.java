package nl.belbetra.hoogvliet.app;

public class HoogvlietApplication extends BelbeTraApplication {
  
  /**
   * All application behaviour is inherited from BelbeTraApplication.
   */
  public static final Integer IS_PRODUCTION = 1;

}
