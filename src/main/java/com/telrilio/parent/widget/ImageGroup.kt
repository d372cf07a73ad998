/*
 * Lays out its children as equally sized images in a grid of spanCount columns, each with a 3:2
 * width to height ratio. onMeasure must run first: it picks the side margin from the child count,
 * stores it in a field, and measures every child with the same cell size. onLayout then reads
 * those values back through margin and each child's measuredWidth and measuredHeight. Cells fill
 * row by row, but with an odd number of children the third one sits alone, centred, on the second
 * row. When its own height is not exact, the view sizes itself from the number of rows.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import com.telrilio.parent.R
import com.jiongbull.jlog.JLog

class ImageGroup @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleRes: Int = 0
) :
    ViewGroup(context, attributeSet, defStyleRes) {

    /**
     * Set on each onMeasure from the child count, then read by onLayout as the left offset of
     * every cell that is not centred.
     */
    private var margin = 0
    private var horizontalSpace: Int = resources.getDimension(R.dimen.question_horizontalSpace).toInt()
    private var verticalSpace: Int = resources.getDimension(R.dimen.question_verticalSpace).toInt()
    /**
     * Divides the width into columns and maps child indices to rows and columns.
     */
    var spanCount = 2//默认两列

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            // With an odd count the centred third child takes a whole row, so every later child
            // moves on by one slot. For five children, indices 3 and 4 become slots 4 and 5, which
            // is row 2, columns 0 and 1.
            val ischeng = childCount % 2 != 0
            val childIndex = if (ischeng && i > 2) i + 1 else i
            val row = childIndex / spanCount
            val line = childIndex % spanCount
            if (childCount >= 3 && ischeng && i == 2) {//当有单数第三张图片时，居中摆放！
                // Centres the child within the width inside the padding; top and bottom use the
                // same row formula as the grid cells.
                val middleOfWidth = paddingLeft + (width - paddingLeft - paddingRight) / 2
                val left = middleOfWidth - childAt.measuredWidth / 2
                val right = middleOfWidth + childAt.measuredWidth / 2
                val top = paddingTop + childAt.measuredHeight * row + verticalSpace * row
                val bottom = paddingTop + childAt.measuredHeight * (row + 1) + (row) * verticalSpace
                childAt.layout(left, top, right, bottom)
            } else {
                // The x-position is margin plus padding plus line cell widths and line gaps. With
                // margin 20, padding 0, width 125 and gap 10, column 1 spans 155 to 280.
                val left =
                    margin + paddingLeft + childAt.measuredWidth * line + (horizontalSpace * line)
                val right =
                    margin + paddingLeft + childAt.measuredWidth * (line + 1) + (line) * horizontalSpace
                val top = paddingTop + childAt.measuredHeight * row + verticalSpace * row
                val bottom = paddingTop + childAt.measuredHeight * (row + 1) + (row) * verticalSpace
                childAt.layout(left, top, right, bottom)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //测量宽度
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        //测量高度模式
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // One child, two children and every other count, including none, each use their own margin
        // resource.
        margin = when (childCount) {
            1 -> resources.getDimension(R.dimen.question_pic1_margin).toInt()
            2 -> resources.getDimension(R.dimen.question_pic2_margin).toInt()
            else -> resources.getDimension(R.dimen.question_pic3_margin).toInt()
        }

        val childWidth: Int
        // Several children share the width minus both margins and the gaps between columns. Width
        // 300, margin 20, gap 10 and two columns give (300-40-10)/2 = 125 wide and 83 high, while
        // a single child gets all 260 wide and 173 high.
        if (childCount > 1) {
            childWidth = (widthSize - margin * 2 - (spanCount - 1) * horizontalSpace) / spanCount
        } else {
            childWidth = widthSize - margin * 2
        }

        val childHeight = childWidth * 2 / 3
        //指定子View的大小
        for (i in 0 until childCount) {
            // measureChild combines these exact specs with the child's own LayoutParams and this
            // view's padding, so they set the space each child is offered.
            measureChild(
                getChildAt(i),
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            )
        }
        JLog.e(
            "ImageGroup",
            "$widthSize,计算图片大小:childCount:$childCount,childWidth:$childWidth,childHeight:$childHeight"
        )
        when (heightMode) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                //自身wrap_content，根据子view的高度childHeight计算总的高度
                val hang =
                    childCount / spanCount + if (childCount % spanCount == 0) 0 else 1//判断需要几行
                val totalHeight =
                    hang * childHeight + verticalSpace * (hang - 1)//总高度为 hang * childHeight + verticalSpace * (hang - 1)
                JLog.e(
                    "onMeasure",
                    "childCount:$childCount,hang:$hang,childHeight:$childHeight,totalHeight:$totalHeight"
                )
                // Width is taken straight from the spec in this mode too.
                setMeasuredDimension(widthSize, totalHeight)
            }
            else -> {
                //精确值模式：自身为固定值或者match_parent，不需要处理
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    //设置View的默认布局参数
    override fun generateDefaultLayoutParams(): LayoutParams {
        // Children added without params get these. measureChild reads them, so a match_parent
        // width gives an exact cell-wide child, while a wrap_content height gives an upper bound.
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
