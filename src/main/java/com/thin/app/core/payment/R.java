package com.thin.app.core.payment;

/**
 * payment模块资源类
 */
public final class R {
  private R() {
    // 防止实例化
  }
}
