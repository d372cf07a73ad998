/*
 * Defines the callbacks a sound engine fires during recording and evaluation; OnSingEngineAdapter
 * gives every callback an empty body, so listeners override only the ones they need.
 */
package com.telrilio.parent.module.question.sound

import org.json.JSONObject

interface SingEngineLifecycles {

    fun onRecordBegin()

    fun onRecordPlayOver()

    fun onResult(jsonObject: JSONObject, evalType: Int? = 1)

    fun onRecordStop()

    fun onCancel()

    abstract class OnSingEngineAdapter : SingEngineLifecycles {
        override fun onCancel() {

        }

        override fun onRecordStop() {

        }

        override fun onRecordBegin() {

        }

        override fun onRecordPlayOver() {

        }

        override fun onResult(jsonObject: JSONObject, evalType: Int?) {
        }
    }
}
