// Stand-in for Umeng push (com.umeng.umsdk:push): the click callbacks the app overrides.
package com.umeng.message;

import android.content.Context;
import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage msg) { }

    public void openActivity(Context context, UMessage msg) { }

    public void openUrl(Context context, UMessage msg) { }

    public void dealWithCustomAction(Context context, UMessage msg) { }
}
