/*
 * Builds a RelativeLayout holding two TextureViews and attaches it, at most once, to the content
 * view of a Cocos2dx activity. The constructor creates the layout and its children; show() adds
 * the root only on its first call, and setHidden toggles visibility afterwards. show() casts the
 * stored context, so the context must be a Cocos2dxActivity.
 */
package sdk.impl.live;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LivePopuView
{
    public  TextureView cv;
    public  TextureView tv;
    private Context     _context;
    private boolean     isAdded;
    private RelativeLayout _rootView;

    public LivePopuView(Context context)
    {
        _context  = context;
        _rootView = new RelativeLayout(context);
        onAddChildren();
    }

    public void show()
    {
        // isAdded keeps the root from being added twice, since a view that already has a parent
        // cannot be added again.
        if(!isAdded) {
            isAdded = true;
            Cocos2dxActivity c2d = (Cocos2dxActivity)_context;
            ViewGroup group = c2d.getContentView();
            group.addView(_rootView);
        }
    }

    protected void onAddChildren()
    {
        // tv is added before cv, so cv is drawn on top of tv where they overlap.
        tv = new TextureView(_context);
        addView(tv);

        cv = new TextureView(_context);
        addView(cv);
    }

    public View getRoot()
    {
        return _rootView;
    }

    private void addView(View node)
    {
        _rootView.addView(node);
    }

    public void setHidden(boolean flag)
    {
        // GONE also frees the layout space, unlike INVISIBLE.
        int state = flag ? View.GONE : View.VISIBLE;
        _rootView.setVisibility(state);
    }
}
