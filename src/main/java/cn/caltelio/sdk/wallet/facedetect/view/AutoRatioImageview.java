/*
 * An ImageView whose measured size keeps a height-to-width proportion, taking one side from the
 * parent's measure spec and deriving the other from it. When no ratio attribute was set, the ratio
 * stays negative and the drawable's intrinsic proportions are used instead. With no drawable
 * either, normal ImageView measuring applies.
 */
package cn.caltelio.sdk.wallet.facedetect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.caltelio.sdk.wallet.R;

/**
 * 自适应 宽/高 比例的ImageView
 * * ratio:当前View的 <高 / 宽>
 * * prefer:表明在测量当前View的时候是以 父容器的宽度 还是 高度 为基准来测量
 * * -> 0：以宽度为基准测量当前View的高度
 * * -> 其他值：以高度为基准测量当前View的宽度
 * 注：当<没有设置>ratio属性的时候，按<prefer属性值>并根据原始图片比例计算当前View的宽度/高度
 */
public class AutoRatioImageview extends ImageView {
    /**
     * Height divided by width; -1 means unset. Of the three constructors, only the two-argument
     * one reads it from XML attributes.
     */
    private float ratio;
    /**
     * 0 keeps the width from the spec and derives the height; any other value keeps the height and
     * derives the width.
     */
    private int preferMode;

    public AutoRatioImageview(Context context) {
        super(context);
        this.ratio = -1;
        this.preferMode = 0;
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ratio = -1;
        this.preferMode = 0;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (arr != null) {
            this.ratio = arr.getFloat(R.styleable.AutoRatioImageView_ratio, -1.0f);
            this.preferMode = arr.getInt(R.styleable.AutoRatioImageView_prefer, 0);
        }
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.ratio = -1;
        this.preferMode = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (this.ratio < 0.0f) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();
            if (this.preferMode == 0) {
                // Integer math: width 300 with a 400x200 drawable gives 300 * 200 / 400 = 150
                // high.
                setMeasuredDimension(childWidth, (childWidth * drawableHeight) / drawableWidth);
                return;
            } else {
                setMeasuredDimension((childHeight * drawableWidth) / drawableHeight, childHeight);
                return;
            }
        }
        if (this.preferMode == 0) {
            // Ratio 0.75 with width 400 gives a height of 300; the cast truncates any fraction.
            setMeasuredDimension(childWidth, (int) (childWidth * this.ratio));
        } else {
            // The inverse of the width case: height 300 with ratio 0.75 gives 300 / 0.75 = 400
            // wide.
            setMeasuredDimension((int) (childHeight / this.ratio), childHeight);
        }
    }
}
