// Stand-in for XPopup's BasePopupView (com.github.li-xiaojun:XPopup is served by no registry this build can use):
// a full-screen overlay in the activity's decor view holding the popup's own layout; shows and dismisses without animation.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.animator.PopupAnimator;

/**
 * Lifecycle: show() posts the attach; the attach adds this view (full screen, dimmed when hasShadowBg) to the
 * decor view, inflates getImplLayoutId() into the subclass's container and calls onCreate() the first time,
 * then onShow(). dismiss() posts the teardown: onDismiss(), the dismissWith runnable, removal from the decor.
 * Back press (through the activity's OnBackPressedDispatcher, or the back key on a plain Activity) and a tap
 * outside the content dismiss the popup where its options allow.
 */
public abstract class BasePopupView extends FrameLayout {
    /** Colour of the dim layer behind a popup with hasShadowBg. */
    static final int SHADOW_COLOR = 0x7F000000;

    private static final int DISMISS = 0;
    private static final int SHOWING = 1;
    private static final int SHOW = 2;
    private static final int DISMISSING = 3;

    public PopupInfo popupInfo;

    private int status = DISMISS;
    private boolean created;
    private Runnable dismissWithRunnable;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean downOutside;
    private OnBackPressedCallback backCallback;
    private LifecycleOwner lifecycleOwner;
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) destroyWithHost();
    };

    private final Runnable attachTask = this::attachToHost;
    private final Runnable showTask = () -> {
        if (status != SHOWING) return;
        status = SHOW;
        onShow();
    };
    private final Runnable dismissTask = this::finishDismiss;

    public BasePopupView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) return this;
        if (status != DISMISS) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        status = SHOWING;
        handler.post(attachTask);
        return this;
    }

    private void attachToHost() {
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            status = DISMISS;
            return;
        }
        // The popup always goes into the decor view here. XPopup hosts it in a dialog unless view
        // mode is set.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() == null) {
            decor.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The dim layer appears at once. XPopup fades it in with its shadow animator.
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : 0);
        if (!created) {
            initPopupContent();
            created = true;
            onCreate();
        }
        registerHostCallbacks(activity);
        if (popupInfo.autoOpenSoftInput) openSoftInput();
        handler.post(showTask);
    }

    private void registerHostCallbacks(Activity activity) {
        if (activity instanceof ComponentActivity) {
            if (backCallback == null) {
                backCallback = new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackPressedWhileShown();
                    }
                };
                ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
            }
        } else {
            setFocusableInTouchMode(true);
            requestFocus();
            setOnKeyListener((v, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) onBackPressedWhileShown();
                return true;
            });
        }
        if (activity instanceof LifecycleOwner && lifecycleOwner == null) {
            lifecycleOwner = (LifecycleOwner) activity;
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    private void unregisterHostCallbacks() {
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleOwner = null;
        }
    }

    private void onBackPressedWhileShown() {
        if (popupInfo != null && popupInfo.isDismissOnBackPressed) dismiss();
    }

    private void openSoftInput() {
        EditText editText = findFirstEditText(getPopupContentView());
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(() -> {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    private static EditText findFirstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findFirstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void dismiss() {
        handler.removeCallbacks(attachTask);
        handler.removeCallbacks(showTask);
        if (status == DISMISS || status == DISMISSING) return;
        status = DISMISSING;
        View focused = findFocus();
        if (focused != null) {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        clearFocus();
        handler.post(dismissTask);
    }

    public void dismissWith(Runnable runnable) {
        dismissWithRunnable = runnable;
        dismiss();
    }

    private void finishDismiss() {
        status = DISMISS;
        unregisterHostCallbacks();
        onDismiss();
        Runnable after = dismissWithRunnable;
        dismissWithRunnable = null;
        if (after != null) after.run();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    /** The host activity was destroyed while the popup was up: drop it without callbacks. */
    private void destroyWithHost() {
        handler.removeCallbacksAndMessages(null);
        status = DISMISS;
        dismissWithRunnable = null;
        unregisterHostCallbacks();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    public boolean isShow() {
        return status != DISMISS;
    }

    public boolean isDismiss() {
        return status == DISMISS;
    }

    /** The container the popup's layout is inflated into. */
    public View getPopupContentView() {
        return getChildAt(0);
    }

    /** The root of the inflated getImplLayoutId() layout. */
    public View getPopupImplView() {
        View content = getPopupContentView();
        return content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : null;
    }

    /** Transitions are instant here. */
    public int getAnimationDuration() {
        // XPopup returns the configured or default animation duration rather than zero.
        return 0;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * BasePopupView here never plays the animator returned by this method, whereas XPopup runs it
     * on show and on dismiss.
     */
    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    /** Inflates the implementation layout into the subclass's container; runs before onCreate. */
    protected void initPopupContent() {
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected int getMaxWidth() {
        return popupInfo == null ? 0 : popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo == null ? 0 : popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo == null ? 0 : popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo == null ? 0 : popupInfo.popupHeight;
    }

    /** Inflates getImplLayoutId() into container; a set popup width/height makes the layout fill it. */
    void addImplContent(FrameLayout container, int gravity) {
        if (container.getChildCount() > 0 || getImplLayoutId() == 0) return;
        View impl = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) impl.getLayoutParams();
        params.gravity = gravity;
        if (getPopupWidth() > 0) params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getPopupHeight() > 0) params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView(impl, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getPopupContentView();
        Rect rect = new Rect();
        if (content != null) content.getHitRect(rect);
        boolean outside = !rect.contains((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOutside = outside;
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (downOutside && outside && Math.sqrt(dx * dx + dy * dy) < touchSlop
                        && popupInfo != null && popupInfo.isDismissOnTouchOutside) {
                    dismiss();
                }
                downOutside = false;
                break;
            default:
                break;
        }
        // The overlay takes every touch, so nothing under the popup reacts while it is up.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (status == SHOW || status == SHOWING) {
            handler.removeCallbacksAndMessages(null);
            status = DISMISS;
            unregisterHostCallbacks();
        }
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A FrameLayout that holds the popup's layout within the popup's width/height and their maxima. */
    static final class SizedContainer extends FrameLayout {
        private final BasePopupView popup;

        SizedContainer(Context context, BasePopupView popup) {
            super(context);
            this.popup = popup;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(limit(widthMeasureSpec, popup.getPopupWidth(), popup.getMaxWidth()),
                    limit(heightMeasureSpec, popup.getPopupHeight(), popup.getMaxHeight()));
        }

        private static int limit(int spec, int fixed, int max) {
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (fixed > 0) {
                int value = max > 0 ? Math.min(fixed, max) : fixed;
                if (mode != MeasureSpec.UNSPECIFIED) value = Math.min(value, size);
                return MeasureSpec.makeMeasureSpec(value, MeasureSpec.EXACTLY);
            }
            if (max > 0 && (mode == MeasureSpec.UNSPECIFIED || size > max)) {
                return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            }
            return spec;
        }
    }
}
