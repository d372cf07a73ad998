/*
 * Dialog that lists the classes passed in its arguments, highlights the previously chosen one and
 * reports a tapped class before closing itself. newInstance packs the list and the selection into
 * a Bundle, and onViewCreated reads them back, builds the adapter and scrolls near the selection.
 * The listener comes either from a host context that implements the interface, picked up in
 * onAttach, or from direct assignment, and it is cleared when the view is destroyed.
 */
package com.telrilio.parent.module.rank

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import com.telrilio.parent.R
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.widget.MaxHeightRecyclerView
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseDialogFragment

class ChooseStartedClassesDialog : BaseDialogFragment() {

    private lateinit var chooseClassAdapter: ChooseRankClassAdapter

    interface OnChooseClassListener {
        fun onChooseClass(classInfo: ClassInfo)
    }

    /**
     * Can be assigned by the caller; onAttach overwrites it only when the host context implements
     * OnChooseClassListener.
     */
    var onChooseClassListener: OnChooseClassListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnChooseClassListener) {
            onChooseClassListener = context
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_class
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The as? cast gives null when the key is absent, and that null is what setData then
        // receives.
        val classTaskList = arguments?.getParcelableArrayList<ClassInfo>("classTaskList") as? ArrayList<ClassInfo>
        val selectClass = arguments?.getParcelable<ClassInfo>("selectClass")

        chooseClassAdapter = ChooseRankClassAdapter()
        chooseClassAdapter.selectClass = selectClass
        chooseClassAdapter.setData(classTaskList)
        chooseClassAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup, itemView: View, position: Int) {
                val classInfo = chooseClassAdapter.getItem(position)
                onChooseClassListener?.onChooseClass(classInfo)
                // Closing with dismissAllowingStateLoss lets the dialog close even after the host
                // has saved its instance state.
                dismissAllowingStateLoss()
            }
        })
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).run {
            adapter = this@ChooseStartedClassesDialog.chooseClassAdapter
        }
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        // indexOf relies on ClassInfo equality and gives -1 when there is no list, no selection or
        // no match, which skips the scroll. For example, selectIndex 5 scrolls to position 3,
        // while indexes 0 to 2 need no scroll at all.
        val selectIndex = classTaskList?.indexOf(selectClass) ?: -1
        // Scroll so the selected class is shown with two items above it
        if (selectIndex >= 3) {
            requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).scrollToPosition(selectIndex - 2)
        }
    }

    override fun onDestroyView() {
        // Drops the reference to the host once the view is gone; after the dialog is recreated,
        // the listener returns only through onAttach.
        onChooseClassListener = null
        super.onDestroyView()
    }

    companion object {
        val TAG = "ChooseStartedClassesDialog"

        /**
         * Both arguments may be null, and the keys used here must match the ones read back in
         * onViewCreated.
         */
        fun newInstance(selectClass: ClassInfo?, classList: ArrayList<ClassInfo>?): ChooseStartedClassesDialog {
            val dialog = ChooseStartedClassesDialog()
            val args = Bundle()
            args.putParcelable("selectClass", selectClass)
            args.putParcelableArrayList("classTaskList", classList)
            dialog.arguments = args
            return dialog
        }
    }
}
