/*
 * Draws text with its own wrapping: lines break at each newline and whenever the summed
 * per-character pixel widths pass maxWidth. The constructor reads max width, text size, colour,
 * line spacing and a font index from styled attributes into a private Paint. onMeasure runs the
 * wrapping loop to count lines and uses that height only for an UNSPECIFIED height spec, and
 * onDraw repeats it to collect and draw each line. maxWidth and textHeight are static, so every
 * instance shares them and the last view constructed sets the wrap width for all.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.StyleableAttrs;

import java.util.Vector;

public class CYTextView extends TextView {
	
	/**
	 * Static, so each new instance overwrites the wrap width used by all existing ones.
	 */
	public static int maxWidth;
	/**
	 * Static and rewritten by every onMeasure and onDraw, so it holds the height of whichever view
	 * ran last.
	 */
	public static int textHeight;
	private Paint paint = null;
	private String text = "";
	private float lineSpacing = 0;
	
	public CYTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CYTextView);
		// Attribute indices are positions in StyleableAttrs.CYTextView; defaults are 320 px width,
		// 24 text size, textWhite colour, 15 spacing and font index 0.
		int max_width = typedArray.getInt(0, 320);
		float text_size = typedArray.getDimension(3, 24);
		int text_color = typedArray.getColor(4, context.getResources().getColor(R.color.textWhite));
		float line_spacing = typedArray.getDimension(2, 15);
		// The font index is 0 default, 1 sans serif, 2 serif, 3 monospace; any other value falls
		// back to the default typeface.
		int font_family = typedArray.getColor(1, 0);
		typedArray.recycle();
		maxWidth = max_width;
		lineSpacing = line_spacing;
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(text_color);
        paint.setTextSize(text_size);
        
        switch(font_family){
        case 0:
        	paint.setTypeface(Typeface.DEFAULT);
        	break;
        case 1:
			paint.setTypeface(Typeface.SANS_SERIF);
			break;
		case 2:
			paint.setTypeface(Typeface.SERIF);
			break;
		case 3:
			paint.setTypeface(Typeface.MONOSPACE);
			break;
        default:
        	paint.setTypeface(Typeface.DEFAULT);
        	break;
        }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        text = getText().toString();
        Vector<String> vector = new Vector<String>();
        int start = 0, count_line = 0, textWidth = 0;//行起点、行数、当前行宽度
        float[] widths = new float[1];//每个字符的长度
        char[] oneWord = new char[1];//一个字符
        int LineHeight = 0;

        //行高，由字体高度和行间距决定
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: top -28.5 and descent 7.2 give ceil(35.7) = 36, plus spacing 15 makes 51 px per
        // line; the spacing is truncated, so 15.8 adds only 15.
        LineHeight = (int) Math.ceil(fm.descent - fm.top)
                + (int) lineSpacing;  //lineSpacing为行间距

        //for 循环开始
        for (int i = 0; i < text.length(); i++) {
        	//逐个遍历自定义控件中的内容
        	//  [String]:逐个取出
            oneWord[0] = text.charAt(i);
            //[Paint]:测量一个字符占的屏幕宽度
            paint.getTextWidths(String.valueOf(oneWord[0]), widths);
            //  [if中出现若有换行]
            if (String.valueOf(oneWord[0]).equals("\n")) {
                //换行符，水平起点重置
            	count_line++;
                // The line stops before the newline, which is dropped from the drawn text.
                String str = text.substring(start, i);//根据字符串最后一个字符的位置截取字符
                vector.addElement(str);
                start = i + 1;//新的起点从当前位置的后一个字符开始
                textWidth = 0;//水平起点重置为 0
            }
            //  [else 如果没有出现换行]
            else {
                //水平位移
                textWidth += (int) Math.ceil(widths[0]);
                //  [if判断是否超过屏幕]
                if (textWidth > maxWidth) {
                    // Example with maxWidth 100 and 30 px characters: the fourth character brings
                    // the width to 120, so the first three form a line and the fourth starts the
                    // next.
                    String line = text.substring(start, i); //根据当前字符的位置及之前的字符截取
                    vector.addElement(line);
                    textWidth = 0;
                    start = i;
                    // Stepping back makes the loop measure the overflowing character again as the
                    // first of the new line.
                    i--;
                    count_line++;
                }
                else if(i == text.length() - 1){
                	count_line++;
                	// Only a final character that fits takes this branch; one that overflows is
                	// revisited and lands here on its next pass, so the last line is always added.
                	vector.addElement(text.substring(start, text.length()));
                }
            }

        }//for 循环结束
        // The two extra pixels match the 2 px x offset used when drawing.
        textHeight = count_line*LineHeight + 2;
        int lineCount = 0;
        for (int j = 0; j < count_line; j++) {
        	// Each count_line increment pairs with one addElement, so the index stays in range;
        	// adding ceil(-top) puts the first baseline low enough that ascenders are not clipped.
        	canvas.drawText(vector.elementAt(j), 2, LineHeight * lineCount + (int) Math.ceil(-fm.top),paint);
        	lineCount++;
        }
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height;
		text = getText().toString();
		// Recounted from the current text on every measure pass.
		textHeight = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int Hsize = MeasureSpec.getSize(heightMeasureSpec);
        int count_line = 0, textWidth = 0;//行数、当前行宽度
        float[] widths = new float[1];//每个字符的长度
        char[] oneWord = new char[1];//一个字符
        int LineHeight = 0;

        //行高，由字体高度和行间距决定
        Paint.FontMetrics fm = paint.getFontMetrics();
        LineHeight = (int) Math.ceil(fm.descent - fm.top)
                + (int) lineSpacing;  //lineSpacing为行间距

        //for 循环开始
        for (int i = 0; i < text.length(); i++) {
        	//逐个遍历自定义控件中的内容
        	//  [String]:逐个取出
            oneWord[0] = text.charAt(i);
            //[Paint]:测量一个字符占的屏幕宽度
            paint.getTextWidths(String.valueOf(oneWord[0]), widths);
            //  [if中出现若有换行]
            if (String.valueOf(oneWord[0]).equals("\n")) {
                //换行符，水平起点重置
            	count_line++;
                textWidth = 0;//水平起点重置为 0
            }
            //  [else 如果没有出现换行]
            else {
                //水平位移
                textWidth += (int) Math.ceil(widths[0]);
                //  [if判断是否超过屏幕]
                if (textWidth > maxWidth) {
                    // Same wrapping as onDraw, counting lines without building substrings so the
                    // height matches what is drawn.
                    textWidth = 0;
                    i--;
                    count_line++;
                }
                else if(i == text.length() - 1){
                	count_line++;
                }
            }

        }//for 循环结束
        textHeight = count_line*LineHeight + 2;
        // AT_MOST and EXACTLY both take the offered size; only UNSPECIFIED uses the wrapped text
        // height.
        if(mode == MeasureSpec.AT_MOST){
        	height = Hsize;
        }else if(mode == MeasureSpec.EXACTLY){
        	height = Hsize;
        }
        else{
        	height = textHeight;
        }
		
		int mWidth = 0;
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the view falls back to 500 px.
        if (wMode == MeasureSpec.AT_MOST
        		|| wMode == MeasureSpec.EXACTLY) {
				mWidth = wSize;
		}
        else{
        	mWidth = 500;
        }
	    // The superclass measure runs first, and setMeasuredDimension then overrides its result
	    // with the computed size.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(mWidth, height);
        android.widget.LinearLayout.LayoutParams layoutParam = 
	    	new LinearLayout.LayoutParams(mWidth, height);
        // Set only when the size changes: setting them asks for another layout.
        if (getLayoutParams() == null || getLayoutParams().width != mWidth || getLayoutParams().height != height) {
        	this.setLayoutParams(layoutParam);
        }
   }
}
