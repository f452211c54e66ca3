/*
 * Full-screen dialog that cannot be cancelled, showing a translucent black RelativeLayout as its
 * content. Subclasses override onAddChildren, which runs at the end of the constructor, and add or
 * remove views through the protected helpers. event hands a key and data to the Cocos2dx GL thread
 * as a LuaExt runnable. Static helpers create styled buttons and text fields at absolute pixel
 * positions and attach them to a given layout.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ry.LuaExt;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PopuView extends Dialog
{
    private RelativeLayout _rootView;
    protected Context _context;

    public PopuView(Context context)
    {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        _context = context;
        // With both flags off, neither the back key nor an outside tap dismisses the dialog;
        // close() does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        _rootView      = new RelativeLayout(context);
        Window window  = getWindow();
        window.setContentView(_rootView);
        // An empty BitmapDrawable replaces the default dialog frame, so only the root view's
        // colour shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        // Alpha 120 of 255 gives roughly 47% opaque black over the screen behind.
        _rootView.setBackgroundColor(Color.argb(120, 0, 0, 0));
        // This runs before any subclass constructor body, so subclass fields set in constructors
        // or initializers are not yet assigned inside onAddChildren.
        onAddChildren();
    }

    final protected void addView(View node)
    {
        _rootView.addView(node);
    }

    final protected void removeView(View node)
    {
        _rootView.removeView(node);
    }

    /**
     * Hook for subclasses; the default adds nothing.
     */
    protected void onAddChildren()
    {}

    final protected View getRootView()
    {
        return _rootView;
    }

    /**
     * 事件回调函数
     * @param key   事件类型
     * @param data  回传数据
     */
    public void event(int key, String data)
    {
        // Uses the static Cocos2dx context rather than _context, and queues LuaExt to run on the
        // GL render thread instead of the calling thread.
        Cocos2dxActivity ac = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        ac.runOnGLThread(new LuaExt(key, data));
    }

    /**
     * 关闭
     */
    public void close()
    {
        dismiss();
    }

    //=========================================================================
    // utils
    // ========================================================================
    public static Button createButton(RelativeLayout view, Context context, String label, float x, float y, int width, int height)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Button btnButton = new Button(context);
        btnButton.setText(label);
        btnButton.setTextColor(Color.WHITE);
        // setTextSize takes sp, which is multiplied by scaledDensity, so the text is always 80
        // pixels; e.g. with scaledDensity 2 this passes 40sp, which becomes 80px.
        btnButton.setTextSize(80f / dm.scaledDensity);
        btnButton.setX(x);
        btnButton.setY(y);
        // Width and height are in pixels; position comes from setX/setY, so the button sits (x, y)
        // pixels from the layout's top-left corner.
        btnButton.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        btnButton.setBackgroundColor(Color.TRANSPARENT);
        btnButton.setPadding(0, 0, 0, 0);
        view.addView(btnButton);
        return btnButton;
    }

    public static EditText createInput(RelativeLayout view, Context context, String hint, int x, int y, int width, int height, boolean pass)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setTextSize(80f / dm.scaledDensity);
        edit.setTextColor(Color.WHITE);
        edit.setSingleLine(true);
        if(pass) {
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        edit.setX(x);
        edit.setY(y);
        edit.setBackgroundColor(Color.rgb(0, 139, 230));
        edit.setWidth(width);
        edit.setHeight(height);
        edit.setPadding(20, 4, 14, 4);
        // Caps input at 30 characters; longer typed or pasted text is cut off at 30.
        InputFilter[] filters = {
                new InputFilter.LengthFilter(30)
        };
        edit.setFilters(filters);
        view.addView(edit);
        return edit;
    }

    public static AutoCompleteTextView createAutoInput(RelativeLayout view, Context context, String hint, int x, int y, int width, int height, boolean pass)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AutoCompleteTextView edit = new AutoCompleteTextView(context);
        edit.setHint(hint);
        edit.setTextSize(80f / dm.scaledDensity);
        edit.setTextColor(Color.WHITE);
        edit.setSingleLine(true);
        if(pass) {
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        edit.setX(x);
        edit.setY(y);
        // 0x99000000 is black at alpha 0x99, that is 153 of 255, about 60% opaque.
        edit.setBackgroundColor(0x99000000);
        edit.setWidth(width);
        edit.setHeight(height);
        edit.setPadding(20, 4, 14, 4);
        InputFilter[] filters = {
                new InputFilter.LengthFilter(30)
        };
        edit.setFilters(filters);
        view.addView(edit);
        return edit;
    }
}
