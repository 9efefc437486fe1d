package app.pointo;

/**
 * Ids of the binding variables and @Bindable properties, as an Android build generates them. The
 * ids the challenge adapters were written against stay: item 2, backgroundRes 1, description 8.
 */
public class BR {
  public static final int _all = 0;

  public static final int backgroundRes = 1;

  public static final int item = 2;

  public static final int category = 3;

  public static final int challenge = 4;

  public static final int description = 8;

  public static final int fragment = 9;

  public static final int handler = 10;
}
