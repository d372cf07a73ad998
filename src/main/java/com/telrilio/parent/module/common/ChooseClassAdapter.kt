/*
 * Lists InstClass entries as single text rows and colours the one matching selectClass with the
 * primary colour. The adapter holds the selection and the course-name flag and passes both to each
 * holder on bind, which sets the text and picks the colour.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.InstClass
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class ChooseClassAdapter(val needShowCourseName: Boolean = true) :
  BaseRecyclerAdapter<InstClass, ChooseClassAdapter.ChooseClassViewHolder>() {

  /**
   * Matched by instStudentCourseId only, so a different object with the same id also shows as
   * selected.
   */
  var selectClass: InstClass? = null

  override fun onViewHolderCreate(parent: ViewGroup, viewType: Int) =
      ChooseClassViewHolder(R.layout.item_choose_class, parent)

  override fun onViewHolderBind(holder: ChooseClassViewHolder?, position: Int) {
    holder?.bind(getItem(position), position, selectClass, needShowCourseName)
  }

  class ChooseClassViewHolder(resId: Int, parent: ViewGroup) :
      BaseViewHolder<InstClass>(resId, parent) {

    private lateinit var tv_class_name: TextView

    override fun init(context: Context) {
      super.init(context)
      tv_class_name = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_class_name)
    }

    fun bind(
      item: InstClass?,
      position: Int,
      selectClass: InstClass?,
      needShowCourseName: Boolean = true
    ) {
      super.bind(item, position)
      // With the flag set, a class named A in course B shows as "A-B"; otherwise only "A" is
      // shown.
      if (needShowCourseName) {
        tv_class_name.text = "${item?.instClassName}-${item?.courseName}"
      } else {
        tv_class_name.text = item?.instClassName.toString()
      }

      // False whenever item or selectClass is null, so with no selection every row uses the normal
      // text colour.
      val isSelected =
          item != null && selectClass != null && selectClass.instStudentCourseId == item.instStudentCourseId
      tv_class_name.setTextColor(
          if (isSelected) ContextCompat.getColor(context, R.color.colorPrimary)
          else ContextCompat.getColor(context, R.color.text_normal)
      )
    }
  }
}
