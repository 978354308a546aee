package com.thin.app.core.sdk;

/**
 * sdk模块资源类
 */
public final class R {
  private R() {
    // 防止实例化
  }
}
