/*
 * A plain View that joins the support library's background tinting: each background change and
 * drawable-state change is forwarded to an AppCompatBackgroundHelper, which holds the tint list
 * and mode. The view is styled as a button and announced to accessibility services as one, though
 * it adds no button behaviour of its own.
 */
package android.support.v7.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import unnamed.TintableBackgroundView;
import unnamed.AppCompatBackgroundHelper;
import unnamed.ThemeContextWrapper;

public class AppCompatView extends View implements TintableBackgroundView {

    /**
     * Assigned only after the View super constructor returns, so it is still null during any
     * callback that constructor makes.
     */
    private final AppCompatBackgroundHelper mBackgroundHelper;

    public AppCompatView(Context context) {
        this(context, null);
    }
    public AppCompatView(Context context, AttributeSet attrs) {
        // Defaults to the theme's buttonStyle attribute, so an unstyled instance picks up the
        // button background.
        this(context, attrs, R.attr.buttonStyle);
    }
    public AppCompatView(Context context, AttributeSet attrs, int defStyle) {
        // The context is wrapped before the View sees it, so attributes and the default style
        // resolve against the wrapped theme.
        super(ThemeContextWrapper.wrap(context), attrs, defStyle);

        mBackgroundHelper = new AppCompatBackgroundHelper(this);
        // Reads the tint attributes from the same attrs and default style the View itself used.
        mBackgroundHelper.loadFromAttributes(attrs, defStyle);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);

        // The super constructor may set a background before the helper exists
        if (mBackgroundHelper != null) {
            mBackgroundHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);

        if (mBackgroundHelper != null) {
            // The helper is told only that a new drawable was set, with no resource id to record.
            mBackgroundHelper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void setSupportBackgroundTintList(ColorStateList tintList) {
        // No null guard here: the tint setters and getters assume construction has finished.
        mBackgroundHelper.setSupportBackgroundTintList(tintList);
    }

    @Override
    public final ColorStateList getSupportBackgroundTintList() {
        return mBackgroundHelper.getSupportBackgroundTintList();
    }

    @Override
    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        mBackgroundHelper.setSupportBackgroundTintMode(tintMode);
    }

    @Override
    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        return mBackgroundHelper.getSupportBackgroundTintMode();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (mBackgroundHelper != null) {
            // Reapplies the tint so that a state-dependent ColorStateList follows pressed, focused
            // and other state changes.
            mBackgroundHelper.applySupportBackgroundTint();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reporting Button's class name makes accessibility services treat this view as a button.
        event.setClassName(Button.class.getName());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(Button.class.getName());
    }
}
