/*
 * Draws one picture as a stack of full-size drawables: a back layer, then the picture's layers 1
 * to toLayerIndex, then an optional front layer, or just a lock image when isLocker is set.
 * Callers set the state through UpdateCanvasToPicture or DrawLocker, each of which calls
 * invalidate so onDraw repaints from that state. Each onDraw reloads every drawable by resource
 * name and scales it to the view's bounds.
 */
package com.garbevan.crossword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class AdvanceCanvasView extends View {

    //REGION VARIABLES
    private Bitmap bitmap;
    /**
     * Holds each drawable's bitmap only while it is drawn; onDraw clears it at the end.
     */
    private Bitmap pictureBitmap;

    int pictureIndex = 0;
    /**
     * Number of picture layers to draw; onDraw lowers it to the picture's layer count.
     */
    int toLayerIndex = 0;

    boolean withShowball = false;
    boolean isLocker = false;
    //ENDREGION VARIABLES

    //REGION MAIN METHODS
    public AdvanceCanvasView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public AdvanceCanvasView(Context context){
        super(context);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        // A blank bitmap of the new view size, drawn first under all layers on each onDraw.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);

        if(isLocker){
            pictureBitmap = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), R.drawable.locker)).getBitmap();
            canvas.drawBitmap(pictureBitmap, null, new RectF(0, 0, getWidth(), getHeight()), null);
        } else{
            pictureBitmap = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), R.drawable.snowback)).getBitmap();
            canvas.drawBitmap(pictureBitmap, null, new RectF(0, 0, getWidth(), getHeight()), null);

            String fileName = Constant.pictureFileNames[pictureIndex];
            // Caps the layers at the count the picture has, e.g. 4 opened with 3 layers gives 3,
            // so only names fileName1 to fileName3 are looked up.
            if(toLayerIndex > Constant.pictureLayerCounts[pictureIndex])
                toLayerIndex= Constant.pictureLayerCounts[pictureIndex];

            for(int i = 1; i <= toLayerIndex; i++){
                // Layer drawables are found by name, the picture's file name plus the layer
                // number, in the application package.
                int resourceId = getResources().getIdentifier(fileName + i, "drawable", BuildConfig.APPLICATION_ID);
                pictureBitmap = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), resourceId)).getBitmap();
                canvas.drawBitmap(pictureBitmap, null, new RectF(0, 0, getWidth(), getHeight()), null);
            }

            if(withShowball){
                pictureBitmap = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), R.drawable.snowfront)).getBitmap();
                canvas.drawBitmap(pictureBitmap, null, new RectF(0, 0, getWidth(), getHeight()), null);
            }
        }

        pictureBitmap = null;
    }
    //ENDREGION MAIN METHODS

    //REGION MAIN LOGIC
    public void UpdateCanvasToPicture(Context context, int pictureIndex, Constant.Languages lang, boolean withShowball){
        this.pictureIndex = pictureIndex;
        this.toLayerIndex = Constant.GetOpenedPictureCount(context, Constant.GetLangPostfix(lang), pictureIndex);
        this.withShowball = withShowball;

        isLocker = false;
        invalidate();
    }

    /**
     * Switches to the lock image; it stays until UpdateCanvasToPicture clears isLocker.
     */
    public void DrawLocker(){
        isLocker = true;
        invalidate();
    }
    //ENDREGION MAIN LOGIC

}
