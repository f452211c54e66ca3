/*
 * Builds its picker and two buttons in PopuView's child-building hook, passing the root view to
 * createButton for both buttons.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.ry.LuaExt;

/**
 * 日期选择: 确定发送 EVENT_GETDATE (yyyy-MM-dd) 并关闭, 取消只关闭
 */
public class DateEditor extends PopuView
{
    // No initializers: onAddChildren runs in PopuView's constructor, before they would.
    private DatePicker picker;

    public DateEditor(Context context)
    {
        super(context);
    }

    @Override
    protected void onAddChildren()
    {
        RelativeLayout root = (RelativeLayout) getRootView();
        picker = new DatePicker(_context);
        addView(picker);

        Button ok = createButton(root, _context, "确定", 0, 800, 400, 160);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months run from 0 to 11, hence the +1: year 2026, month 0, day 5
                // gives "2026-01-05".
                event(LuaExt.EVENT_GETDATE, String.format("%04d-%02d-%02d",
                        picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                // The date is read and sent before close is called.
                close();
            }
        });

        Button cancel = createButton(root, _context, "取消", 400, 800, 400, 160);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no event at all.
                close();
            }
        });
    }
}
