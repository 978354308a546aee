package com.thin.app.home

/**
 * 饮食数据变更事件。
 */
class DietChangedEvent
