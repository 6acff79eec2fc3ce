/*
 * Holds string identifier constants, listed by name with rising values; each is a compile-time int
 * constant.
 */
package net.cylabex;

public final class StringIds {
  public static final int app_name = 2131427329;

  public static final int chon = 2131427353;

  public static final int chuacapquyen = 2131427358;

  public static final int chuaganthenho = 2131427359;

  public static final int status_bar_notification_info_overflow = 2131427479;
}
