/*
 * Shows a dialog that lists classes and reports the one the user taps. `newInstance` packs the
 * current selection, the list and a display flag into the fragment arguments, and `onViewCreated`
 * reads them back under the same keys to build the adapter. A tap first notifies the listener,
 * then dismisses the dialog, then saves the class through `SystemProfileUtils`. The listener can
 * be set by the caller or taken from a host that implements the interface, and it is cleared in
 * `onDestroyView`.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration

import com.telrilio.parent.R
import com.telrilio.parent.module.common.ChooseClassAdapter
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.widget.MaxHeightRecyclerView
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseDialogFragment

class ChooseClassDialog : BaseDialogFragment() {
    var onChooseClassListener: OnChooseClassListener? = null
    private lateinit var chooseClassAdapter: ChooseClassAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The field is replaced only when the host implements the interface, so a listener set by
        // the caller stays when the host does not.
        if (context is OnChooseClassListener) {
            onChooseClassListener = context
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_class
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val classTaskList: ArrayList<InstClass>?
        val selectClass: InstClass?
        val needShowCourseName: Boolean
        selectClass = arguments?.getParcelable("selectClass")
        classTaskList = arguments?.getParcelableArrayList("classTaskList")
        // Comparing with `true` turns missing arguments (null) into false, even though
        // `newInstance` defaults the flag to true.
        needShowCourseName = arguments?.getBoolean("needShowCourseName") == true
        chooseClassAdapter  = ChooseClassAdapter(needShowCourseName)
        chooseClassAdapter.selectClass = selectClass
        chooseClassAdapter.setData(classTaskList)
        chooseClassAdapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup, view: View, position: Int) {
                val instClass = chooseClassAdapter.getItem(position)
                onChooseClassListener?.onChooseClass(instClass)
                // `dismissAllowingStateLoss` lets the dismissal go through even if the host has
                // already saved its state.
                dismissAllowingStateLoss()
                SystemProfileUtils.saveLastClassTask(instClass)
            }
        }
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).adapter = chooseClassAdapter
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        // The lookup uses `InstClass.equals`, and the result is -1 when the selection is absent or
        // the list is null.
        val indexOf = classTaskList?.indexOf(selectClass) ?: -1
        // Scrolls to two rows before the selection; for example, index 5 requests position 3.
        // Indexes 0 to 2 (and -1) do not scroll.
        if (indexOf >= 3) {
            requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).scrollToPosition(indexOf - 2)
        }
    }

    override fun onDestroyView() {
        // Dropping the reference here means the host is not held after the view is gone.
        onChooseClassListener = null
        super.onDestroyView()
    }

    companion object {
        val TAG = "ChooseClassDialog"

        fun newInstance(selectClass: InstClass?, classList: ArrayList<InstClass>?,needShowCourseName:Boolean=true): ChooseClassDialog {
            val dlg = ChooseClassDialog()
            val args = Bundle().apply {
                putParcelable("selectClass", selectClass)
                putParcelableArrayList("classTaskList", classList)
                putBoolean("needShowCourseName",needShowCourseName)
            }
            dlg.arguments = args
            return dlg
        }
    }

    interface OnChooseClassListener {
        fun onChooseClass(instClass: InstClass)
    }
}
