package com.thin.app.core.ui;

/**
 * UI模块资源类
 */
public final class R {
  private R() {
    // 防止实例化
  }

  public final static class id {
    private id() {
      // 防止实例化
    }

    public static int dialog_view = 0x7f0a01d3;
    public static int iv_loading = 0x7f0a0359;
    public static int tv_desc = 0x7f0a0734;
    public static int back_button = 0x7f0a00b6;
    public static int title_text = 0x7f0a0703;
    public static int bottom_divider = 0x7f0a00d4;
    public static int webProgress = 0x7f0a07a8;
    public static int retryButton = 0x7f0a059d;
    public static int errorLayout = 0x7f0a024c;
    public static int webView = 0x7f0a07a9;
    public static int base_title_bar = 0x7f0a00be;
    public static int base_content = 0x7f0a00bd;
    public static int fragment_container = 0x7f0a02c9;
    public static int custom_title_container = 0x7f0a019c;
    public static int title_root = 0x7f0a0701;
    public static int right_text = 0x7f0a05a9;
    public static int agreeButton = 0x7f0a008a;
    public static int privacyContent = 0x7f0a0500;
    public static int disagreeButton = 0x7f0a01ec;
  }

  public final static class layout {
    private layout() {
      // 防止实例化
    }

    public static int layout_loading_dialog = 0x7f0d008e;
    public static int layout_simple_title_bar = 0x7f0d008f;
    public static int activity_base_web = 0x7f0d002e;
    public static int activity_container = 0x7f0d0035;
    public static int dialog_privacy_policy = 0x7f0d0067;
    public static int activity_base = 0x7f0d002d;
  }

  public final static class style {
    private style() {
      // 防止实例化
    }

    public static int loading_dialog = 0x7f1404a4;
  }

  public final static class string {
    private string() {
      // 防止实例化
    }

    public static int back = 0x7f130024;
    public static int privacy_title = 0x7f130539;
    public static int agree_and_enter = 0x7f13001c;
    public static int disagree = 0x7f130154;
    public static int privacy_content = 0x7f130536;
    public static int web_load_failed = 0x7f1306f3;
    public static int retry = 0x7f130610;
    public static int user_agreement = 0x7f130696;
    public static int privacy_policy = 0x7f130538;
    public static int loading = 0x7f130411;
    public static int web_page_title = 0x7f1306f5;
    public static int network_error = 0x7f1304eb;
  }

  public final static class drawable {
    private drawable() {
      // 防止实例化
    }

    public static int bg_loading_dialog = 0x7f080107;
    public static int ic_green_juhua = 0x7f08023c;
    public static int bg_privacy_agree_button = 0x7f080119;
    public static int bg_privacy_dialog = 0x7f08011a;
    public static int ic_custom_loading = 0x7f0801e9;
    public static int ic_black_back = 0x7f0801a3;
    public static int ic_arrow_back = 0x7f08019c;
  }
}
