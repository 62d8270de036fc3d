/*
 * Repeats the twelve notification drawable identifiers for the animated package, matching the
 * values in the other two classes field for field.
 */
package androidx.vectordrawable.animated;

public final class R$drawable {
  /**
   * The identifiers run consecutively in declaration order, from this first one up to
   * notify_panel_notification_icon_bg.
   */
  public static final int notification_action_background = 0x7f070077;
  public static final int notification_bg = 0x7f070078;
  public static final int notification_bg_low = 0x7f070079;
  public static final int notification_bg_low_normal = 0x7f07007a;
  public static final int notification_bg_low_pressed = 0x7f07007b;
  public static final int notification_bg_normal = 0x7f07007c;
  public static final int notification_bg_normal_pressed = 0x7f07007d;
  public static final int notification_icon_background = 0x7f07007e;
  public static final int notification_template_icon_bg = 0x7f07007f;
  public static final int notification_template_icon_low_bg = 0x7f070080;
  public static final int notification_tile_bg = 0x7f070081;
  public static final int notify_panel_notification_icon_bg = 0x7f070082;
  /**
   * Private, so no instance can be created.
   */
  private R$drawable() {}
}
