/*
 * Holds layout identifier constants as compile-time int constants, so any class that reads one has
 * the value built in when it is compiled.
 */
package net.cylabex;

public final class LayoutIds {
  public static final int chooser_list = 2131230731;

  public static final int custom_dialog = 2131230732;

  public static final int list_item = 2131230738;

  public static final int notification_action = 2131230741;

  public static final int notification_action_tombstone = 2131230742;

  public static final int notification_template_custom_big = 2131230749;

  public static final int notification_template_icon_group = 2131230750;

  /**
   * Values skip numbers between entries.
   */
  public static final int notification_template_part_chronometer = 2131230754;

  public static final int notification_template_part_time = 2131230755;
}
