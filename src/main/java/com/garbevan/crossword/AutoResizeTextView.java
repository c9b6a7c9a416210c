package com.garbevan.crossword;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.garbevan.crossword.hyphenator.HyphenationPattern;
import com.garbevan.crossword.hyphenator.Hyphenator;

import java.util.List;

/**
 * TextView that lowers its text size in steps of customStep until the text fits its padded bounds,
 * never going below mMinTextSize. It can also insert soft hyphens and end overflowing text with
 * "...".
 */
public class AutoResizeTextView extends AppCompatTextView {
    Hyphenator hyphenator;
    public interface OnTextResizeListener
    {
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    public static final float MIN_TEXT_SIZE = 0.1f;
    public float customStep = 2f;


    // Interface for resize notifications
    private OnTextResizeListener mTextResizeListener;

    // Our ellipse string
    private static final String mEllipsis = "...";

    // Flag for text and/or size changes to force a resize
    private boolean mNeedsResize = false;

    // Text size that is set from code. This acts as a starting point for resizing
    public float sourceTextSize =0f;

    // Temporary upper bounds on the starting text size
    private float mMaxTextSize = 0;

    /**
     * Mirrors the current size. Both setTextSize overrides update it, and resizeText starts
     * shrinking from it.
     */
    private float mTextSize = getTextSize();

    /**
     * The constructors chain (Context) -> (Context, AttributeSet) -> this one. Each level picks a
     * hyphenator and registers its own one-shot layout listener, so the one-argument constructor
     * does both three times.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        sourceTextSize= this.getTextSize();
        // Get the original text size

        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();

        // Defaults to EN_US. Only the five languages below replace it; every other language keeps
        // EN_US.
        hyphenator =  Hyphenator.getInstance(EN_US);
        Constant.Languages lang = Constant.GetLanguage(context);

        if (lang == Constant.Languages.Russian) {
            hyphenator =  Hyphenator.getInstance(ru);
        }

        if (lang == Constant.Languages.French) {
            hyphenator =  Hyphenator.getInstance(fr);
        }

        if (lang == Constant.Languages.Deutch) {
            hyphenator =  Hyphenator.getInstance(de);
        }

        if (lang == Constant.Languages.Spain) {
            hyphenator =  Hyphenator.getInstance(es);
        }

        if (lang == Constant.Languages.Italian) {
            hyphenator =  Hyphenator.getInstance(it);
        }

        final AutoResizeTextView view = this;

        // Fires on the first global layout, when getWidth() and getHeight() are real, and then
        // removes itself so this resize happens only once.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout() {

                view.resizeText();
                removeOnGlobalLayoutListener(view, this);
            }
        });
    }
    /**
     * These are instance field initializers, so they run before any constructor body. That is why
     * the constructors above can already use them.
     */
    HyphenationPattern ru = HyphenationPattern.lookup("RU");
    HyphenationPattern fr = HyphenationPattern.lookup("FR");
    HyphenationPattern de = HyphenationPattern.lookup("DE");
    HyphenationPattern es = HyphenationPattern.lookup("ES");
    HyphenationPattern it = HyphenationPattern.lookup("IT");
    HyphenationPattern EN_US = HyphenationPattern.lookup("EN_US");
    private boolean withHyphenation = false;
    /**
     * Takes effect only on the next resize, and hyphens are inserted at most once per view because
     * isAlreadyHyphenated is never cleared.
     */
    public void  SetWithHyphenation(boolean hyphenation){
        withHyphenation = hyphenation;
    }
    private boolean isAlreadyHyphenated = false;

    /**
     * При добавлении компонента не устанавливает параметр isSingleLine, то есть строка может быть многострочная
     * Есть гарантия что текст будет полностью помещен в заданный rect, но загенеренный свойством
     * isSingleLine текст может выйти за заданный пределы rect
     * @param context
     * @param attrs
     */
    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();

        hyphenator =  Hyphenator.getInstance(EN_US);
        Constant.Languages lang = Constant.GetLanguage(context);

        if (lang == Constant.Languages.Russian) {
            hyphenator =  Hyphenator.getInstance(ru);
        }

        if (lang == Constant.Languages.French) {
            hyphenator =  Hyphenator.getInstance(fr);
        }

        if (lang == Constant.Languages.Deutch) {
            hyphenator =  Hyphenator.getInstance(de);
        }

        if (lang == Constant.Languages.Spain) {
            hyphenator =  Hyphenator.getInstance(es);
        }

        if (lang == Constant.Languages.Italian) {
            hyphenator =  Hyphenator.getInstance(it);
        }

        final AutoResizeTextView view = this;

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout() {

                view.resizeText();
                removeOnGlobalLayoutListener(view, this);
            }
        });
    }



    /**
     * При добавлении компонента не устанавливает параметр isSingleLine, то есть строка может быть многострочная
     * Есть гарантия что текст будет полностью помещен в заданный rect, но загенеренный свойством
     * isSingleLine текст может выйти за заданный пределы rect
     * @param context
     */
    public AutoResizeTextView(Context context)
    {
        this(context, null);
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();

        hyphenator =  Hyphenator.getInstance(EN_US);
        Constant.Languages lang = Constant.GetLanguage(context);

        if (lang == Constant.Languages.Russian) {
            hyphenator =  Hyphenator.getInstance(ru);
        }

        if (lang == Constant.Languages.French) {
            hyphenator =  Hyphenator.getInstance(fr);
        }

        if (lang == Constant.Languages.Deutch) {
            hyphenator =  Hyphenator.getInstance(de);
        }

        if (lang == Constant.Languages.Spain) {
            hyphenator =  Hyphenator.getInstance(es);
        }

        if (lang == Constant.Languages.Italian) {
            hyphenator =  Hyphenator.getInstance(it);
        }


        final AutoResizeTextView view = this;

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout() {

                view.resizeText();
                removeOnGlobalLayoutListener(view, this);
            }
        });
    }
    public Boolean isSingleLine = false;
    /**
     * Keeps TextView's own single-line mode in step with the flag that enables the width-fitting
     * branch in resizeText.
     */
    public void SetSigleLineAutoResize(Boolean singleLine)
    {
        isSingleLine = singleLine;
        this.setSingleLine(isSingleLine);
    }

    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Override the set text methods to set our flag when text changes
     */


    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before , final int after)
    {
        // super is not called. The flag makes the next onLayout resize, and resetting first means
        // the next fit starts from sourceTextSize rather than a size already shrunk.
        mNeedsResize = true;
        // Since this view may be reused, it is good to reset the text size
        resetTextSize();
    }


    /**
     * Override size methods to detect that our size has changed
     */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Only sets the flag. The actual resize happens in onLayout.
        if (w != oldw || h != oldh)
            mNeedsResize = true;
    }


    public void setOnResizeListener(OnTextResizeListener listener)
    {
        mTextResizeListener = listener;
    }


    @Override
    public void setTextSize(float size)
    {
        super.setTextSize(size);
        mTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }


    public void setTextAutoSize(CharSequence t)
    {
        super.setText(t);
        resizeText();
    }


    /**
     * size is scaled by Constant.startDensity and used as the current size, the cap and the reset
     * target. Example: 20 at a density of 2.0 gives 40px for all three.
     */
    public void setTextSizeFull(float size)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_PX,Constant.startDensity*size);

        setMaxTextSize(Constant.startDensity*size);
        sourceTextSize =size*Constant.startDensity;
    }

    private float mSpacingMult = getLineSpacingMultiplier();
    private float mSpacingAdd = getLineSpacingExtra();
    /**
     * Values are cached because every StaticLayout measurement must use the same spacing as the
     * view; they start from the spacing that the layout attributes gave. The argument order is
     * (add, multiplier).
     */
    @Override
    public void setLineSpacing(float lineAdd, float multiplier)
    {
        super.setLineSpacing(lineAdd, multiplier);
        mSpacingMult = multiplier;
        mSpacingAdd = lineAdd;
    }


    public void setMaxTextSize(float maxTextSize)
    {
        mMaxTextSize = maxTextSize;

        requestLayout();
        invalidate();
    }


    public float getMaxTextSize()
    {
        return mMaxTextSize;
    }

    /**
     * The default floor is MIN_TEXT_SIZE, 0.1px.
     */
    private float mMinTextSize = MIN_TEXT_SIZE;

    /**
     * Set the lower text size limit and invalidate the view
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize)
    {
        mMinTextSize = minTextSize;
        requestLayout();
        invalidate();
    }


    public float getMinTextSize()
    {
        return mMinTextSize;
    }


    private boolean mAddEllipsis = true;
    public boolean withCustomFontCorrection = false;

    /**
     * Set flag to add ellipsis to text that overflows at the smallest text
     * size
     * @param addEllipsis
     */
    public void setAddEllipsis(boolean addEllipsis)
    {
        mAddEllipsis = addEllipsis;
    }


    /**
     * Return flag to add ellipsis to text that overflows at the smallest text
     * size
     * @return
     */
    public boolean getAddEllipsis()
    {
        return mAddEllipsis;
    }

    /**
     * Reset the text to the original size
     */

    public void resetTextSize()
    {

        // Does nothing while sourceTextSize is 0. It also overwrites any cap set through
        // setMaxTextSize with sourceTextSize.
        if(sourceTextSize>0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceTextSize);
            mTextSize = sourceTextSize;
            mMaxTextSize = mTextSize;
        }
    }


    /**
     * Resize the text to the new layout bounds when the layout or the text changed
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Compound padding is subtracted, so any compound drawables shrink the area the text must
        // fit.
        int widthLimit = (right - left) - getCompoundPaddingLeft()
                - getCompoundPaddingRight();
        int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                        - getCompoundPaddingTop();
        if (changed || mNeedsResize)
        {


                // Resetting before fitting lets the text grow back when the bounds get larger,
                // instead of only ever shrinking.
                resetTextSize();


                resizeText(widthLimit, heightLimit);

        }

        // Runs after resizing so that layout uses the final text size.
        super.onLayout(changed, left, top, right, bottom);
    }
    /**
     * Resize the text size with the view's current width and height
     */
    private void  resizeText()
    {
        // Before the first layout both sizes are 0 or less, so resizeText(int, int) returns at
        // once.
        int heightLimit = getHeight() - getCompoundPaddingBottom()
                        - getCompoundPaddingTop();
        int widthLimit = getWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();

        resizeText(widthLimit, heightLimit);

    }

    /**
     * Resize the text size with specified width and height
     * @param width
     * @param height
     */
    public void resizeText(int width, int height)
    {
        CharSequence text = getText();


        // Do not resize if the view does not have dimensions or there is no
        // text or no mTextSize has been set
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || mTextSize == 0)
        {
            return;
        }

        // Measures the transformed text, such as an all-caps transformation, because that is what
        // gets drawn.
        CharSequence originalText =  getTransformationMethod() != null ?
                    getTransformationMethod().getTransformation(text, this) : text;

        // Insert soft hyphens once and restart the resize with the hyphenated text
        if (withHyphenation && !isAlreadyHyphenated) {
            // The flag is set first so that the nested resize started by setTextAutoSize skips
            // this block and goes on to sizing.
            isAlreadyHyphenated = true;
            String hyp = "\u00AD";
            String str = originalText.toString();

            // Positions must be ascending and at least 1. A soft hyphen goes before index pos-1:
            // for "abcdefg" with [3,5] the result is "ab", hyphen, "cd", hyphen, "efg".
            List<Integer> pos = hyphenator.hyphenate(originalText.toString());
            int lastPos = 0;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pos.size(); i++) {
                sb.append(str.substring(lastPos, pos.get(i) - 1));
                lastPos = pos.get(i) - 1;
                sb.append(hyp);
            }
            if (lastPos < str.length())
                sb.append(str.substring(lastPos));

            setTextAutoSize(sb.toString());
            // setTextAutoSize has already reset and resized with the hyphenated text.
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = this.getPaint();
        float oldTextSize = textPaint.getTextSize();

        // Store the current text size
        float currentTextSize = mTextSize;
        // A cap of 0 means no cap.
        if (mMaxTextSize > 0) {
            currentTextSize = Math.min(mTextSize, mMaxTextSize);
        }
        int textHeight = getTextHeight(originalText, textPaint, width, currentTextSize);

        // Here every re-measured height is scaled by 1.3, so the text must fit with 30% spare. The
        // first measurement is unscaled: if it already fits, no shrinking happens. Example: 100
        // against a limit of 120 is checked as 130, which is too tall.
        if (withCustomFontCorrection) {
            while (textHeight > height) {
                if (currentTextSize > mMinTextSize) {

                    // Each step removes customStep (2px by default) and is clamped at
                    // mMinTextSize. The loop stops once the text fits or the minimum is reached.
                    currentTextSize = Math.max(currentTextSize - customStep,
                            mMinTextSize);
                    textHeight = (int) (getTextHeight(originalText, textPaint, width, currentTextSize) * 1.3);
                } else {
                    break;
                }
            }
        } else {

            while (textHeight > height) {
                if (currentTextSize > mMinTextSize) {
                    currentTextSize = Math.max(currentTextSize - customStep,
                            mMinTextSize);
                    textHeight = getTextHeight(originalText, textPaint, width, currentTextSize);
                } else {
                    break;
                }
            }
        }

        if (this.isSingleLine)
        {
            int textWidth = getTextWidth(originalText, textPaint, width, currentTextSize);
            while (textWidth > width)
            {

                if (currentTextSize > mMinTextSize)
                {
                    // incremental size reduction
                    currentTextSize = Math.max(currentTextSize - customStep,
                            mMinTextSize);
                    // Get the text width at this new size to check if it
                    // fits
                    textWidth = getTextWidth(originalText, textPaint, width,
                            currentTextSize);
                } else
                {
                    break;
                }
            }
        }


        // Extra reductions applied after fitting, e.g. 2 steps of 2px turn 30px into 26px.
        // paddingCount is used up here, so they apply only to the next resize.
        while (paddingCount > 0) {
            currentTextSize = Math.max(currentTextSize - customStep,
                    mMinTextSize);
            paddingCount--;
        }

        // If we have reach our minimum text size and the text still doesn't
        // fit, append an Ellipsis
        // (NOTE: this is messy as it duplicates text in memory but is a safe
        // way to do it easily)
        if (mAddEllipsis && currentTextSize == mMinTextSize
                && textHeight > height)
        {

            // Make a copy of the original TextPaint object for measuring at the fitted size
            TextPaint paintCopy = new TextPaint(textPaint);
            paintCopy.setTextSize(currentTextSize);

            // Built with includepad false, while the measuring helpers pass true. textHeight in
            // the condition above is the last height checked, which is scaled when custom font
            // correction is on.
            StaticLayout layout = new StaticLayout(originalText, paintCopy, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
                            mSpacingAdd, false);

            // Check that we have a least one line of rendered text
            if (layout.getLineCount() > 0)
            {
                // Since the line at the specific vertical position would be
                // cut off,
                // we must trim up to the previous line and add an ellipsis
                int lastLine = layout.getLineForVertical(height) - 1;

                // Not even one whole line fits above height, so the text is cleared.
                if (lastLine < 0)
                {
                    setText("");
                } else
                {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = paintCopy.measureText(mEllipsis);

                    // Trim characters off until we have enough room to draw
                    // the ellipsis, or the line is empty
                    while (width < lineWidth + ellipseWidth && end > start)
                    {

                        end--;
                        lineWidth = paintCopy.measureText(originalText.subSequence(start, end).toString());
                    }
                    // setText goes through onTextChanged, which sets mNeedsResize and resets the
                    // size. The setTextSize call below then applies currentTextSize again.
                    setText(originalText.subSequence(0, end) + mEllipsis);
                }
            }
        }

        // Some devices try to auto adjust line spacing, so force default line
        // spacing
        // and invalidate the layout as a side effect

        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        // Re-applies the cached values in (add, multiplier) order, which also invalidates the
        // layout.
        setLineSpacing(mSpacingAdd, mSpacingMult);

        // Notify the listener if registered

        if (mTextResizeListener != null)
        {
            // oldTextSize is the paint size from before this resize, not mTextSize.
            mTextResizeListener.onTextResize(this, oldTextSize,
                    currentTextSize);
        }

        // Reset force resize flag
        mNeedsResize = false;
    }

    public int paddingCount=0;

    public void SetPaddingCount (int count){
        paddingCount = count;
    }

    // Set the text size of the text paint object and use a static layout to
    // render text off screen before measuring
    private int getTextHeight(CharSequence source, TextPaint paint, int width,float textSize)
    {

        // Measures on a copy so the view's own paint keeps its size.
        TextPaint paintCopy = new TextPaint(paint);
        if (withHyphenation) {
            // Appended only for measuring, so hyphenated text is measured slightly taller than
            // what is drawn. The displayed text never contains this suffix.
            source = source + "- - - -";
        }
        paintCopy.setTextSize(textSize);



        // Create the static layout object
        StaticLayout layout = new StaticLayout(source, paintCopy, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
                        mSpacingAdd, true);

        // Return the height
        return layout.getHeight();
    }

    private int getTextWidth(CharSequence source, TextPaint paint, int width,float textSize)
    {

        // Update the text paint object
        TextPaint paintCopy = new TextPaint(paint);
        paintCopy.setTextSize(textSize);

        // The width of the text on one line, as single-line mode draws it.
        return (int) Math.ceil(Layout.getDesiredWidth(source, paintCopy));
    }


    /**
     * Changes the size of the Paint passed in, not a copy. The result is the right edge of the
     * bounds, left + width.
     */
    public int getTextWidth(String text, Paint paint, float textSize) {
        Rect bounds = new Rect();
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.left + bounds.width();
    }
}
