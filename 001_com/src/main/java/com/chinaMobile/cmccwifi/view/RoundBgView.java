/*
 * Draws a filled circle centered in the view and, inside it, a large main text with a unit line
 * and an extra line stacked to its right. The color, radius and three strings come from the Round
 * styled attributes in init, and the setters can replace them later and schedule a redraw.
 * onMeasure sizes the view from the radius. onDraw measures every string on each pass and places
 * them from the measured view size, so the width, height and coordinate fields are scratch values
 * refreshed on each draw.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.chinamobile.cmccwifi.R;

/**
 * 圆形背景
 */
public class RoundBgView extends View {
    private final String TAG = "CircleColorView";

    private final int DEFAULT_SIZE = 100; // View 的宽、高默认属性
    private final int DEFAULT_CIRCLE_COLOR = 0xffFFFFFF; // circle 的默认属性

    private String mText; // 显示文字
    private String mExtra;
    private String mUnit;
    private int mCircleColor; // 圆形背景 颜色
    private float mRadius; // 圆形半径长度
    private Paint mCirclePaint; // 画笔
    private Paint mExtraPaint, mTxtPaint;
    private float mTxtW, mTxtH;
    private float mUnitW, mUnitH;
    private float mExtraW, mExtraH;
    /**
     * Gap in pixels between the unit line and the extra line below it, set in init from 2 dp.
     */
    private float mTxtVerticalOffset;
    /**
     * Gap in pixels between the main text and the unit/extra column to its right, set in init from
     * 5 dp.
     */
    private float mTxtHorizontalOffset;

    private float mTxtXCoordinate, mTxtYCoordinate;
    private float mUnitXCoordinate, mUnitYCoordinate;
    private float mExtraXCoordinate, mExtraYCoordinate;
    /**
     * Text sizes in pixels for the unit and extra strings, both of which are drawn with
     * mExtraPaint.
     */
    private float mUnitTxtSize, mExtraTxtSize;

    public RoundBgView(Context context) {
        this(context, null);
    }

    public RoundBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * 初始化数据
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mExtraPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);


        // 获取自定义属性的值
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Round);
        // Attributes are read by index 0 to 4 of R.styleable.Round, so these indices must follow
        // the attribute order declared there; a missing color falls back to opaque white and a
        // missing radius to 50 pixels.
        mCircleColor = array.getColor(0, DEFAULT_CIRCLE_COLOR);
        mRadius = array.getDimension(1, 50);

        // 获取从xml文件中填写的字符串
        mText = array.getString(4);
        mUnit = array.getString(2);
        mExtra = array.getString(3);
        // Strings are never null after init, since onDraw calls length() on them; the setters
        // below keep this rule by storing an empty string for null.
        if (mText == null) mText = "";
        if (mUnit == null) mUnit = "";
        if (mExtra == null) mExtra = "";

        // 设置字体显示的大小
        //把dp转换为px才适用任何手机
        float px = 40 * context.getResources().getDisplayMetrics().density;
        mTxtPaint.setTextSize(px);

        mTxtPaint.setTextAlign(Paint.Align.LEFT);
        mTxtPaint.setColor(Color.WHITE);

        mExtraPaint.setTextAlign(Paint.Align.LEFT);
        mExtraPaint.setColor(Color.WHITE);

        // Each size is a dp value multiplied by the display density; for example, 18 dp at density
        // 2 gives 36 px.
        mUnitTxtSize = 18 * context.getResources().getDisplayMetrics().density;
        mExtraTxtSize = 15 * context.getResources().getDisplayMetrics().density;
        mTxtHorizontalOffset = 5 * context.getResources().getDisplayMetrics().density;
        mTxtVerticalOffset = 2 * context.getResources().getDisplayMetrics().density;

        // The TypedArray is recycled only after every attribute has been read, because it must not
        // be read once recycled.
        array.recycle();

        mCirclePaint.setColor(mCircleColor); // 设置 圆 的颜色
        mExtraH = 0;
        mExtraW = 0;
        mUnitH = 0;
        mUnitW = 0;
        mTxtH = 0;
        mTxtW = 0;
    }

    /**
     * 测量 View 的宽高，默认为圆的直径
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取 测量的模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 默认宽高为 圆形背景的直径
        int width, height;
        // Example: radius 50 gives 100; AT_MOST 80 caps it to 80, EXACTLY 200 forces 200, and
        // UNSPECIFIED keeps 100.
        width = height = (int) (mRadius * 2);

        // 如果是 精确的wrap_content,就要考虑使用EXACTLY or AT_MOST
        // 两者的对比
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height); // 测量结束，一定要设置
    }

    /**
     * 当重绘时 会调用此方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is centered on the measured size rather than sized to it, so a view smaller
        // than the diameter clips the circle.
        int x = getMeasuredWidth() / 2;
        int y = getMeasuredHeight() / 2;

        // 绘制圆形
        canvas.drawCircle(x, y, mRadius, mCirclePaint);


        // 依次获取 text unit extra的长度和宽度
        Rect txtBounds = new Rect();
        mTxtPaint.getTextBounds(mText, 0, mText.length(), txtBounds); // 获取 字符的大小
        mTxtW = txtBounds.width();
        mTxtH = txtBounds.height();

        Rect unitBounds = new Rect();
        // mExtraPaint is shared by the unit and extra strings, so its text size is set here before
        // both are measured and set again before each of them is drawn.
        mExtraPaint.setTextSize(mUnitTxtSize);
        mExtraPaint.getTextBounds(mUnit, 0, mUnit.length(), unitBounds); // 获取 字符的大小
        mUnitW = unitBounds.width();
        mUnitH = unitBounds.height();

        Rect extraBounds = new Rect();
        mExtraPaint.getTextBounds(mExtra, 0, mExtra.length(), extraBounds); // 获取 字符的大小
        mExtraW = extraBounds.width();
        mExtraH = extraBounds.height();


        if (!TextUtils.isEmpty(mText)) {
            // Example: width 300, text width 100, wider of unit/extra 40 and gap 10 give
            // (300-100-40-10)/2 = 75; subtracting bounds.left aligns the glyphs' left edge with
            // that x.
            mTxtXCoordinate = ((getMeasuredWidth() - mTxtW - Math.max(mExtraW, mUnitW) - mTxtHorizontalOffset) / 2) - txtBounds.left; // text 与右侧 unit/extra 整体水平居中
            // Bounds are relative to the baseline. With height 200, text height 60 and bounds
            // bottom 10, the baseline is 130 - 10 = 120, so the glyphs span 70 to 130 around the
            // center.
            mTxtYCoordinate = ((getMeasuredHeight() + mTxtH) / 2) - txtBounds.bottom; // 得到左下角的 坐标

            // 绘制 text
            canvas.drawText(mText, mTxtXCoordinate, mTxtYCoordinate, mTxtPaint);
        }

        if (!TextUtils.isEmpty(mUnit)) {
            // The unit starts one gap past the right edge of the main text and reuses
            // mTxtXCoordinate from the block above.
            mUnitXCoordinate = mTxtXCoordinate + mTxtW + mTxtHorizontalOffset;
            // The baseline is the top of the stacked unit, gap and extra block plus the unit
            // height, which centers the block vertically; with height 200, unit 20, extra 16 and
            // gap 4 it is 20 + 160/2 = 100.
            mUnitYCoordinate = mUnitH + (getMeasuredHeight() - mUnitH - mExtraH - mTxtVerticalOffset) / 2;
            // 单位大小 设置
            mExtraPaint.setTextSize(mUnitTxtSize);
            // 绘制 单位
            canvas.drawText(mUnit, mUnitXCoordinate, mUnitYCoordinate, mExtraPaint);
        }

        if (!TextUtils.isEmpty(mExtra)) {
            // 小标题 大小 设置
            mExtraPaint.setTextSize(mExtraTxtSize);
            mExtraPaint.getTextBounds(mExtra, 0, mExtra.length(), extraBounds);
            // extra
            mExtraXCoordinate = mUnitXCoordinate;
            // The extra line is left-aligned with the unit and sits one gap below its baseline;
            // continuing the example, 100 + 4 + 16 = 120, so the block spans 80 to 120 around the
            // center 100.
            mExtraYCoordinate = mUnitYCoordinate + mTxtVerticalOffset + mExtraH;
            // 小标题 大小设置
            mExtraPaint.setTextSize(mExtraTxtSize);
            // 绘制 extra
            canvas.drawText(mExtra, mExtraXCoordinate, mExtraYCoordinate, mExtraPaint);
        }
    }

    /**
     * 外部设置颜色
     *
     * @param circleColor
     */
    public void setCircleColor(int circleColor) {
        this.mCircleColor = circleColor;
        // onDraw paints with mCirclePaint, so the paint must be updated as well as the field for
        // the new color to show.
        mCirclePaint.setColor(mCircleColor);
        invalidate(); // 重绘
    }

    /**
     * 设置设置圆的半径
     *
     * @param radius
     */
    public void setRadius(float radius) {
        // A negative radius is ignored and the previous value kept; zero is accepted.
        if (radius < 0) {
            return;
        }

        this.mRadius = radius;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 设置主标题
     *
     * @param text
     */
    public void setText(String text) {
        // A null text is stored as an empty string so onDraw can measure it.
        this.mText = text == null ? "" : text;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 设置单位
     */
    public void setUnit(String text) {
        this.mUnit = text == null ? "" : text;
        ViewCompat.postInvalidateOnAnimation(this);
    }


    /**
     * 设置extra
     */
    public void setExtra(String text) {
        this.mExtra = text == null ? "" : text;
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
