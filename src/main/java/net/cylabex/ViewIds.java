/*
 * Holds view and tag identifier constants as compile-time int constants, so callers have the
 * values built in when compiled and must be rebuilt to see a change. Entries run in name order
 * with values that rise with that order, and no two entries here share a value.
 */
package net.cylabex;

public final class ViewIds {
  /**
   * The lowest value in the class, 2131099650; each accessibility entry after it is one higher
   * than the one before, up to 2131099682.
   */
  public static final int accessibility_action_clickable_span = 2131099650;

  public static final int accessibility_custom_action_0 = 2131099651;

  public static final int accessibility_custom_action_1 = 2131099652;

  /**
   * Suffixes sort as text, not as numbers: _10 takes 2131099653, right after _1 at 2131099652, so
   * a suffix cannot be turned into its value by adding it to the value of _0.
   */
  public static final int accessibility_custom_action_10 = 2131099653;

  public static final int accessibility_custom_action_11 = 2131099654;

  public static final int accessibility_custom_action_12 = 2131099655;

  public static final int accessibility_custom_action_13 = 2131099656;

  public static final int accessibility_custom_action_14 = 2131099657;

  public static final int accessibility_custom_action_15 = 2131099658;

  public static final int accessibility_custom_action_16 = 2131099659;

  public static final int accessibility_custom_action_17 = 2131099660;

  public static final int accessibility_custom_action_18 = 2131099661;

  public static final int accessibility_custom_action_19 = 2131099662;

  /**
   * Here _2 comes after _19, so its value 2131099663 is one above the 2131099662 of _19 rather
   * than two above the 2131099651 of _0.
   */
  public static final int accessibility_custom_action_2 = 2131099663;

  public static final int accessibility_custom_action_20 = 2131099664;

  public static final int accessibility_custom_action_21 = 2131099665;

  public static final int accessibility_custom_action_22 = 2131099666;

  public static final int accessibility_custom_action_23 = 2131099667;

  public static final int accessibility_custom_action_24 = 2131099668;

  public static final int accessibility_custom_action_25 = 2131099669;

  public static final int accessibility_custom_action_26 = 2131099670;

  public static final int accessibility_custom_action_27 = 2131099671;

  public static final int accessibility_custom_action_28 = 2131099672;

  public static final int accessibility_custom_action_29 = 2131099673;

  public static final int accessibility_custom_action_3 = 2131099674;

  public static final int accessibility_custom_action_30 = 2131099675;

  public static final int accessibility_custom_action_31 = 2131099676;

  public static final int accessibility_custom_action_4 = 2131099677;

  public static final int accessibility_custom_action_5 = 2131099678;

  public static final int accessibility_custom_action_6 = 2131099679;

  public static final int accessibility_custom_action_7 = 2131099680;

  public static final int accessibility_custom_action_8 = 2131099681;

  public static final int accessibility_custom_action_9 = 2131099682;

  /**
   * The sequence skips 2131099683 here, so action_container is two above
   * accessibility_custom_action_9 rather than one.
   */
  public static final int action_container = 2131099684;

  public static final int action_divider = 2131099685;

  public static final int action_image = 2131099686;

  public static final int action_text = 2131099687;

  public static final int actions = 2131099688;

  public static final int async = 2131099694;

  public static final int blocking = 2131099702;

  public static final int btnChoose = 2131099709;

  /**
   * A wide gap follows btnChoose: chronometer sits 60 above it, at 2131099769 against 2131099709.
   */
  public static final int chronometer = 2131099769;

  public static final int dialog_button = 2131099773;

  public static final int forever = 2131099779;

  public static final int icon = 2131099781;

  public static final int icon_group = 2131099782;

  public static final int info = 2131099785;

  public static final int italic = 2131099786;

  public static final int line1 = 2131099789;

  public static final int line3 = 2131099790;

  public static final int normal = 2131099828;

  public static final int notification_background = 2131099829;

  public static final int notification_main_column = 2131099830;

  public static final int notification_main_column_container = 2131099831;

  public static final int right_icon = 2131099853;

  public static final int right_side = 2131099854;

  /**
   * The tag_ entries form an unbroken run of eight values, 2131099866 through 2131099873, each one
   * above the last.
   */
  public static final int tag_accessibility_actions = 2131099866;

  public static final int tag_accessibility_clickable_spans = 2131099867;

  public static final int tag_accessibility_heading = 2131099868;

  public static final int tag_accessibility_pane_title = 2131099869;

  public static final int tag_screen_reader_focusable = 2131099870;

  public static final int tag_transition_group = 2131099871;

  public static final int tag_unhandled_key_event_manager = 2131099872;

  public static final int tag_unhandled_key_listeners = 2131099873;

  public static final int text = 2131099874;

  public static final int text2 = 2131099875;

  /**
   * After text2 at 2131099875 the values jump by 19 to reach time.
   */
  public static final int time = 2131099894;

  /**
   * The highest value in the class, one above time.
   */
  public static final int title = 2131099895;
}
