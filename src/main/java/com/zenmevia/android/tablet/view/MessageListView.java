/*
 * Message list whose pinned section header is drawn over a background that fades from the list
 * color to transparent near its bottom edge. setUseBubble chooses which color resource the fade
 * starts from.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.theme.view.PinnedSectionListView;

public class MessageListView extends PinnedSectionListView {
    
    /**
     * Picks the gradient base color. It is read each time the shader is rebuilt, so a change shows
     * on the next resize.
     */
    private boolean useBubble;
    
    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public Drawable getPinnedBackground() {
        // The factory builds the shader from the drawable's current size, so the gradient always
        // spans the full header height.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                int mainColor = getContext().getResources().getColor(useBubble ? R.color.message_list_background_color : R.color.window_background_color);
                int red = Color.red(mainColor);
                int green = Color.green(mainColor);
                int blue = Color.blue(mainColor);
                
                // The color is opaque from the top through 85% of the height, then fades to the
                // same RGB at zero alpha. For example, a 100px header is solid for 85px and fades
                // over the last 15px.
                Shader shader = new LinearGradient(0, 0, 0, height, new int[] {mainColor, mainColor, Color.argb(0, red, green, blue)}, new float[] {0, 0.85f, 1f}, Shader.TileMode.MIRROR);
                return shader;
            }
        };
        
        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setShaderFactory(sf);
        
        return paint;
    }
    
    public void setUseBubble(boolean useBubble){
        this.useBubble = useBubble;
    }
}
