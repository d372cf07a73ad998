/*
 * Bottom dialog fragment that shows a date wheel, optionally preset from arguments, and reports
 * the chosen year, month and day to onDateChooseListener on confirm. newInstance packs the
 * starting date into arguments. onViewCreated reads that date back and wires the cancel and
 * confirm buttons, and both buttons dismiss the dialog.
 */
package com.telrilio.parent.widget

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.telrilio.parent.R
import com.melmemex.app.BaseBottomDialogFragment

class DatePicker : BaseBottomDialogFragment() {

    /**
     * A plain field set by the caller, not stored in arguments, so a recreated fragment starts
     * with it null.
     */
    var onDateChooseListener: OnDateChooseListener? = null

    companion object {
        private const val YEAR = "year"
        private const val MONTH = "month"
        private const val DAY = "day"
        const val TAG="DatePicker"
        /**
         * Parts left at their default of 0 mean no preset, so the picker keeps its own starting
         * date.
         */
        fun newInstance(year: Int = 0, month: Int = 0, day: Int = 0): DatePicker {
            val fragment = DatePicker()
            val bundle = Bundle()
            bundle.putInt(YEAR, year)
            bundle.putInt(MONTH, month)
            bundle.putInt(DAY, day)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_datepicker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val year = arguments?.getInt(YEAR)
        val month = arguments?.getInt(MONTH)
        val day = arguments?.getInt(DAY)
        // All three parts must be positive or setDate is skipped entirely; a month of 0 with a
        // positive year and day leaves the picker unchanged.
        if (year != null && month != null && day != null) {
            if (year > 0 && month > 0 && day > 0) {
                requireView().findViewById<com.ycuwq.datepicker.date.DatePicker>(R.id.datePicker)
                        .setDate(year, month, day)
            }
        }
        requireView().findViewById<Button>(R.id.btn_dialog_date_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Values are read from the picker at click time; with no listener set, confirm just closes
        // the dialog.
        requireView().findViewById<Button>(R.id.btn_dialog_date_confirm).setOnClickListener {
            onDateChooseListener?.onDateChoose(requireView().findViewById<com.ycuwq.datepicker.date.DatePicker>(R.id.datePicker).year,
                    requireView().findViewById<com.ycuwq.datepicker.date.DatePicker>(R.id.datePicker).month,
                    requireView().findViewById<com.ycuwq.datepicker.date.DatePicker>(R.id.datePicker).day)
            dismissAllowingStateLoss()
        }
    }

    interface OnDateChooseListener {
        fun onDateChoose(year: Int, month: Int, day: Int)
    }
}
